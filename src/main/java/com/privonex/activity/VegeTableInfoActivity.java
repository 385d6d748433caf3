/*
 * Dish detail screen. onCreate reads recipeId and type from the intent, binds views and fetches
 * the dish, filling in name, price, image and the cooking steps that the 做法 button passes to
 * MakeActivity. A quantity counter stays at 1 or more. The confirm button posts that quantity to
 * the cart or, when not logged in, opens the login screen. A successful add raises
 * HomeActivity.carNum by the quantity sent. A re-login reply opens AlertDialogActivity and closes
 * this screen.
 */
package com.privonex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.privonex.BaseActivity;
import com.privonex.Constant;
import com.privonex.R;
import com.privonex.common.BitMap;
import com.privonex.http.LoadDatahandler;
import com.privonex.http.LoadResponseLoginouthandler;
import com.privonex.http.RequstClient;

import org.json.JSONObject;

/**
 * 菜品详情. type "g" is a single dish that can be put in the cart; type "c" is a dish of a set
 * meal, sold with the meal, so only its details are shown.
 */
public class VegeTableInfoActivity extends BaseActivity {
	private RelativeLayout vginfo_back;
	private TextView vginfo_title, vginfo_name, vginfo_price, vginfo_total;
	private ImageView vginfo_img;
	private View vege_buttom, vginfo_domake, vginfo_btn_down, vginfo_btn_up,
			vginfo_btn_ok;
	private SharedPreferences sp;
	/**
	 * cookStep is null until getDetail succeeds, so opening 做法 before then passes a null extra.
	 */
	private String recipeId, type, cookStep;
	/**
	 * Quantity to add: starts at 1, never drops below 1 and has no upper limit.
	 */
	private int num = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vginfomation);
		sp = getSharedPreferences("loginFile", Context.MODE_PRIVATE);
		recipeId = getIntent().getStringExtra("recipeId");
		type = getIntent().getStringExtra("type");
		initView();
		initEvent();
		getDetail();
	}

	private void initView() {
		vginfo_back = (RelativeLayout) findViewById(R.id.ym_top_back);
		vginfo_title = (TextView) findViewById(R.id.ym_top_title);
		vginfo_title.setText("菜品详情");
		vginfo_name = (TextView) findViewById(R.id.vginfo_name);
		vginfo_price = (TextView) findViewById(R.id.vginfo_price);
		vginfo_img = (ImageView) findViewById(R.id.vginfo_img);
		vginfo_domake = findViewById(R.id.vginfo_domake);
		vege_buttom = findViewById(R.id.vege_buttom);
		vginfo_btn_down = findViewById(R.id.vginfo_btn_down);
		vginfo_btn_up = findViewById(R.id.vginfo_btn_up);
		vginfo_total = (TextView) findViewById(R.id.vginfo_total);
		vginfo_btn_ok = findViewById(R.id.vginfo_btn_ok);
		vginfo_total.setText(String.valueOf(num));
		// Set-meal dishes hide the whole bottom bar, so the counter and add button are
		// unreachable.
		if ("c".equals(type)) {
			vege_buttom.setVisibility(View.GONE);
		}
	}

	private void initEvent() {
		vginfo_back.setOnClickListener(this);
		vginfo_domake.setOnClickListener(this);
		vginfo_btn_down.setOnClickListener(this);
		vginfo_btn_up.setOnClickListener(this);
		vginfo_btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ym_top_back:
			finish();
			break;
		case R.id.vginfo_domake:
			// 做法
			Intent make = new Intent(this, MakeActivity.class);
			make.putExtra("cookStep", cookStep);
			startActivity(make);
			break;
		case R.id.vginfo_btn_down:
			// Example: at 1 a press leaves 1; at 3 it gives 2.
			if (num > 1) {
				num--;
			}
			vginfo_total.setText(String.valueOf(num));
			break;
		case R.id.vginfo_btn_up:
			num++;
			vginfo_total.setText(String.valueOf(num));
			break;
		case R.id.vginfo_btn_ok:
			// The isLogin flag decides the path; type "3" is the same value HomeActivity passes on
			// its cart path.
			if (sp.getBoolean("isLogin", false)) {
				addShopcart();
			} else {
				Intent log = new Intent(this, LoginActivity.class);
				log.putExtra("type", "3");
				startActivity(log);
			}
			break;
		}
	}

	private void getDetail() {
		RequestParams params = new RequestParams();
		params.put("recipeId", recipeId);
		RequstClient.post(Constant.VGDETAIL_URL, params,
				new LoadResponseLoginouthandler(this, new LoadDatahandler(this) {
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
								// The data field is read as a string and parsed again, so it works
								// whether the server sends an object or a JSON-encoded string.
								JSONObject object = new JSONObject(obj.getString("data"));
								vginfo_name.setText(object.getString("recipeName"));
								// recipeName and price are required (getString throws into the
								// catch). cookStep and iconPath use optString and fall back to an
								// empty string.
								vginfo_price.setText("￥" + object.getString("price"));
								cookStep = object.optString("cookStep");
								// An empty iconPath makes LoadPic return without loading anything.
								BitMap.LoadPic(object.optString("iconPath"), vginfo_img);
							} else {
								showShort(VegeTableInfoActivity.this, obj.getString("msg"));
							}
						} catch (Exception e) {
							e.getMessage();
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						showShort(VegeTableInfoActivity.this, message);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}

	private void addShopcart() {
		RequestParams params = new RequestParams();
		params.put("webName", sp.getString("webName", null));
		params.put("token", sp.getString("token", null));
		params.put("rsId", recipeId);
		params.put("quantity", String.valueOf(num));
		// Captured now because num can change before the reply arrives; the badge grows by the
		// amount actually sent.
		final int quantity = num;
		RequstClient.post(Constant.ADDCART_URL, params,
				new LoadResponseLoginouthandler(this, new LoadDatahandler(this) {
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
							String msg = obj.getString("msg");
							if (status) {
								showShort(VegeTableInfoActivity.this, msg);
								// Example: carNum "2" plus quantity 3 gives "5". A non-numeric
								// carNum makes valueOf throw into the catch, after the toast has
								// already shown.
								HomeActivity.carNum = String.valueOf(Integer
										.valueOf(HomeActivity.carNum) + quantity);
							} else if (msg.equals("请重新登陆")) {
								// An expired session is detected only by an exact match on the
								// reply text "请重新登陆".
								Intent intent = new Intent(VegeTableInfoActivity.this,
										AlertDialogActivity.class);
								startActivity(intent);
								// This screen is finished, so the back stack no longer holds it
								// behind the dialog.
								finish();
							} else {
								showShort(VegeTableInfoActivity.this, msg);
							}
						} catch (Exception e) {
							e.getMessage();
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						showShort(VegeTableInfoActivity.this, message);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}
}
