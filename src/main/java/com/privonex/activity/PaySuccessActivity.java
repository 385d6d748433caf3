/*
 * Shows a payment result: one second after start it asks the server about the order paid through
 * payChannel and fills the order labels, the delivery time and an optional promotion image. While
 * the server reports failure it retries one second apart, up to five requests in all, before
 * showing the server's message. The share values parsed from a successful reply are used later by
 * the share button, which posts a web page link with a 150x150 thumbnail to the WeChat timeline.
 */
package com.privonex.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.privonex.BaseActivity;
import com.privonex.R;
import com.privonex.common.BitMap;
import com.privonex.http.LoadDatahandler;
import com.privonex.http.LoadResponseLoginouthandler;
import com.privonex.http.RequstClient;

import org.json.JSONObject;

/**
 * 预约成功界面
 */
public class PaySuccessActivity extends BaseActivity{

	private RelativeLayout success_back;
	private int widths;
	private SharedPreferences	sp;
	private TextView success_title,success_orderid,success_ordertime,success_gettime;
	private ImageView success_fx;
	private Button success_btnfx;
	private String branchId,imgPath,linkUrl,title,orderId,payChannel;
	/**
	 * Counts only unsuccessful replies; the fifth one stops retrying and shows the message.
	 */
	private int tries;	//已查询支付结果的次数
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paysuccess);
		sp = getSharedPreferences("loginFile", MODE_PRIVATE);
		WindowManager wm = (WindowManager) getBaseContext()  
	              .getSystemService(Context.WINDOW_SERVICE);
		widths = wm.getDefaultDisplay().getWidth();	
		// Both values form the path of the payment query URL.
		payChannel = getIntent().getStringExtra("payChannel");
		orderId = getIntent().getStringExtra("orderId");
		// Registered once at creation; shareToFriends sends every request through it.
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
		
		initView();
		initEvent();
		// The first query is delayed by one second, and retries use the same interval.
		new Handler().postDelayed(new Runnable(){  
			   
            public void run() {  
                //execute the task  
            	getSuccessInfomation();
            }  
         }, 1000);  
	}
	private void initView() {
		success_back =(RelativeLayout)findViewById(R.id.ym_top_back);
		
		success_title = (TextView)findViewById(R.id.ym_top_title);
		success_title.setText("订单状态");
		success_orderid =(TextView)findViewById(R.id.success_orderid);
		success_ordertime =(TextView)findViewById(R.id.success_ordertime);
		success_gettime =(TextView)findViewById(R.id.success_gettime);	
		success_fx =(ImageView)findViewById(R.id.success_fx);
		
		success_fx.getLayoutParams().width= widths; // 设置宽度  
		// Keeps a 320:220 ratio; a width of 1080 gives 1080*220/320 = 742 with integer division.
		success_fx.getLayoutParams().height= widths*220/320; // 设置高度
		success_btnfx =(Button)findViewById(R.id.success_btnfx);
	}

	private void initEvent() {
		success_back.setOnClickListener(this);
		success_btnfx.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ym_top_back:
			finish();
			break;
		case R.id.success_btnfx:
			shareToFriends();
			break;
		default:
			break;
		}
		
	}
	//分享给朋友
	private void shareToFriends() {
		Log.d("ff", payChannel+"  "+orderId+" "+linkUrl+"  "+title+"  "+imgPath);
		// typess and orderId are written to loginFile before the request is sent.
		sp.edit().putString("typess", "0").commit();		
		sp.edit().putString("orderId", orderId).commit();
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = linkUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = "大妈买菜";
	
		// If fetching or scaling the image throws, the share still goes out without a thumbnail.
		try {
			Bitmap bmp = BitMap.returnBitMap(imgPath);
		    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
		    bmp.recycle();
			msg.setThumbImage(thumbBmp);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		showShort(PaySuccessActivity.this, "分享");
		SendMessageToWX.Req req = new SendMessageToWX.Req();
	    // The current time in milliseconds gives each request a distinct transaction id.
	    req.transaction = String.valueOf(System.currentTimeMillis());
	    req.message = msg;
	    // Posts to the timeline rather than to a single chat.
	    req.scene =  SendMessageToWX.Req.WXSceneTimeline;
	    api.sendReq(req);
		
	}
	private void getSuccessInfomation() {
		String url = "https://www.vegorders.example/user/order/paid/"+payChannel+"/"+orderId;
		RequestParams params = new RequestParams();
		params.put ("webName", sp.getString("webName", null));
		params.put("token", sp.getString("token", null));		
		RequstClient.post(url, params, new LoadResponseLoginouthandler(PaySuccessActivity.this,new LoadDatahandler(PaySuccessActivity.this) {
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
					// data is parsed before success is checked, so a reply without data throws
					// into the catch and no retry is scheduled.
					String result = jsonObject.getString("data");						 
					JSONObject j = new JSONObject(result);
					if(status){
						String actImgPath = j.optString("actImgPath");						
						branchId = j.optString("branchId");
						String createTime = j.optString("createTime");
						String serverDate = j.optString("serverDate");
						String serverTime = j.optString("serverTime");
						success_orderid.setText("订单号:"+branchId);
						success_ordertime.setText("下单时间:"+createTime);
						success_gettime.setText("预计会在"+serverDate+serverTime+"送到您手上");
						Boolean shareOrderAd = j.optBoolean("shareOrderAd");
						// The promotion image is loaded only when the reply sets shareOrderAd.
						if(shareOrderAd){
							BitMap.LoadPic(actImgPath,success_fx);							
						}
						//分享
						String shareView = j.optString("shareView");
						// A missing shareView throws here after the labels are already filled, so
						// imgPath, linkUrl and title stay null.
						JSONObject object = new JSONObject(shareView);
						imgPath = object.getString("imgPath");
						linkUrl = object.getString("linkUrl");
						title = object.getString("title");						
					}else if(++tries < 5){
						new Handler().postDelayed(new Runnable(){
							public void run() {
								getSuccessInfomation();
							}
						}, 1000);
					}else{
						showShort(PaySuccessActivity.this, jsonObject.getString("msg"));
					}
				} catch (Exception e) {
					e.getMessage();
				}
			}
			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				showShort(PaySuccessActivity.this, message);
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
			
		}));
		
	}
}
