/*
 * Lists the user's coupons under two tabs, which send isFailure as "false" or "true" through
 * boolString. getCoupons posts the stored webName and token, turns each returned coupon into a
 * string map added to list, and installs a new CouponAdapter over it. Both tab handlers clear list
 * before fetching, because getCoupons only appends. onStart shows a blocking dialog when
 * MyReceiver holds a pending type 2 message, then empties that message so it appears once. The
 * back button sets the static coupon flag and opens MainActivity.
 */
package com.privonex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.privonex.BaseActivity;
import com.privonex.R;
import com.privonex.adapter.CouponAdapter;
import com.privonex.http.LoadDatahandler;
import com.privonex.http.LoadResponseLoginouthandler;
import com.privonex.http.RequstClient;
import com.privonex.jpush.MyReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCouponsActivity extends BaseActivity {
	private CouponAdapter adapter;
	/**
	 * Set true only when leaving through the back button.
	 */
	public static boolean  coupon=false;
	private List<Map<String,String>> list=new ArrayList<Map<String,String>>();
	private SharedPreferences sp;
	/**
	 * Selects the coupon set requested from the server and is passed to the adapter; onClick
	 * switches it per tab.
	 */
	private String boolString="false";
	private RelativeLayout mycoupons_btn_back;
	private Button mycoupons_btn_wsy;
	private Button mycoupons_btn_ysy;
	private TextView mc_tv_wsy;
	private TextView mc_tv_ysy;
	private RelativeLayout mycoupons_btn_th;
	private ListView mycoupons_list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycoupons);
		sp=getSharedPreferences("loginFile", MODE_PRIVATE);
		initView();
		initEvent();
		getCoupons();
	}
	@Override
	protected void onStart() {
		super.onStart();
		if(MyReceiver.message.length()>0&&MyReceiver.messageType==2){
			final	AlertDialog  dlg=new AlertDialog.Builder(this).create();
			// Not cancelable, so only the button below closes it.
			dlg.setCancelable(false);
			dlg.show();
			Window window=dlg.getWindow();
			window.setGravity(Gravity.CENTER);
			// The layout is replaced after show(), since AlertDialog installs its own content when
			// first shown.
			window.setContentView(R.layout.dialog_known);
			TextView known_message=(TextView) window.findViewById(R.id.known_message);
		    known_message.setText(MyReceiver.message);
		    // Clearing the shared message keeps the dialog from reappearing on the next onStart.
		    MyReceiver.message="";
		    Button  known=(Button) window.findViewById(R.id.known);
		    known.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
		}
	}
	private void initView(){
		mycoupons_btn_back=(RelativeLayout) findViewById(R.id.mycoupons_btn_back);
		mycoupons_btn_th=(RelativeLayout) findViewById(R.id.mycoupons_btn_th);
		mycoupons_btn_wsy=(Button) findViewById(R.id.mc_btn_wsy);
		mycoupons_btn_ysy=(Button) findViewById(R.id.mc_btn_ysy);
		mycoupons_list=(ListView) findViewById(R.id.mycoupons_listview);
		mc_tv_wsy=(TextView) findViewById(R.id.mc_tv_wsy);
		mc_tv_ysy=(TextView) findViewById(R.id.mc_tv_ysy);
		
	}
	
	private void initEvent(){
		mycoupons_btn_back.setOnClickListener(this);
		mycoupons_btn_th.setOnClickListener(this);
		mycoupons_btn_wsy.setOnClickListener(this);
		mycoupons_btn_ysy.setOnClickListener(this);
	}

	
	//获得优惠券信息
			private void getCoupons(){
				String url="https://api.service.example/user/coupon/query";
				RequestParams params=new RequestParams();
				params.put("webName", sp.getString("webName", null));
				params.put("token", sp.getString("token", null));
				params.put("isFailure", boolString);
				
				RequstClient.post(url,params,
						new LoadResponseLoginouthandler(MyCouponsActivity.this,
						new LoadDatahandler(this){
					@Override
					public void onStart() {	
						super.onStart();
						
					}
					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						try{
							JSONObject jsonObject=new JSONObject(data);
							boolean b=jsonObject.getBoolean("success");
							if(b){
								JSONArray jsonArray=jsonObject.getJSONArray("data");
								for(int i=0;i<jsonArray.length();i++){
									Map<String, String> map=new HashMap<String,String>();
									JSONObject jsonObject2=jsonArray.getJSONObject(i);
									map.put("beginDate", jsonObject2.getString("beginDate"));
									map.put("context", jsonObject2.getString("context"));
									// optString lets a coupon without status parse, whereas every
									// other field here throws when missing.
									map.put("status", jsonObject2.optString("status"));
									map.put("couponName", jsonObject2.getString("couponName"));
									map.put("endDate", jsonObject2.getString("endDate"));
									map.put("userCouponId", jsonObject2.getString("userCouponId"));
									list.add(map);
								}
								// Each successful response builds a fresh adapter rather than
								// notifying an existing one, so the list view always reflects the
								// current contents of list.
								adapter=new CouponAdapter(list, MyCouponsActivity.this,boolString);
								mycoupons_list.setAdapter(adapter);
							}else{
								// That exact message text sends the user to AlertDialogActivity
								// and closes this screen; any other message is toasted and the
								// list hidden.
								if(jsonObject.getString("msg").equals("请重新登陆")){
									Intent intent=new Intent(MyCouponsActivity.this, AlertDialogActivity.class);
									startActivity(intent);
									MyCouponsActivity.this.finish();
								}else {
									String msg=jsonObject.getString("msg");
									showShort(MyCouponsActivity.this, msg);
									// Hidden until either tab is pressed, since both tab handlers
									// make it visible again.
									mycoupons_list.setVisibility(View.GONE);
								}
							}
						}catch (Exception e) {
							e.getMessage();
						}
					}
					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						showShort(MyCouponsActivity.this, message);
					}
					@Override
					public void onFinish() {	
						super.onFinish();
					}
				}));
			}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mycoupons_btn_back:
			// Sets the static flag before starting MainActivity so it is already true when that
			// screen starts.
			Intent intent=new Intent(this, MainActivity.class);
			coupon=true;
			startActivity(intent);
			this.finish();
			break;
		case R.id.mycoupons_btn_th:
			// Opens the dialog_modname dialog; only its cancel button has an action.
			final AlertDialog dlg=new AlertDialog.Builder(this).create();    
	        dlg.show();
	        Window window=dlg.getWindow();
	        window.setGravity(Gravity.CENTER);
	        window.setContentView(R.layout.dialog_modname);
	        Button dialog_btnno=(Button) window.findViewById(R.id.dhm_btnno);
	        Button dialog_btnok=(Button) window.findViewById(R.id.dhm_btnok);
		    dialog_btnno.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.cancel();
				}
			});
		    dialog_btnok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			}
			});
		    break;
		case R.id.mc_btn_wsy:
			mycoupons_list.setVisibility(View.VISIBLE);
			if(list!=null){
			// getCoupons appends to list, so clearing here stops the two tabs' results from
			// mixing.
			list.clear();
			}
			boolString="false";
			mycoupons_btn_wsy.setBackgroundResource(R.drawable.bg_byn_baise);
			mycoupons_btn_ysy.setBackgroundColor(Color.TRANSPARENT);
			// The selected tab gets the white background and rgb(51,204,204) text, and the other
			// tab reverts to transparent with white text.
			mc_tv_wsy.setTextColor(Color.rgb(51,204,204));
			mc_tv_ysy.setTextColor(Color.WHITE);
			getCoupons();
			break;
		case R.id.mc_btn_ysy:
			mycoupons_list.setVisibility(View.VISIBLE);
			if(list!=null){
			list.clear();
			}
			boolString="true";
			mycoupons_btn_ysy.setBackgroundResource(R.drawable.bg_byn_baise);
			mycoupons_btn_wsy.setBackgroundColor(Color.TRANSPARENT);
			mc_tv_wsy.setTextColor(Color.WHITE);
			mc_tv_ysy.setTextColor(Color.rgb(51,204,204));
			getCoupons();
			break;
		}
	}
	
}
