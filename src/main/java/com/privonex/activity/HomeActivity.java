/*
 * Home tab. On create it binds views and handlers and fetches the service areas, keeping them in
 * mList and publishing the selected areaCode through a static field. Tapping the city opens a
 * drop-down picker built from mList, or refetches if mList is empty. The cart icon goes to the
 * cart or to login. The search and category tiles open VegetablesActivity with different extras;
 * the set-meal tile opens RegulardinnerActivity instead. Other screens update the static carNum
 * after adding to the cart, and onResume copies it into the badge.
 */
package com.privonex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privonex.BaseActivity;
import com.privonex.Constant;
import com.privonex.R;
import com.privonex.adapter.AreaNameAdapter;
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
 * 首页: the first tab of MainActivity. Holds the chosen service city and the cart count, and
 * leads to the dish list and the set meals.
 */
public class HomeActivity extends BaseActivity {
	/**
	 * Cart item count as a decimal string. VegeTableInfoActivity parses it with Integer.valueOf
	 * and adds to it, so it must stay numeric.
	 */
	public static String carNum = "0";
	/**
	 * Code of the selected area. It is set from the first fetched area and then by the picker, and
	 * stays null until getArea succeeds.
	 */
	public static String areaCode;
	private View frho_city, homess_1, homess_2, home_btn_ss;
	private TextView city_name, home_gwcsl;
	private EditText home_et_ss1, home_et_ss2;
	private View lin_0, lin_1, lin_2, lin_3, lin_4, lin_5;
	/**
	 * Areas from the last successful fetch, each map holding areaId, areaCode and areaName. The
	 * picker adapter reads this same list.
	 */
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initView();
		initEvent();
		getArea();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the badge each time the tab returns, picking up counts that other screens
		// changed.
		if (home_gwcsl != null) {
			home_gwcsl.setText(carNum);
		}
	}

	private void initView() {
		frho_city = findViewById(R.id.frho_city);
		city_name = (TextView) findViewById(R.id.city_name);
		home_gwcsl = (TextView) findViewById(R.id.home_gwcsl);
		homess_1 = findViewById(R.id.homess_1);
		homess_2 = findViewById(R.id.homess_2);
		home_et_ss1 = (EditText) findViewById(R.id.home_et_ss1);
		home_et_ss2 = (EditText) findViewById(R.id.home_et_ss2);
		home_btn_ss = findViewById(R.id.home_btn_ss);
		lin_0 = findViewById(R.id.lin_0);
		lin_1 = findViewById(R.id.lin_1);
		lin_2 = findViewById(R.id.lin_2);
		lin_3 = findViewById(R.id.lin_3);
		lin_4 = findViewById(R.id.lin_4);
		lin_5 = findViewById(R.id.lin_5);
	}

	private void initEvent() {
		frho_city.setOnClickListener(this);
		findViewById(R.id.home_more).setOnClickListener(this);
		home_btn_ss.setOnClickListener(this);
		lin_0.setOnClickListener(this);
		lin_1.setOnClickListener(this);
		lin_2.setOnClickListener(this);
		lin_3.setOnClickListener(this);
		lin_4.setOnClickListener(this);
		lin_5.setOnClickListener(this);
		// The first stage of the search box only opens the second stage, where the name is typed.
		home_et_ss1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				openSearch();
			}
		});
	}

	/**
	 * Swaps the collapsed search bar for the editable one, focuses it and asks for the keyboard;
	 * home_btn_ss swaps them back.
	 */
	private void openSearch() {
		homess_1.setVisibility(View.GONE);
		homess_2.setVisibility(View.VISIBLE);
		home_et_ss2.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) home_et_ss2
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(home_et_ss2, 0);
	}

	@Override
	public void onClick(View v) {
		// Built up front because most branches only add extras to it; branches that start no
		// screen return instead of break.
		Intent intent = new Intent(this, VegetablesActivity.class);
		switch (v.getId()) {
		case R.id.frho_city:
			// A loaded list opens the picker. Otherwise a fresh fetch is made, and the user must
			// tap again to see the list.
			if (mList.size() > 0) {
				getCityPopu();
			} else {
				getArea();
			}
			return;
		case R.id.home_more:
			// 购物车: logged out, the login screen leads to it
			if (getSharedPreferences("loginFile", Context.MODE_PRIVATE).getBoolean("isLogin", false)) {
				startActivity(new Intent(this, ShopcartActivity.class));
			} else {
				startActivity(new Intent(this, LoginActivity.class).putExtra("type", "3"));
			}
			return;
		case R.id.home_btn_ss:
			// The typed text is sent even when empty, and the bar is collapsed before the screen
			// opens.
			intent.putExtra("recipeName", home_et_ss2.getText().toString());
			homess_1.setVisibility(View.VISIBLE);
			homess_2.setVisibility(View.GONE);
			break;
		case R.id.lin_0:
			// 套餐
			intent = new Intent(this, RegulardinnerActivity.class);
			break;
		case R.id.lin_1:
			// 半荤菜
			intent.putExtra("v1", "14");
			break;
		case R.id.lin_2:
			// 肉类
			intent.putExtra("v3", "20");
			break;
		case R.id.lin_3:
			// 水产
			intent.putExtra("v3", "21");
			break;
		case R.id.lin_4:
			// 蔬菜
			intent.putExtra("v3", "22");
			break;
		case R.id.lin_5:
			// 更多: every dish
			break;
		default:
			// Any other view id starts nothing.
			return;
		}
		startActivity(intent);
	}

	/**
	 * 获取服务城市, the first one is the city shown until another is chosen
	 */
	private void getArea() {
		RequstClient.post(Constant.INAREA_URL, new LoadResponseLoginouthandler(
				this, new LoadDatahandler(this) {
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
								JSONArray array = jsonObject.getJSONArray("data");
								// Cleared only after a successful reply, so a failed or
								// unsuccessful fetch keeps the earlier list.
								mList.clear();
								for (int i = 0; i < array.length(); i++) {
									JSONObject msg = array.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									// getString throws on a missing key. The catch then ends the
									// loop, leaving mList with only the earlier rows and no
									// default area set.
									map.put("areaId", msg.getString("areaId"));
									map.put("areaCode", msg.getString("areaCode"));
									map.put("areaName", msg.getString("areaName"));
									mList.add(map);
								}
								if (mList.size() > 0) {
									// The first area becomes the selection, overwriting any
									// earlier pick each time the list is refetched.
									areaCode = mList.get(0).get("areaCode");
									city_name.setText(mList.get(0).get("areaName"));
								}
							} else {
								showShort(HomeActivity.this, jsonObject.getString("msg"));
							}
						} catch (Exception e) {
							e.getMessage();
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						showShort(HomeActivity.this, message);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}

	/**
	 * 城市列表
	 */
	private void getCityPopu() {
		// Built afresh on each open; the adapter reads mList directly.
		ListView listView = new ListView(this);
		listView.setDivider(null);
		// Same width as the city view, fixed height of 400 px.
		final PopupWindow popupWindow = new PopupWindow(listView,
				frho_city.getWidth(), 400);
		listView.setAdapter(new AreaNameAdapter(mList, this));
		// A background drawable combined with outside-touchable lets a tap outside dismiss the
		// popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(frho_city);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position, which indexes mList directly because this list has no
				// header rows.
				areaCode = mList.get(arg2).get("areaCode");
				city_name.setText(mList.get(arg2).get("areaName"));
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * MainActivity ends the app on the back key for this tab, so the key is left to it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
