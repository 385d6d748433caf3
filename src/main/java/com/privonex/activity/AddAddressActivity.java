/*
 * Lets the user enter a delivery address, either a new one or one picked in ShopAddressActivity
 * for editing, and submits it only after the map geocoder confirms it. Start-up fetches the
 * service areas with their cantons into mList and lists, which feed two dropdown pickers linked by
 * posit. Saving runs as a chain: the form check in onClick, then the forward geocode in
 * saveAddressInfo, then onGetGeoCodeResult, which keeps lat and lng and asks for a reverse
 * geocode. Last comes onGetReverseGeoCodeResult, which posts through saveAddress only when the
 * returned city and district equal the picked names.
 */
package com.privonex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.loopj.android.http.RequestParams;
import com.privonex.BaseActivity;
import com.privonex.R;
import com.privonex.adapter.AreaNameAdapter;
import com.privonex.adapter.CantonNameAdapter;
import com.privonex.common.WaitingView;
import com.privonex.http.LoadDatahandler;
import com.privonex.http.LoadResponseLoginouthandler;
import com.privonex.http.RequstClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity implements
		OnGetGeoCoderResultListener {
	private EditText da_xiangxi, da_shouhuoren, da_dianhua;
	private RelativeLayout newadd_back;
	private TextView newadd_title;
	private Button newadd_save, da_shi, da_qu;
	private SharedPreferences sp;
	private String url;
	/**
	 * Values posted by saveAddress. areaCode and cantonId come from the pickers or, in edit mode,
	 * from the stored address. The others are read from the form at save time.
	 */
	private String areaCode, cantonId, addressDetail, telPhone, receiver;
	private String areaName, cantonName;
	/**
	 * Coordinates from the forward geocode, posted as strings by saveAddress.
	 */
	private double lat, lng;
	/**
	 * Areas from the server, one map per area with areaId, areaCode and areaName; backs the da_shi
	 * picker.
	 */
	private List<Map<String, String>> mList;
	/**
	 * Canton lists appended in the same loop as mList, so when lists starts empty, index i holds
	 * the cantons of mList's area i.
	 */
	private List<List<Map<String, String>>> lists;
	public static String addid;
	/**
	 * Index into lists of the area whose cantons the da_qu picker shows.
	 */
	private int posit;
	private GeoCoder mSearch;
	/**
	 * True in edit mode; selects the modify URL and prefills the form.
	 */
	private boolean flag;
	/**
	 * Posted as addrId: empty for a new address, the stored id when editing.
	 */
	private String addrId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newaddress);
		lists = new ArrayList<List<Map<String, String>>>();
		sp = getSharedPreferences("loginFile", MODE_PRIVATE);
		flag = getIntent().getBooleanExtra("flge", false);
		initView();
		initEvent();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		getAddresscode();
		// Edit mode copies the entry at ShopAddressActivity.index into the form. The names go to
		// the views only as locals, while areaCode and cantonId fill the fields, so an untouched
		// picker still posts the stored codes.
		if (flag) {
			url = "https://www.shop.example/user/addr/mod";
			addid = ShopAddressActivity.list.get(ShopAddressActivity.index).get("addrId");
			areaCode = ShopAddressActivity.list.get(ShopAddressActivity.index).get("areaCode");
			cantonId = ShopAddressActivity.list.get(ShopAddressActivity.index).get("cantonId");
			String areaName = ShopAddressActivity.list.get(ShopAddressActivity.index).get("areaName");
			String cantonName = ShopAddressActivity.list.get(ShopAddressActivity.index).get("cantonName");
			String receiver = ShopAddressActivity.list.get(ShopAddressActivity.index).get("receiver");
			String userAddressDetail = ShopAddressActivity.list.get(ShopAddressActivity.index).get("userAddressDetail");
			String telPhone = ShopAddressActivity.list.get(ShopAddressActivity.index).get("telPhone");
			addrId=addid;
			da_shi.setText(areaName);
			da_qu.setText(cantonName);
			da_xiangxi.setText(userAddressDetail);
			da_shouhuoren.setText(receiver);
			da_dianhua.setText(telPhone);
		} else {
			addrId = "";
			url = "https://www.shop.example/user/addr/save";
		}
	}

	private void initView() {
		newadd_back = (RelativeLayout) findViewById(R.id.ym_top_back);
		newadd_title = (TextView) findViewById(R.id.ym_top_title);
		newadd_title.setText("配送地址");
		newadd_save = (Button) findViewById(R.id.newadd_save);
		da_shi = (Button) findViewById(R.id.da_shi);
		da_qu = (Button) findViewById(R.id.da_qu);
		da_xiangxi = (EditText) findViewById(R.id.da_xiangxi);
		da_shouhuoren = (EditText) findViewById(R.id.da_shouhuoren);
		da_dianhua = (EditText) findViewById(R.id.da_dianhua);
	}

	private void initEvent() {
		newadd_back.setOnClickListener(this);
		newadd_save.setOnClickListener(this);
		da_shi.setOnClickListener(this);
		da_qu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newadd_save:
			areaName = da_shi.getText().toString();
			cantonName = da_qu.getText().toString();
			addressDetail = da_xiangxi.getText().toString();
			telPhone = da_dianhua.getText().toString();
			receiver = da_shouhuoren.getText().toString();
			// Receiver may be empty, but the other four fields must not be. The phone check counts
			// characters only, so any 11-character text passes.
			if (areaName.equals("") || cantonName.equals("") || addressDetail.equals("")
					|| telPhone.equals("")){
				showShort(this, "信息不完整,请填写完整");
			}else{
				if (telPhone.length()==11) {
					saveAddressInfo();
				}else{
					showShort(this, "联系电话输入不正确！");
				}
			}
			break;
		case R.id.da_shi:
			// lists fills only when the area request succeeds, so an empty list means no data yet
			// and the dialog offers to fetch again.
			if (lists.size()>0) {
				getShiPopu();
			}else{
				WaitingView.stopProgressDialog();
				Dialog();
			}
			break;
		case R.id.da_qu:
			if (lists.size()>0) {
				getQuPopu();
			}else{
				WaitingView.stopProgressDialog();
				Dialog();
			}
			break;
		case R.id.ym_top_back:
			finish();
			break;
		}
	}
	/**
	 * Asks whether to request the area data again: yes reruns getAddresscode and no only closes.
	 * The window content is set after show(), so the dialog_showdialog layout replaces the default
	 * dialog body.
	 */
	private void Dialog() {

		final AlertDialog dlg = new AlertDialog.Builder(this).create();

		dlg.show();

		Window window = dlg.getWindow();
		
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dialog_showdialog);
		
		TextView title = (TextView) window.findViewById(R.id.dialog_title);
		title.setText("未请求到数据，是否现在请求？");

		Button dialog_btnno = (Button) window.findViewById(R.id.dialog_btnno);
		dialog_btnno.setText("否");
		Button dialog_btnok = (Button) window.findViewById(R.id.dialog_btnok);
		dialog_btnok.setText("是");
		dialog_btnno.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});

		dialog_btnok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getAddresscode();
				dlg.cancel();
			}
		});
	}

	/**
	 * 保存地址信息之前，检测地址是否正确
	 */
	private void saveAddressInfo() {
		// The progress dialog stays up until a geocoder callback or the failure branch below
		// closes it.
		WaitingView.startProgressDialog(this);
		// The geocoder's city is the area name and canton name joined with no separator, so picks
		// "X" and "Y" give "XY". A false return means the search was not started.
		boolean f = mSearch.geocode(new GeoCodeOption().city(areaName + cantonName)
				.address(addressDetail));

		if (!f) {
			Toast.makeText(this, "抱歉，定位失败请查看地址是否正确或切换到其他网络", Toast.LENGTH_LONG)
					.show();
			WaitingView.stopProgressDialog();
		}
	}

	/**
	 * 获取服务省市区
	 */
	private void getAddresscode() {
		// Posts with no parameters. On success it fills mList and lists. A success=false reply
		// whose msg asks to log in again opens AlertDialogActivity and closes this screen; any
		// other msg is shown as a toast.
		String url = "https://www.shop.example/basic/cantonsInArea/VEGETABLE";
		RequstClient.post(url, new LoadResponseLoginouthandler(this,
				new LoadDatahandler(this) {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						try {
							JSONObject jsonObject = new JSONObject(data);
							boolean status = jsonObject.getBoolean("success");
							if (status) {
								JSONArray array = jsonObject
										.getJSONArray("data");
								mList = new ArrayList<Map<String, String>>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject msg = array.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("areaId", msg.getString("areaId"));
									map.put("areaCode",
											msg.getString("areaCode"));
									map.put("areaName",
											msg.getString("areaName"));
									mList.add(map);
									// In edit mode the district picker lists the cantons of the
									// stored address's area until another city is picked.
									if (msg.getString("areaCode").equals(areaCode)) {
										posit = i;
									}
									// Each area's cantons become one list of maps holding
									// cantonId, cantonCode and cantonName.
									JSONArray array1 = msg
											.getJSONArray("cantons");
									List<Map<String, String>> mList1 = new ArrayList<Map<String, String>>();
									for (int j = 0; j < array1.length(); j++) {
										JSONObject msg1 = array1
												.getJSONObject(j);
										Map<String, String> map1 = new HashMap<String, String>();
										map1.put("cantonId",
												msg1.getString("cantonId"));
										map1.put("cantonCode",
												msg1.getString("cantonCode"));
										map1.put("cantonName",
												msg1.getString("cantonName"));
										mList1.add(map1);
									}
									lists.add(mList1);
								}
							}else{
								if (jsonObject.getString("msg").equals("请重新登陆")) {
									Intent intent = new Intent(AddAddressActivity.this, AlertDialogActivity.class);
									startActivity(intent);
									finish();
								}else{
									showShort(AddAddressActivity.this, jsonObject.getString("msg"));
								}
							}
						} catch (Exception e) {
							e.getMessage();
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						showShort(AddAddressActivity.this, message);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}

	/**
	 * 镇数据
	 */
	private void getQuPopu() {
		// Lists the cantons of area posit under da_qu, as wide as the button and 600 pixels tall.
		// A tap puts the canton name on da_qu and its id in cantonId.
		ListView listView1 = new ListView(this);
		listView1.setDivider(null);
		final PopupWindow popupWindow = new PopupWindow(listView1,
				da_qu.getWidth(), 600);
		// posit is the index of the last city picked, or in edit mode of the stored area, else 0.
		listView1.setAdapter(new CantonNameAdapter(lists, this,posit));
		// The background, together with the outside-touchable and focusable settings, lets a touch
		// outside the popup close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(da_qu);
		listView1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String cantonName = lists.get(posit).get(arg2).get("cantonName");
				da_qu.setText(cantonName);
				cantonId = lists.get(posit).get(arg2).get("cantonId");
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 市数据
	 */
	private void getShiPopu() {
		// Lists mList under da_shi in a popup 400 pixels tall. A tap sets da_shi, areaCode and
		// posit.
		ListView listView = new ListView(this);
		listView.setDivider(null);
		final PopupWindow popupWindow = new PopupWindow(listView,
				da_shi.getWidth(), 400);
		listView.setAdapter(new AreaNameAdapter(mList, this));
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(da_shi);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Another city clears the district, which must be picked again from its cantons.
				if (posit != arg2) {
					da_qu.setText("");
					cantonId = null;
				}
				// posit is updated after the comparison so the check sees the previous pick. For
				// example, picking row 2 while posit is 0 clears da_qu, and picking row 2 again
				// keeps it.
				posit = arg2;
				String areaName = mList.get(arg2).get("areaName");
				da_shi.setText(areaName);
				areaCode = mList.get(arg2).get("areaCode");
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 保存地址信息
	 */
	private void saveAddress() {
		// Sends webName and token from the loginFile preferences (null when absent), the form
		// values and the geocoded point to url, the save or modify endpoint chosen in onCreate.
		RequestParams params = new RequestParams();
		params.put("addrId", addrId);
		params.put("webName", sp.getString("webName", null));
		params.put("token", sp.getString("token", null));
		params.put("areaCode", areaCode);
		params.put("cantonId", cantonId);
		params.put("addressDetail", addressDetail);
		params.put("lat", String.valueOf(lat));
		params.put("lng", String.valueOf(lng));
		params.put("telPhone", telPhone);
		params.put("receiver", receiver);
		RequstClient.post(url, params, new LoadResponseLoginouthandler(this,
				new LoadDatahandler(this) {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						try {
							JSONObject obj = new JSONObject(data);
							boolean status = obj.getBoolean("success");
							if (status) {
								// Success reopens ShopAddressActivity and closes this screen. A
								// failed reply shows its msg and leaves the form for correction.
								Intent intent = new Intent(AddAddressActivity.this,ShopAddressActivity.class);
								startActivity(intent);
								finish();
								showShort(AddAddressActivity.this, "保存成功");
							}else{
								String msg=obj.getString("msg");
								showShort(AddAddressActivity.this, msg);
							}
						} catch (Exception e) {
						}
					}
					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						showShort(AddAddressActivity.this, message);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A missing or failed result ends the save with a toast. Otherwise the point is kept for
		// saveAddress and reverse-geocoded to check its area.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，定位失败请查看地址是否正确或切换到其他网络",
					Toast.LENGTH_LONG).show();
			WaitingView.stopProgressDialog();
		} else {
			lat=result.getLocation().latitude;
			lng=result.getLocation().longitude;
			String strInfo = String.format("纬度：%f 经度：%f",
					result.getLocation().latitude,
					result.getLocation().longitude);
			LatLng ptCenter = new LatLng((lat), (lng));
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，定位失败请查看网络", Toast.LENGTH_LONG).show();
			WaitingView.stopProgressDialog();
		}else{
			ReverseGeoCodeResult.AddressComponent addressComponent = result.getAddressDetail();
			String city=addressComponent.city;
			String district=addressComponent.district;
			// The progress dialog closes before either branch, since the save request starts its
			// own handling.
			WaitingView.stopProgressDialog();
			// The match is exact against the texts on da_shi and da_qu, so an area spelled
			// differently from the map's name blocks the save and calls showDialog.
			if (city.equals(da_shi.getText().toString()) 
					&& 
					district.equals(da_qu.getText().toString())) {
				saveAddress();
			}else{
				showDialog(city,district);
			}
		}
		
	}

	/**
	 * Says the detail address and the area disagree. Its only button dismisses the dialog and
	 * leaves the form as entered.
	 */
	public void showDialog(String city,String district) {

		final AlertDialog dlg = new AlertDialog.Builder(this).create();

		dlg.show();

		Window window = dlg.getWindow();

		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dialog_known);
		TextView title = (TextView) window.findViewById(R.id.known_message);
		title.setText("您所输入的详细地址和区域不符,请输入合理的区域信息和详细地址.");
		Button dialog_btnok = (Button) window.findViewById(R.id.known);
		dialog_btnok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
}
