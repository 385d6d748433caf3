/*
 * Shows a technician's full profile, fetched by the "auntid" extra, and lets the user choose that
 * technician or view a certificate image. onCreate builds the views, with the "wei" and "isCheck"
 * extras deciding the bottom bar's visibility and the choose button's state, then
 * getMineInfomation fills the fields. A successful response also stores authImgPath, which the
 * certificate dialog loads later. Choosing writes "isorder"="false" to the "orderFile" preferences
 * before opening PayActivity.
 */
package com.privonex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.privonex.BaseActivity;
import com.privonex.R;
import com.privonex.common.BitMap;
import com.privonex.common.SetLevel;
import com.privonex.common.WaitingView;
import com.privonex.http.LoadDatahandler;
import com.privonex.http.LoadResponseLoginouthandler;
import com.privonex.http.RequstClient;

import org.json.JSONException;
import org.json.JSONObject;

public class MineInfoActivity extends BaseActivity {
    private RelativeLayout mineinfo_back;
    private TextView mineinfo_title,mineinfo_name,mineinfo_ordernum,mineinfo_xx,mineinfo_fl,mineinfo_ss,mineinfo_jj,mineinfo_zsxm,mineinfo_zjrz,mineinfo_lxdh,mineinfo_jkzm;
    private Button mineinfo_choose;
    private ImageView mineinfo_icon,mineinfo_dj;
    /**
     * authImgPath stays null until the profile request succeeds; the certificate dialog loads
     * whatever it holds at tap time.
     */
    private String authImgPath,techid;
    private LinearLayout mineinfo_buttom;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mineinfo);
		System.gc();
		initView();
		initEvent();
		// Read before getMineInfomation, which sends it as "techid".
		techid = getIntent().getStringExtra("auntid");
		getMineInfomation();
	}
	
	/**
	 * Sends empty webName and token strings. Fields are read with optString, so a missing field
	 * shows as empty text, and optInt gives level 0 when techLevel is absent.
	 */
	private void getMineInfomation(){
    	String url = "https://www.service.example/profile/tech";
    	RequestParams params = new RequestParams();
        params.put("webName", "");
        params.put("token", "");
        params.put("techid", techid);
    	RequstClient.post(url, params, new LoadResponseLoginouthandler(this, new LoadDatahandler(this) {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
			@Override
			public void onFailure(String errorNo, String strMsg) {
				super.onFailure(errorNo,strMsg);
				showShort(MineInfoActivity.this, strMsg);
			};
			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				try {
					JSONObject root = new JSONObject(data);
					boolean success = root.getBoolean("success");
					if (success) {
						String dataStr = root.getString("data");
						JSONObject dataObject = new JSONObject(dataStr);
						authImgPath = dataObject.optString("authImgPath");
						String cardid = dataObject.optString("cardid");
						String communicationScore = dataObject.optString("communicationScore");
						String iconPath = dataObject.optString("iconPath");
						String orderCount = dataObject.optString("orderCount");
						String phoneNo = dataObject.optString("phoneNo");
						String punctualityScore = dataObject.optString("punctualityScore");
						String realName = dataObject.optString("realName");
						String skillScore = dataObject.optString("skillScore");
						int techLevel = dataObject.optInt("techLevel");
						String techResume = dataObject.optString("techResume");
						mineinfo_name.setText(realName);
						BitMap.LoadPic(iconPath, mineinfo_icon);
						mineinfo_dj.setBackgroundResource(SetLevel.setBackground(techLevel));
						mineinfo_ordernum.setText("完成订单:"+orderCount);
						// Scores get ".0" appended, e.g. "5" becomes "5.0".
						mineinfo_xx.setText(skillScore+".0");
						mineinfo_fl.setText(communicationScore+".0");
						mineinfo_ss.setText(punctualityScore+".0");
						mineinfo_jj.setText(techResume);
						mineinfo_zsxm.setText(realName);
						mineinfo_zjrz.setText(cardid);
						mineinfo_lxdh.setText(phoneNo);
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
    }

	private void initView() {
		mineinfo_buttom = (LinearLayout) findViewById(R.id.mineinfo_buttom);
		// Callers are expected to pass "wei"; only the value "true" hides the bottom bar.
		if(getIntent().getStringExtra("wei").equals("true"))
		{
			mineinfo_buttom.setVisibility(View.GONE);
		}
		mineinfo_back = (RelativeLayout) findViewById(R.id.ym_top_back);
		mineinfo_title = (TextView) findViewById(R.id.ym_top_title);
		mineinfo_title.setText("大妈详情");
		mineinfo_icon = (ImageView) findViewById(R.id.mineinfo_icon);
		mineinfo_dj = (ImageView) findViewById(R.id.mineinfo_dj);
		mineinfo_name = (TextView) findViewById(R.id.mineinfo_name);
		mineinfo_ordernum = (TextView) findViewById(R.id.mineinfo_ordernum);
		mineinfo_xx = (TextView) findViewById(R.id.mineinfo_xx);
		mineinfo_fl = (TextView) findViewById(R.id.mineinfo_fl);
		mineinfo_ss = (TextView) findViewById(R.id.mineinfo_ss);
		mineinfo_jj = (TextView) findViewById(R.id.mineinfo_jj);
		mineinfo_zsxm = (TextView) findViewById(R.id.mineinfo_zsxm);
		mineinfo_zjrz = (TextView) findViewById(R.id.mineinfo_zjrz);
		mineinfo_lxdh = (TextView) findViewById(R.id.mineinfo_lxdh);
		mineinfo_jkzm = (TextView) findViewById(R.id.mineinfo_jkzm);
		mineinfo_choose = (Button) findViewById(R.id.mineinfo_choose);
		// When "isCheck" is absent it defaults to true, leaving the button enabled; false disables
		// the button and swaps its background and text.
		if(getIntent().getBooleanExtra("isCheck", true))
		{
			mineinfo_choose.setBackgroundResource(R.drawable.btn_fsnext);
			mineinfo_choose.setText("选择");
			mineinfo_choose.setEnabled(true);
		}
		else
		{
			mineinfo_choose.setBackgroundResource(R.drawable.btn_b);
			mineinfo_choose.setText("订单已满");
			mineinfo_choose.setEnabled(false);
		}
	}

	private void initEvent() {
		mineinfo_back.setOnClickListener(this);
		mineinfo_choose.setOnClickListener(this);
		mineinfo_jkzm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mineinfo_choose:
			// commit writes the flag synchronously, so it is stored before PayActivity starts.
			SharedPreferences order =getSharedPreferences("orderFile", MODE_PRIVATE);
			order.edit().putString("isorder", "false").commit();
			Intent intent =new Intent(this,PayActivity.class);
			startActivity(intent);
			break;
		case R.id.mineinfo_jkzm:
			AlertDialog dlg = new AlertDialog.Builder(this).create();
   		 	// The dialog is shown before its window content is replaced, so the AlertDialog's own
   		 	// layout setup, which runs on show, does not override the custom photo layout.
   		 	dlg.show();
   		 	dlg.setCanceledOnTouchOutside(true);
   		 	Window window = dlg.getWindow();
   	        window.setGravity( Gravity.CENTER );
   	        window.setContentView( R.layout.dialog_lookphoto );
   	        ImageView imageView = (ImageView) window.findViewById(R.id.image_photo);
   	        BitMap.LoadPic(authImgPath, imageView);
			break;
		case R.id.ym_top_back:
			this.finish();
			break;
		}
	}
	 /**
	  * Dismisses the progress dialog held by WaitingView, if any, when this screen is destroyed.
	  */
	 @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	if(WaitingView.getProgressDialog()!=null)
	  	  {
	  		  WaitingView.getProgressDialog().dismiss();
	  	  }
	    }
}
