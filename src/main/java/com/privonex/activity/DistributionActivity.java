/*
 * Shows a delivery-information screen that loads the user's address and available delivery days
 * from the server, lets the user pick a day and time slot, and passes the chosen time on to the
 * next screen. On create it posts the stored webName and token either to the single-address
 * endpoint with NewAddressActivity.addid (when the static add flag is true) or to the
 * default-address endpoint. Each successful reply fills four text views and the static name,
 * phone, address and addrId, and rebuilds dayList and stringList. showTimePop reads those lists to
 * build a two-wheel bottom dialog whose confirm button writes the static value and key. Returning
 * from DeliveryActivity with result code 0 reloads everything for DeliveryActivity.addrId, and a
 * reply whose success is false sends the user to NewAddressActivity and closes this screen.
 */
package com.privonex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.privonex.BaseActivity;
import com.privonex.R;
import com.privonex.entity.TimeDay;
import com.privonex.entity.TimeTime;
import com.privonex.http.LoadDatahandler;
import com.privonex.http.LoadResponseLoginouthandler;
import com.privonex.http.RequstClient;
import com.privonex.view.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistributionActivity extends BaseActivity {
	private RelativeLayout add_back;
	private LinearLayout choseradd;
	private TextView add_title;
	private WheelView wv_date;
	private WheelView wv_time;
	private Button dis_btn_nest, dis_btn_sj;
	private TextView dis_tv_shi, dis_tv_qu;
	private TextView dis_tv_shr, dis_tv_dh;
	private TextView dis_time_text;
	private SharedPreferences sp;
	private List<TimeDay> dayList;
	/**
	 * Public static, so these outlive the instance; every successful address load overwrites all
	 * four of name, phone, address and addrId.
	 */
	public static String name, phone;
	public static String address;
	public static String addrId;
	/**
	 * value holds the confirmed day text joined to the slot text, and key holds that slot's key;
	 * only the dialog's confirm button sets them.
	 */
	public static String value;
	public static String key;
	/**
	 * Read only in onCreate, to choose between the single-address lookup and the default-address
	 * lookup.
	 */
	public static boolean add = false;
	/**
	 * One showTime per day, in the same order as dayList, so an index on the left wheel is also an
	 * index into dayList.
	 */
	private List<String> stringList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_distributioninfo);
		// The same preferences supply webName and token for every request here; a missing key is
		// sent as a null parameter.
		sp = getSharedPreferences("loginFile", Context.MODE_PRIVATE);
		// The views must be bound before any request starts, because the reply handlers write
		// straight into them.
		initView();
		initEvent();
		if (add) {
			getueseAddress();
		} else {
			getAddress();
		}
	}

	/**
	 * Fetches one address by NewAddressActivity.addid together with its delivery days; the reply
	 * is parsed the same way as in getAddress and onActivityResult.
	 */
	private void getueseAddress() {
		String url = "https://www.shop.example/user/addr/showOne";
		RequestParams params = new RequestParams();
		params.put("webName", sp.getString("webName", null));
		params.put("token", sp.getString("token", null));
		params.put("addrId", NewAddressActivity.addid);
		RequstClient.post(url, params,
				new LoadResponseLoginouthandler(DistributionActivity.this,
						new LoadDatahandler(DistributionActivity.this) {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String data) {
								super.onSuccess(data);
								// A missing key or bad JSON throws into the catch below, so fields
								// set before the failing key keep their new values and later ones
								// keep the old ones.
								try {
									JSONObject jsonObject = new JSONObject(data);
									boolean status = jsonObject
											.getBoolean("success");
									if (status) {
										JSONObject jsb = jsonObject
												.optJSONObject("data");
										JSONArray jsonArray = jsb
												.getJSONArray("times");
										dayList = new ArrayList<TimeDay>();
										stringList = new ArrayList<String>();
										// Builds one TimeDay per entry of times, each holding a
										// TimeTime per entry of its details array, so
										// dayList.get(i).getTimeList() lines up with the slots
										// shown for day i.
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject object = jsonArray
													.getJSONObject(i);
											TimeDay timeDay = new TimeDay();
											timeDay.setShowTime(object
													.getString("showTime"));
											stringList.add(object.getString("showTime"));
											JSONArray array = object
													.getJSONArray("details");
											List<TimeTime> timeList = new ArrayList<TimeTime>();
											for (int j = 0; j < array.length(); j++) {
												JSONObject object2 = array
														.getJSONObject(j);
												TimeTime timeTime = new TimeTime();
												timeTime.setKey(object2
														.getString("key"));
												timeTime.setValue(object2
														.getString("value"));
												timeList.add(timeTime);
											}
											timeDay.setTimeList(timeList);
											dayList.add(timeDay);
										}
										// The address arrives as a string that itself holds JSON,
										// so it is parsed a second time.
										String addresss = jsb
												.optString("address");
										JSONObject jObject = new JSONObject(
												addresss);
										addrId = jObject.getString("addrId");
										// The two parts are joined with no separator, e.g. "A" and
										// "B" give "AB".
										address = jObject
												.getString("userAddress")
												+ jObject
														.getString("userAddressDetail");
										name = jObject.getString("userName");
										phone = jObject.getString("telPhone");
										dis_tv_shi.setText(jObject
												.getString("userAddress"));
										dis_tv_qu.setText(jObject
												.getString("userAddressDetail"));
										dis_tv_shr.setText(jObject
												.getString("receiver"));
										dis_tv_dh.setText(jObject
												.getString("telPhone"));
									} else {
										Intent in = new Intent(
												DistributionActivity.this,
												NewAddressActivity.class);
										// Unlike the same branch in getAddress and
										// onActivityResult, this one passes flg as false to
										// NewAddressActivity.
										in.putExtra("flg", false);
										startActivity(in);
										finish();
									}

								} catch (Exception e) {
									e.getMessage();
								}

							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								// Any failure reported by the handler is shown to the user as a
								// short message.
								showShort(DistributionActivity.this, message);
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}

						}));

	}

	private void initView() {
		choseradd = (LinearLayout) findViewById(R.id.choseradd);
		add_back = (RelativeLayout) findViewById(R.id.ym_top_back);
		add_title = (TextView) findViewById(R.id.ym_top_title);
		// Fixed screen title, meaning "delivery information".
		add_title.setText("配送信息");
		dis_tv_shi = (TextView) findViewById(R.id.dis_tv_shi);
		dis_tv_qu = (TextView) findViewById(R.id.dis_tv_qu);
		dis_tv_shr = (TextView) findViewById(R.id.dis_tv_shr);
		dis_tv_dh = (TextView) findViewById(R.id.dis_tv_dh);
		dis_time_text = (TextView) findViewById(R.id.dis_time_text);
		dis_btn_nest = (Button) findViewById(R.id.dis_btn_next);
		dis_btn_sj = (Button) findViewById(R.id.dis_btn_sj);

	}

	private void initEvent() {
		// All four views share this activity's onClick, which dispatches on the view id.
		choseradd.setOnClickListener(this);
		add_back.setOnClickListener(this);
		dis_btn_nest.setOnClickListener(this);
		dis_btn_sj.setOnClickListener(this);
	}

	/**
	 * Fetches the user's default address and its delivery days; a false success opens
	 * NewAddressActivity without the flg extra.
	 */
	private void getAddress() {
		String url = "https://www.shop.example/user/addr/show/def";
		RequestParams params = new RequestParams();
		params.put("webName", sp.getString("webName", null));
		params.put("token", sp.getString("token", null));
		RequstClient.post(url, params,
				new LoadResponseLoginouthandler(DistributionActivity.this,
						new LoadDatahandler(DistributionActivity.this) {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String data) {
								super.onSuccess(data);
								try {
									JSONObject jsonObject = new JSONObject(data);
									boolean status = jsonObject
											.getBoolean("success");
									if (status) {
										JSONObject jsb = jsonObject
												.optJSONObject("data");
										JSONArray jsonArray = jsb
												.getJSONArray("times");
										dayList = new ArrayList<TimeDay>();
										stringList = new ArrayList<String>();
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject object = jsonArray
													.getJSONObject(i);
											TimeDay timeDay = new TimeDay();
											timeDay.setShowTime(object
													.getString("showTime"));
											stringList.add(object.getString("showTime"));
											JSONArray array = object
													.getJSONArray("details");
											List<TimeTime> timeList = new ArrayList<TimeTime>();
											for (int j = 0; j < array.length(); j++) {
												JSONObject object2 = array
														.getJSONObject(j);
												TimeTime timeTime = new TimeTime();
												timeTime.setKey(object2
														.getString("key"));
												timeTime.setValue(object2
														.getString("value"));
												timeList.add(timeTime);
											}
											timeDay.setTimeList(timeList);
											dayList.add(timeDay);
										}
										String addresss = jsb
												.optString("address");
										JSONObject jObject = new JSONObject(
												addresss);
										addrId = jObject.getString("addrId");
										address = jObject
												.getString("userAddress")
												+ jObject
														.getString("userAddressDetail");
										name = jObject.getString("userName");
										phone = jObject.getString("telPhone");
										dis_tv_shi.setText(jObject
												.getString("userAddress"));
										dis_tv_qu.setText(jObject
												.getString("userAddressDetail"));
										dis_tv_shr.setText(jObject
												.getString("receiver"));
										dis_tv_dh.setText(jObject
												.getString("telPhone"));
									} else {
										Intent in = new Intent(
												DistributionActivity.this,
												NewAddressActivity.class);
										startActivity(in);
										finish();
									}

								} catch (Exception e) {
									e.getMessage();
								}

							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								showShort(DistributionActivity.this, message);
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}

						}));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ym_top_back:
			finish();
			break;
		case R.id.choseradd:
			Intent addIntent = new Intent(DistributionActivity.this,
					DeliveryActivity.class);
			// Request code 0 is not checked later; onActivityResult switches only on the result
			// code.
			startActivityForResult(addIntent, 0);
			break;
		case R.id.dis_btn_sj:
			showTimePop();
			break;
		case R.id.dis_btn_next:
			// The time text stays empty until the dialog's confirm button fills it, so this blocks
			// moving on before a slot is picked.
			if (dis_time_text.getText().toString().equals("")) {
				showShort(DistributionActivity.this, "请选择配送时间");
			}else {
				Intent mmIntent = new Intent(DistributionActivity.this,
						MinemanningActivity.class);
				// Only the display text goes in the intent; the slot key is left in the static key
				// field.
				mmIntent.putExtra("time", value);
				startActivity(mmIntent);
			}
			
			break;
		default:
			break;
		}

	}

	private void showTimePop() {
		// Guards against opening the picker before any reply has loaded days, or when the reply
		// listed none.
		if (dayList == null || dayList.isEmpty()) {
			showShort(DistributionActivity.this, "暂无配送时间");
			return;
		}
		final android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setContentView(R.layout.dialog_choosetime);
		//设置dialog显示动画
		window.setWindowAnimations(R.style.mystyle);
		WindowManager  wm = (WindowManager) getBaseContext()  
		        .getSystemService(Context.WINDOW_SERVICE);  

		    // 屏幕宽度  
		int  widths = wm.getDefaultDisplay().getWidth();  
		// Each wheel gets half the screen width, e.g. 1080 px gives 540 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widths/2, LinearLayout.LayoutParams.WRAP_CONTENT);
		Button time_cancle = (Button) window.findViewById(R.id.time_cancel);
		time_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});
		Button time_ok = (Button) window.findViewById(R.id.time_ok);
		wv_date = (WheelView) window.findViewById(R.id.wheel_view_date);//左边WheelView
		wv_date.setLayoutParams(params);  
		wv_date.setOffset(1);  
		wv_date.setItems(stringList);  
		// The right wheel starts with the first day's slots, matching the left wheel's first item.
		TimeDay tdDay = dayList.get(0);
		List<String> tdList = new ArrayList<String>();
		for (int i = 0; i < tdDay.getTimeList().size(); i++) {
			TimeTime tt = tdDay.getTimeList().get(i);
		    tdList.add(tt.getValue());
		}
		wv_time = (WheelView) window.findViewById(R.id.wheel_view_time);//右边WheelView
		wv_time.setLayoutParams(params);  
		wv_time.setOffset(1);  
		wv_time.setItems(tdList);
		// The right wheel follows the left one, so it always lists the shown day's slots.
		wv_date.setOnSelected(new Runnable() {
			@Override
			public void run() {
				List<String> slots = new ArrayList<String>();
				for (TimeTime tt : dayList.get(wv_date.getSeletedIndex()).getTimeList()) {
					slots.add(tt.getValue());
				}
				wv_time.setItems(slots);
			}
		});
		time_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Day and slot text are joined without a space, e.g. "Mon" and "9-10" give
				// "Mon9-10"; value gets the same string.
				dis_time_text.setText(wv_date.getSeletedItem()+wv_time.getSeletedItem());
				value = wv_date.getSeletedItem() + wv_time.getSeletedItem();
				// Both selected indices map back into dayList and its slot list because the wheel
				// items were built from them in the same order.
				TimeDay td = dayList.get(wv_date.getSeletedIndex());
				TimeTime tt = td.getTimeList().get(wv_time.getSeletedIndex());
				key = tt.getKey();
				dlg.dismiss();
			}
		});
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		// The dialog spans the full display width and 34% of its height, e.g. 2000 px tall gives
		// 680 px.
		lp.width = display.getWidth();//设置宽度
		lp.height = (int) (display.getHeight()*0.34);//设置高度
		dlg.getWindow().setAttributes(lp);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code 0 triggers a reload for the address picked in DeliveryActivity; every
		// other code leaves the screen as it is.
		switch (resultCode) {
		case 0:
			String url = "https://www.shop.example/user/addr/showOne";
			RequestParams params = new RequestParams();
			params.put("webName", sp.getString("webName", null));
			params.put("token", sp.getString("token", null));
			// Uses the id left in DeliveryActivity's static field rather than anything carried in
			// the returned intent.
			params.put("addrId", DeliveryActivity.addrId);
			RequstClient.post(url, params,
					new LoadResponseLoginouthandler(DistributionActivity.this,
							new LoadDatahandler(DistributionActivity.this) {
								@Override
								public void onStart() {
									super.onStart();
								}

								@Override
								public void onSuccess(String data) {
									super.onSuccess(data);
									try {
										JSONObject jsonObject = new JSONObject(
												data);
										boolean status = jsonObject
												.getBoolean("success");
										if (status) {
											JSONObject jsb = jsonObject
													.optJSONObject("data");
											JSONArray jsonArray = jsb
													.getJSONArray("times");
											// The lists are replaced, not appended to, so the
											// picker only ever offers the days from the newest
											// reply.
											dayList = new ArrayList<TimeDay>();
											stringList = new ArrayList<String>();
											for (int i = 0; i < jsonArray.length(); i++) {
												JSONObject object = jsonArray
														.getJSONObject(i);
												TimeDay timeDay = new TimeDay();
												timeDay.setShowTime(object
														.getString("showTime"));
												stringList.add(object.getString("showTime"));
												JSONArray array = object
														.getJSONArray("details");
												List<TimeTime> timeList = new ArrayList<TimeTime>();
												for (int j = 0; j < array
														.length(); j++) {
													JSONObject object2 = array
															.getJSONObject(j);
													TimeTime timeTime = new TimeTime();
													timeTime.setKey(object2
															.getString("key"));
													timeTime.setValue(object2
															.getString("value"));
													timeList.add(timeTime);
												}
												timeDay.setTimeList(timeList);
												dayList.add(timeDay);
											}
											String addresss = jsb
													.optString("address");
											JSONObject jObject = new JSONObject(
													addresss);
											// The reply's own addrId replaces the static one, so
											// later screens see the address that was actually
											// returned.
											addrId = jObject
													.getString("addrId");
											address = jObject
													.getString("userAddress")
													+ jObject
															.getString("userAddressDetail");
											name = jObject
													.getString("userName");
											phone = jObject
													.getString("telPhone");
											dis_tv_shi.setText(jObject
													.getString("userAddress"));
											dis_tv_qu.setText(jObject
													.getString("userAddressDetail"));
											dis_tv_shr.setText(jObject
													.getString("receiver"));
											dis_tv_dh.setText(jObject
													.getString("telPhone"));
										} else {
											// As in getAddress, a false success opens
											// NewAddressActivity without the flg extra and
											// finishes this screen.
											Intent in = new Intent(
													DistributionActivity.this,
													NewAddressActivity.class);
											startActivity(in);
											finish();
										}

									} catch (Exception e) {
										e.getMessage();
									}

								}

								@Override
								public void onFailure(String error,
										String message) {
									super.onFailure(error, message);
									showShort(DistributionActivity.this,
											message);
								}

								@Override
								public void onFinish() {
									super.onFinish();
								}

							}));

			break;
		default:
			break;
		}

	}
}
