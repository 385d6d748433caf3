/*
 * Screen for entering a new delivery address. On start it loads areas, each with its cantons, from
 * the server into two lists that share the same index order. The user picks an area, then one of
 * that area's cantons, from dropdowns, and fills in the other fields. Save checks the input, then
 * geocodes the address, then reverse-geocodes the resulting point. The address is posted only when
 * the returned city and district match the chosen area and canton; on success the new id goes into
 * the static addid and DistributionActivity opens.
 */
package com.privonex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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

/**
 *  新增地址类
 *
 */
public class NewAddressActivity extends BaseActivity implements OnGetGeoCoderResultListener{
	/**
	 * One map per area (areaId, areaCode, areaName); entry i belongs with lists.get(i), which
	 * holds that area's cantons.
	 */
	private List<Map<String, String>> mList;
	/**
	 * Static, so the id of the newly saved address can still be read after this activity finishes.
	 */
	public static String addid;
	
	private RelativeLayout newadd_back;
	private TextView newadd_title;
	private Button newadd_save;
	//list数组嵌套list，传值给adapter
	private List<List<Map<String, String>>> lists;
	/**
	 * Set by the two dropdowns; the save check needs areaCode and cantonId to be non-empty.
	 */
	private String cantonId,areaName,areaCode;
	private Button da_shi,da_qu;
	/**
	 * Index of the area last picked in the area dropdown, starting at 0; canton picks always read
	 * lists.get(posit).
	 */
	private int posit;
	private EditText da_xiangxi;
	private String cantonName;
	private String addressDetail;
	private EditText da_dianhua,da_shouhuoren;
	private String telPhone,receiver;
	private SharedPreferences sp;
	private GeoCoder mSearch;
	/**
	 * lat and lng are filled by the forward geocode and sent by saveAddress.
	 */
	private double lat;
	private double lng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newaddress);
		lists = new ArrayList<List<Map<String,String>>>();
		// Login preferences; saveAddress reads webName and token from them.
		sp=getSharedPreferences("loginFile", MODE_PRIVATE);
		initView();
		initEvent();
        mSearch = GeoCoder.newInstance();
        // Both geocode callbacks of this activity receive results from mSearch, in order: forward
        // result first, then reverse.
        mSearch.setOnGetGeoCodeResultListener(this);
		getAddresscode();
	}
	
	/**
	 * 初始化控件
	 *
	 */
	private void initView(){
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
	
	private void initEvent(){
		// Each registered view is handled in onClick below.
		newadd_back.setOnClickListener(this);
		newadd_save.setOnClickListener(this);
		da_shi.setOnClickListener(this);
		da_qu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ym_top_back:
			finish();
			break;
		case R.id.da_shi:
			// An empty lists means area data has not arrived yet or failed to load, so instead of
			// an empty dropdown the user is offered a retry.
			if(lists.size()>0){
				getShiPopu();
			}else{
				WaitingView.stopProgressDialog();
				Dialog();
				
			}
			break;
		case R.id.da_qu:
			if(lists.size()>0){
				getQuPopu();
			}else{
				WaitingView.stopProgressDialog();
				Dialog();
			}
			
			break;
		case R.id.newadd_save:
			addressDetail = da_xiangxi.getText().toString();
			telPhone = da_dianhua.getText().toString();
			receiver = da_shouhuoren.getText().toString();
			// Every field must be non-empty, including the area code and canton id set only
			// through the dropdowns.
			if (!da_shi.getText().toString().equals("")&&!da_qu.getText().toString().equals("")&&!addressDetail.equals("")&&
					!telPhone.equals("")&&!receiver.equals("")&&!areaCode.equals("") &&!cantonId.equals("")) {
				// Only the length is checked, so any 11-character entry such as "13800000000"
				// passes.
				if (telPhone.length()==11) {
				    // Does not post yet; it starts the geocode chain that ends in saveAddress.
				    saveAddressInfo();
				}else {
					showShort(this, "联系电话输入不正确！");
				}
				
			}else{
				showShort(this, "信息不完整,请填写完整");
			}
			break;
	
		}
	}

	/**
	 * Retry prompt: "否" just closes it, "是" requests the area data again and closes it.
	 */
	private void Dialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dialog_showdialog);
		TextView title = (TextView) window.findViewById(R.id.dialog_title);
		title.setText("未请求到数据，是否现在请求？");
		Button dialog_btnno=(Button) window.findViewById(R.id.dialog_btnno);
		dialog_btnno.setText("否");
		Button dialog_btnok=(Button) window.findViewById(R.id.dialog_btnok);
		dialog_btnok.setText("是");
		dialog_btnno.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		dialog_btnok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getAddresscode();
				dlg.cancel();
			}

		});
	}
	
	/** 
	 * 获取区域和园区
	 * 
	 */
	private void getAddresscode() {
		String url = "https://www.appserver.example/basic/cantonsInArea/VEGETABLE";
		// The request is asynchronous; the lists are filled only when onSuccess runs.
		RequstClient.post(url, new LoadResponseLoginouthandler(this,new LoadDatahandler(this) {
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
					 // When success is false nothing is stored, so the dropdowns keep showing the
					 // retry prompt.
					 if(status){
					   JSONArray array = jsonObject.getJSONArray("data");
					   // mList is replaced while lists is appended to; both start empty here and
					   // grow in the same loop, which keeps their indexes aligned.
					   mList = new ArrayList<Map<String,String>>();
					  for (int i = 0; i < array.length(); i++) {
						  final JSONObject msg = array.getJSONObject(i);
						  Map<String, String> map = new HashMap<String, String>();
						  map.put("areaId", msg.getString("areaId"));
						  map.put("areaCode", msg.getString("areaCode"));
						  map.put("areaName", msg.getString("areaName"));
						  mList.add(map);
						  JSONArray array1 = msg.getJSONArray("cantons");
						  List<Map<String,String>> mList1 = new ArrayList<Map<String,String>>();
						  for (int j = 0; j < array1.length(); j++) {
							  JSONObject msg1 = array1.getJSONObject(j);
							  Map<String, String> map1 = new HashMap<String, String>();
							  map1.put("cantonId", msg1.getString("cantonId"));
							  map1.put("cantonCode", msg1.getString("cantonCode"));
							  map1.put("cantonName", msg1.getString("cantonName"));
							  mList1.add(map1);
						   
						   
					  }
						  // Added after its cantons are read, so lists.get(i) holds area i's
						  // cantons.
						  lists.add(mList1);
					  }
					 }
					  
				} catch (Exception e) {
					// A parse error stops the loop at the bad entry; entries already added stay.
					e.getMessage();
				}
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				showShort(NewAddressActivity.this, message);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));

	}
	
	/**
	 * 加载数据pop
	 * 
	 */
	private void getQuPopu() {
		ListView listView1 = new ListView(this);
		listView1.setDivider(null);
		// Dropdown as wide as the canton button and 400 pixels high.
		final PopupWindow popupWindow = new PopupWindow(listView1, da_qu.getWidth(), 400);
       
		listView1.setAdapter(new CantonNameAdapter(lists,this, posit));
        //设置PopupWindow的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置PopupWindow是否能响应外部点击事件
        popupWindow.setOutsideTouchable(true);
        //设置PopupWindow是否能响应点击事件
        popupWindow.setFocusable(true);
        //在指定的位置显示PopupWindow
        popupWindow.showAsDropDown(da_qu);
        //listView的点击事件
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position within the cantons of area posit.
				cantonName = lists.get(posit).get(arg2).get("cantonName");
				da_qu.setText(cantonName);
				cantonId = lists.get(posit).get(arg2).get("cantonId");
				popupWindow.dismiss();
			}
		});
	}

	private void getShiPopu() {
		ListView listView = new ListView(this);
		listView.setDivider(null);
		final PopupWindow popupWindow1 = new PopupWindow(listView, da_shi.getWidth(), 400);
       
		listView.setAdapter(new AreaNameAdapter(mList,this));
        //设置PopupWindow的背景
        popupWindow1.setBackgroundDrawable(new BitmapDrawable());
        //设置PopupWindow是否能响应外部点击事件
        popupWindow1.setOutsideTouchable(true);
        //设置PopupWindow是否能响应点击事件
        popupWindow1.setFocusable(true);
        //在指定的位置显示PopupWindow
        popupWindow1.showAsDropDown(da_shi);
        //listView的点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Picking a different area clears the canton, so a canton from the old area cannot
				// be saved with the new one; picking the same area again keeps it.
				if (posit != arg2) {
					da_qu.setText("");
					cantonId = null;
				}
				posit = arg2;
				areaName = mList.get(arg2).get("areaName");
				da_shi.setText(areaName);
				// areaCode is sent with the save request, while areaName is used for geocoding and
				// matching.
				areaCode = mList.get(arg2).get("areaCode");
				popupWindow1.dismiss();
			}
		});
	     
	}
	
	private void saveAddressInfo(){
		WaitingView.startProgressDialog(this);
		// The city string joins area and canton names, e.g. "A" + "B" gives "AB"; the answer
		// arrives asynchronously in onGetGeoCodeResult.
		boolean f =  mSearch.geocode(new GeoCodeOption().city(this.areaName + this.cantonName)  
			    .address(addressDetail));  
		// false means the search was not started, so no callback will come and the spinner must be
		// stopped here.
		if(!f){
			Toast.makeText(NewAddressActivity.this, "抱歉，定位失败请查看地址是否正确或切换到其他网络", Toast.LENGTH_LONG).show();
			WaitingView.stopProgressDialog();
		}
	}


	
	/**
	 * 新增地址
	 * 
	 */
	private void saveAddress() {
		String url = "https://www.appserver.example/user/addr/save";
		RequestParams params = new RequestParams();

			// Login credentials from the login preferences; null when the key is missing.
			params.put("webName", sp.getString("webName", null));
			params.put("token", sp.getString("token", null));
			params.put("areaCode",areaCode);
			params.put("cantonId",cantonId);
			params.put("addressDetail", addressDetail);
			// Coordinates come from the forward geocode, which always succeeds before this method
			// is reached.
			params.put("lat", String.valueOf(lat));
			params.put("lng", String.valueOf(lng));
			params.put("telPhone", telPhone);
			params.put("receiver", receiver);
	

		RequstClient.post(url, params, new LoadResponseLoginouthandler(this,new LoadDatahandler(this) {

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
						// The response's data field holds the id of the new address.
						addid = obj.getString("data");
						// Flag set before DistributionActivity starts so it can tell that a new
						// address was just saved.
						DistributionActivity.add = true;
						Intent intent = new Intent(NewAddressActivity.this,DistributionActivity.class);
						startActivity(intent);
						finish();
						showShort(NewAddressActivity.this,"保存成功");
					} else {
						showShort(NewAddressActivity.this,"保存失败");
					}
				} catch (Exception e) {
					showShort(NewAddressActivity.this,"保存失败");
				}

			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				showShort(NewAddressActivity.this, message);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));

		
}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		 // A failed geocode ends the chain here; stopping the spinner lets the user edit and press
		 // save again.
		 if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
		        //详细地址有误或无返回结果
		        Toast.makeText(this, "抱歉，定位失败请查看地址是否正确或切换到其他网络", Toast.LENGTH_LONG).show();
		        WaitingView.stopProgressDialog();
		        return;
		    }else{
		    	// Stored now because saveAddress runs two callbacks later and sends these values.
		    	lat = result.getLocation().latitude;
		    	lng = result.getLocation().longitude;
		    	 String strInfo = String.format("纬度：%f 经度：%f",result.getLocation().latitude, result.getLocation().longitude);
		    	
		    	 LatLng ptCenter = new LatLng((result.getLocation().latitude), (result.getLocation().longitude));  
		    	// The point is resolved back to a city and district so it can be compared with the
		    	// chosen area and canton.
		    	mSearch.reverseGeoCode(new ReverseGeoCodeOption()  
		    	    .location(ptCenter));
		    }
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
	        //没有找到检索结果
			Toast.makeText(NewAddressActivity.this, "抱歉，定位失败请查看网络", Toast.LENGTH_LONG).show();
			WaitingView.stopProgressDialog();
	    }
	    else{	//获取反向地理编码结果
	    		ReverseGeoCodeResult.AddressComponent addressComponent = result.getAddressDetail();
	    		String city = addressComponent.city;
	    		String district = addressComponent.district;
	    		// The spinner stops before saveAddress, so the save request runs without it.
	    		WaitingView.stopProgressDialog();
	    		// Exact text match: the returned city must equal the area button's text and the
	    		// district the canton button's, so "X City" against "X" counts as a mismatch.
	    		if (city.equals(da_shi.getText().toString())&&district.equals(da_qu.getText().toString())) {
					saveAddress();
	    		} else{
	    			showDialog(city,district);
	    		}
	    }
	}

	
	/**
	 * Shows a fixed mismatch message with one button that closes it; the city and district
	 * arguments do not appear in it, and nothing is saved.
	 */
	public void showDialog(String city, String district) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dialog_known);
		TextView title = (TextView) window.findViewById(R.id.known_message);
		 title.setText("您所输入的详细地址和区域不符,请输入合理的区域信息和详细地址.");
		Button dialog_btnok = (Button) window.findViewById(R.id.known);
		
		dialog_btnok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}

		});
	}
}
