/*
 * Shows one produce order's status page and drives its follow-up actions: paying, confirming
 * receipt, rating and sharing. Each onStart posts the id from the launching intent to the
 * order-info endpoint. The success callback fills the order, address, item-list and deliverer
 * views, and keeps orderId, payamount, techid, techLevel and phoneno for later clicks. The main
 * button's label, taken from the server's button field, decides in onClick whether to share to the
 * WeChat timeline, open CommentActivity, confirm receipt or pay through the selected channel. The
 * isorder entry in orderFile records whether a UnionPay tn is already stored, so a retry reuses
 * it; onActivityResult reports the plugin's outcome.
 */
package com.privonex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.privonex.BaseActivity;
import com.privonex.R;
import com.privonex.adapter.OrderDetilsAdapter;
import com.privonex.common.BitMap;
import com.privonex.common.ListViewRun;
import com.privonex.common.SetLevel;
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
 * 类名称：OrderDetileActivity 类描述：订单状态详情
 * 
 */
public class OrderDetileActivity extends BaseActivity {

	/**
	 * Clickable block around the deliverer's info; a click opens that deliverer's detail page
	 * using techid.
	 */
	private LinearLayout orderdetail_aunt;
	private RelativeLayout back;// 返回按钮
	 
	private TextView title , order_order_id,order_order_time,order_type,order_type_time,order_customer_nane;// 顶部标题
	private TextView order_customer_tel,order_customer_addr,order_order_amount,order_service_charge,order_service_deduction,
	order_tech_name,order_tech_xx,order_tech_fl,order_tech_ss,order_shuoming;
	private LinearLayout payment;
	private Button order_button;
	private ListViewRun order_list;
	private ScrollView scrollView;
	private SharedPreferences sp;
	/**
	 * All three are filled only by a successful order-info response; before that arrives they are
	 * null, and every click path that reads them sends null onward.
	 */
	private String orderId, payamount,techid;
	private ImageView pay_dezhifubao, pay_deyinlian, pay_deweixin, order_tech_img,order_tech_more,order_tech_phone;
	private RelativeLayout rel_dezhifubao, rel_deyinlian, rel_deweixin;
	/**
	 * Exactly one of zhifubao, weixin and yinlian is true after any channel click, and
	 * buttonAction tests them in that order; Alipay is selected until the user picks another
	 * channel.
	 */
	private boolean zhifubao = true;
	private boolean weixin;
	private boolean yinlian;
	/**
	 * Holds isorder, orderId and tn across launches; getUpptn and onActivityResult read and reset
	 * isorder to decide whether a new UnionPay tn must be fetched.
	 */
	private SharedPreferences order;
	private String tn;
	private Intent intent;
	
	private final String mMode = "00";
	/**
	 * Kept as a field, not a local, so the dialog button listener in onActivityResult can compare
	 * it after the result method has returned.
	 */
	private String msg="";
	private String branchId;
	private IWXAPI api;
	public static final String APP_ID = "YOUR_WX_APP_ID";
	/**
	 * Compared against the UPPayAssistEx.startPay return value to decide whether to offer the
	 * plugin install prompt.
	 */
	public static final int PLUGIN_NEED_UPGRADE = 2;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_VALID = 0;
	/**
	 * Stored as text because it is passed as an intent extra to CommentActivity; it is built from
	 * optInt, so it is always a decimal number.
	 */
	private String techLevel;
	private String phoneno;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		sp=getSharedPreferences("loginFile",MODE_PRIVATE);
		order=getSharedPreferences("orderFile", MODE_PRIVATE);
		// Must run before the next line, because initView is what assigns the intent field that is
		// read there.
		initView();
		
		branchId=intent.getStringExtra("branchId");
		// The WeChat API object is registered once here and reused for both the share request and
		// the payment request.
		api = WXAPIFactory.createWXAPI(this, APP_ID,true);
		api.registerApp(APP_ID);
	}
	
	/**
	 * Reloading on every onStart refreshes the status and button after the user comes back from
	 * payment, comment or sharing screens.
	 */
	protected void onStart() {
		super.onStart();
		getOrderDetilsInfo();
	}

	/**
	 * 加载页面控件
	 */
	private void initView() {
		 // The launching intent is cached so later callbacks and clicks can read branchId,
		 // linkUrl, title and imgPath from it.
		 intent=getIntent();
		rel_dezhifubao = (RelativeLayout) findViewById(R.id.rel_dezhifubao);
		rel_deyinlian = (RelativeLayout) findViewById(R.id.rel_deyinlian);
		pay_dezhifubao = (ImageView) findViewById(R.id.pay_dezhifubao);
		pay_deyinlian = (ImageView) findViewById(R.id.pay_deyinlian);
		rel_deweixin = (RelativeLayout) findViewById(R.id.rel_deweixin);
		pay_deweixin = (ImageView) findViewById(R.id.pay_deweixin);
		payment = (LinearLayout) findViewById(R.id.payment);
		orderdetail_aunt=(LinearLayout) findViewById(R.id.orderdetail_aunt);
		 back = (RelativeLayout) findViewById(R.id.ym_top_back);// 返回按钮
		
		 title = (TextView) findViewById(R.id.ym_top_title);// 标题
		 title.setText("订单状态");
		 order_order_id=(TextView) findViewById(R.id.order_order_id);
		 order_order_time=(TextView) findViewById(R.id.order_order_time);
		 order_type=(TextView) findViewById(R.id.order_type);
		 order_type_time=(TextView) findViewById(R.id.order_type_time);
		 order_customer_nane=(TextView) findViewById(R.id.order_customer_nane);
		 order_customer_tel=(TextView) findViewById(R.id.order_customer_tel);
		 order_customer_addr=(TextView) findViewById(R.id.order_customer_address);
		 scrollView=(ScrollView) findViewById(R.id.order_scroll);
		 order_list=(ListViewRun) findViewById(R.id.order_list);
		 order_list.setParentScrollView(scrollView);
		 order_list.setMaxHeight(10000 );
		 order_order_amount=(TextView) findViewById(R.id.order_order_amount);
		 order_service_charge=(TextView) findViewById(R.id.order_service_charge);
		 order_service_deduction=(TextView) findViewById(R.id.order_service_deduction);
		
		 order_tech_img=(ImageView) findViewById(R.id.order_tech_img);
		 order_tech_phone=(ImageView) findViewById(R.id.order_tech_phone);
		 order_tech_name=(TextView) findViewById(R.id.order_tech_name);
		 order_tech_more=(ImageView) findViewById(R.id.order_tech_more);
		 order_tech_xx=(TextView) findViewById(R.id.order_tech_xx);
		 order_tech_fl=(TextView) findViewById(R.id.order_tech_fl);
		 order_tech_ss=(TextView) findViewById(R.id.order_tech_ss);
		 
		 order_shuoming=(TextView) findViewById(R.id.order_shuoming);
		 order_button=(Button) findViewById(R.id.order_button);
		 order_tech_phone=(ImageView) findViewById(R.id.order_tech_phone);
		 
		 
		// The activity itself is the listener for all seven views; onClick tells them apart by
		// view id.
		back.setOnClickListener(this);
		order_button.setOnClickListener(this);
		orderdetail_aunt.setOnClickListener(this);
		rel_dezhifubao.setOnClickListener(this);
		rel_deyinlian.setOnClickListener(this);
		rel_deweixin.setOnClickListener(this);
		order_tech_phone.setOnClickListener(this);
		
	}

	/**
	 * 获取订单详细信息
	 */
	private void getOrderDetilsInfo() {

		String url = "https://www.shop.example/user/order/vegertable/info";
		RequestParams params = new RequestParams();

		// Credentials come from loginFile; if no login is stored, null values are sent.
		params.put("webName", sp.getString("webName", null));
		params.put("token", sp.getString("token", null));
		// The branchId extra is sent as the order's id here; the same extra is sent as branchId
		// when receipt is confirmed.
		params.put("orderVegetableId", intent.getStringExtra("branchId"));
		
		RequstClient.post(url, params, new LoadResponseLoginouthandler(
				OrderDetileActivity.this, new LoadDatahandler(
						OrderDetileActivity.this) {
					public void onStart() {
						super.onStart();

					}

					public void onSuccess(String data) {
						super.onSuccess(data);
						try {
							JSONObject object = new JSONObject(data);
							boolean status = object.getBoolean("success");
							// When success is false, nothing is updated and the views keep their
							// layout defaults.
							if (status) {
								String dataStr = object.getString("data");
								JSONObject obj = new JSONObject(dataStr);
								
								// With no coupons array the deduction shows zero; otherwise each
								// coupon's deductionAmount is written with ".00" appended.
								JSONArray arrayCoupons=obj.optJSONArray("coupons");
								if(arrayCoupons!=null){
									for(int i=0;i<arrayCoupons.length();i++){
										JSONObject jsonObject=arrayCoupons.getJSONObject(i);
										String deduction=jsonObject.getString("deductionAmount");
										order_service_deduction.setText("已抵扣优惠券:￥"+deduction+".00");
									}
								}else{
									order_service_deduction.setText("已抵扣优惠券:￥0.00");
								}
								
								String orderView = obj.getString("orderView");
								JSONObject orderViewObject = new JSONObject(
										orderView);
								orderId=orderViewObject.getString("orderId");
								order_order_id.setText("订单号:"+orderViewObject.getString("orderId"));
								order_order_time.setText("下单时间:"+orderViewObject.getString("createTime"));
								order_type_time.setText("预计 "+orderViewObject.getString("serverDate")+" "+orderViewObject.getString("serverTime")+" 送到");
								// Kept as the raw server string and passed unchanged to
								// AlipayActivity as orderAmount.
								payamount=orderViewObject.getString("payAmount");
								
								order_order_amount.setText("实付金额：￥"+payamount);
								order_service_charge.setText("包含代买配送费：￥"+orderViewObject.getString("serviceCharge"));
								// The pay-channel panel is hidden first and shown again only in
								// the TOPAY case, so a reused view never keeps it visible after
								// the order moves on.
								payment.setVisibility(View.GONE);
								// optString yields an empty string when button is absent, so a
								// missing field falls through to the completed-order branch rather
								// than throwing.
								if(orderViewObject.optString("button").equals("TOPAY")){//待付款
									order_type.setText("待付款");
									order_type_time.setText("预计会在："+orderViewObject.getString("serverDate")+" "+orderViewObject.getString("serverTime")+"送到您的手中");
									order_button.setText("去支付");
									payment.setVisibility(View.VISIBLE);
									order_shuoming.setText("请在订单生成后10分钟内付款,否则订单将被取消！");
								}else if(orderViewObject.optString("button").equals("CONFIRM")){//菜品采配中
									order_tech_phone.setVisibility(View.VISIBLE);
									order_type.setText("菜品采配中");
									order_type_time.setText("预计会在："+orderViewObject.getString("serverDate")+" "+orderViewObject.getString("serverTime")+"送到您的手中");
									order_button.setText("确认收货");
									order_shuoming.setText("系统将在您订单生成48小时后，默认您已收到菜品！");
								}else if(orderViewObject.optString("button").equals("TOCOMMENT")){//去评价
									order_type.setText("去评价");
									order_type_time.setText("订单确认时间："+orderViewObject.getString("serverDate")+" "+orderViewObject.getString("serverTime"));
									order_button.setText("去评价");
									order_shuoming.setVisibility(View.INVISIBLE);
								}else{//分享到朋友圈
									order_type.setText("订单已完成");
									order_type_time.setText("订单确认时间："+orderViewObject.getString("serverDate")+" "+orderViewObject.getString("serverTime"));
									order_button.setText("分享到朋友圈");
									order_shuoming.setVisibility(View.INVISIBLE);
								}
								
								// Each row map carries the four keys id, price, prodName and
								// prodNum, which OrderDetilsAdapter receives as its data.
								List<Map<String, String>> list = new ArrayList<Map<String, String>>();
								JSONArray array=orderViewObject.getJSONArray("prodInOrders");
								for(int i=0;i<array.length();i++){
									Map<String, String> map = new HashMap<String, String>();
									JSONObject jsonObject=array.getJSONObject(i);
									map.put("id", jsonObject.getString("id"));
									map.put("price", jsonObject.getString("price"));
									map.put("prodName", jsonObject.getString("prodName"));
									map.put("prodNum", jsonObject.getString("prodNum"));
									list.add(map);
								}
							
								// Gifts are appended after the paid items with price "0.00" and a
								// gift marker on the name, so they render in the same list format.
								JSONArray array1 =orderViewObject.optJSONArray("gifts");
								if(array1!=null){
									for(int i=0;i<array1.length();i++){
										Map<String, String> map = new HashMap<String, String>();
										JSONObject jsonObject=array1.getJSONObject(i);
										map.put("id", jsonObject.getString("giftId"));
										map.put("price", "0.00");
										map.put("prodName", jsonObject.getString("giftName")+"(赠品)");
										map.put("prodNum", jsonObject.getString("giftNum"));
										list.add(map);
									}
								}
								
								OrderDetilsAdapter adapter = new OrderDetilsAdapter(list, OrderDetileActivity.this);
								
								order_list.setAdapter(adapter);
								
								// Name, phone and both address parts are required; a missing key
								// throws and skips all remaining views, including the deliverer
								// section.
								String serviceAddress = obj.getString("serviceAddress");
								JSONObject serviceAddressObject = new JSONObject(
										serviceAddress);
								
								
								order_customer_nane.setText("收货人:"+serviceAddressObject.getString("userName"));
								order_customer_tel.setText("联系电话:"+serviceAddressObject.getString("telPhone"));
								order_customer_addr.setText("配送地址:"
										+ serviceAddressObject
												.getString("userAddress")
										+ serviceAddressObject
												.getString("userAddressDetail"));
								
								String techInfo = obj.getString("techInfo");
								JSONObject techInfoObject = new JSONObject(
										techInfo);
								// techid, techLevel and phoneno are saved here for the detail,
								// comment and call clicks.
								techid=techInfoObject.getString("techId");
								BitMap.LoadPic(techInfoObject.getString("iconPath"),order_tech_img);
								order_tech_name.setText(techInfoObject.getString("techName"));
								
								techLevel=techInfoObject.optInt("techLevel")+"";
								phoneno=techInfoObject.getString("phoneno");
								// A missing or non-numeric techLevel reads as 0, which shows no badge.
								order_tech_more.setBackgroundResource(SetLevel.setBackground(Integer.parseInt(techLevel)));
								// Each score is shown with ".0" appended to the server text, e.g.
								// "5" becomes "5.0".
								order_tech_xx.setText(techInfoObject.getString("skillScore")+".0");
								order_tech_fl.setText(techInfoObject.getString("communicationScore")+".0");
								order_tech_ss.setText(techInfoObject.getString("punctualityScore")+".0");
							}
						} catch (Exception e) {
							// Any parse error ends the update silently; views set before the
							// failing key keep their new values.
							e.getMessage();
						}

					}

					public void onFailure(String error, String message) {
						super.onFailure(error, message);
					}

					public void onFinish() {
						super.onFinish();

					}
				}));

	}
	
	public void onClick(View v) {
		super.onClick(v);
		// Clicks are routed by view id; the order button is further split by its current label.
		switch (v.getId()) {
		// 返回
		case R.id.ym_top_back:
			finish();
			break;
		case R.id.order_button:
			Log.d("ff", intent.getStringExtra("branchId"));
			// Comparing against the label works because onSuccess sets the text to one of these
			// exact strings; the TOPAY label falls through to buttonAction.
			if(((Button)v).getText().equals("分享到朋友圈")){
				// These three loginFile entries are written before the share request is sent, so
				// code that handles the WeChat reply can read the channel and order.
				sp.edit().putString("typess", "1").commit();
				sp.edit().putString("channel", "WEIXIN").commit();
				sp.edit().putString("branchId", intent.getStringExtra("branchId")).commit();
				Log.d("ff", intent.getStringExtra("linkUrl")+"   "+intent.getStringExtra("title")+"   "+intent.getStringExtra("imgPath"));
				// The share card links to linkUrl and uses title and imgPath, all read from the
				// launching intent.
				WXWebpageObject webpage = new WXWebpageObject();
				
			    webpage.webpageUrl = intent.getStringExtra("linkUrl");
			    WXMediaMessage msg = new WXMediaMessage(webpage);
			    msg.title = intent.getStringExtra("title");
			    msg.description = "大妈买菜";
			    try {
			    	// The image is loaded, scaled to a 150×150 thumbnail, and the original bitmap
			    	// is recycled; if loading fails, the exception is caught and the message is
			    	// sent without a thumbnail.
			    	Bitmap bmp =BitMap.returnBitMap(intent.getStringExtra("imgPath"));
			    	Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);

			            bmp.recycle();
			            msg.setThumbImage(thumbBmp);
			    } catch (Exception e) {
		        	e.printStackTrace();
		        }
		        showShort(OrderDetileActivity.this,"分享");
			    
			    SendMessageToWX.Req req = new SendMessageToWX.Req();
			    // The current time in milliseconds serves as the transaction tag that WeChat
			    // echoes back in its reply.
			    req.transaction =  String.valueOf(System.currentTimeMillis());
			    req.message = msg;
			    req.scene =  SendMessageToWX.Req.WXSceneTimeline;
			   api.sendReq(req);
			}else if(((Button)v).getText().equals("去评价")){
				
				// Opens the rating screen with the order's branchId and the deliverer level, then
				// closes this page.
				Intent intent = new Intent(OrderDetileActivity.this,CommentActivity.class);
				intent.putExtra("branchId",branchId);
				intent.putExtra("techLevel",techLevel);
				startActivity(intent);
				finish();
			}else if(((Button)v).getText().equals("确认收货")){
				// Receipt is confirmed only after the user accepts the confirmation dialog.
				sureButtonAction();
			}else{
				// Reached for the "去支付" label and any label not matched above.
				buttonAction();
			}
			
			break;
		
		case R.id.orderdetail_aunt://点击跳转阿姨

			Intent intent = new Intent(OrderDetileActivity.this,
					MineDetailBActivity.class);
			// techid comes from the last successful order-info response; before that it is null.
			intent.putExtra("auntid", techid);
			startActivity(intent);
			
			break;
		case R.id.order_tech_phone://点击拨打电话
			// ACTION_CALL dials directly instead of opening the dialer, using the number saved
			// from techInfo.
			Intent inte=new Intent(
					Intent.ACTION_CALL,
					Uri.parse("tel://"
							+ phoneno));
			startActivity(inte);
			break;
		// Each channel case sets its own flag, clears the other two and swaps the check images so
		// exactly one shows as checked.
		case R.id.rel_dezhifubao:

			zhifubao = true;
			yinlian = false;
			weixin = false;
			pay_dezhifubao.setBackgroundResource(R.drawable.ischeck);
			pay_deyinlian.setBackgroundResource(R.drawable.isnocheck);
			pay_deweixin.setBackgroundResource(R.drawable.isnocheck);
			break;

		case R.id.rel_deyinlian:
			zhifubao = false;
			yinlian = true;
			weixin = false;
			pay_dezhifubao.setBackgroundResource(R.drawable.isnocheck);
			pay_deyinlian.setBackgroundResource(R.drawable.ischeck);
			pay_deweixin.setBackgroundResource(R.drawable.isnocheck);

			break;

		case R.id.rel_deweixin:
			zhifubao = false;
			yinlian = false;
			weixin = true;
			pay_dezhifubao.setBackgroundResource(R.drawable.isnocheck);
			pay_deyinlian.setBackgroundResource(R.drawable.isnocheck);
			pay_deweixin.setBackgroundResource(R.drawable.ischeck);

			break;
		default:
			break;
		}
	}
	
	private void sureButtonAction() {
		// The dialog is shown before its window content is replaced, so the custom layout and its
		// buttons exist by the time findViewById runs.
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow(); 
		window.setGravity(Gravity.CENTER); 
		window.setContentView(R.layout.dialog_confirm);
		Button no = (Button)window.findViewById(R.id.dialog_btnno);
		Button ok = (Button)window.findViewById(R.id.dialog_btnok);
		no.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The request is started before the dialog is dismissed; its result arrives later
				// through the callback.
				confirmReceipt();
				dlg.dismiss();
			}
		});
	}

    protected void confirmReceipt() {
    	String url = "https://www.shop.example/user/order/vegetable/complete";
		RequestParams params = new RequestParams();

		params.put("webName", sp.getString("webName", null));
		params.put("token", sp.getString("token", null));
		// The order is identified by branchId from the launching intent, not by the orderId
		// returned from the server.
		params.put("branchId",branchId);
		RequstClient.post(url, params, new LoadResponseLoginouthandler(
				OrderDetileActivity.this, new LoadDatahandler(
						OrderDetileActivity.this) {
					public void onStart() {
						super.onStart();
					}

					public void onSuccess(String data) {
						super.onSuccess(data);
						try {
							JSONObject object = new JSONObject(data);
							boolean status = object.getBoolean("success");
							// On success the comment screen opens, but this page stays on the back
							// stack; a false success shows a short failure toast.
							if (status) {
								Intent intent = new Intent(OrderDetileActivity.this,CommentActivity.class);
								intent.putExtra("branchId",branchId);
								intent.putExtra("techLevel",techLevel);
								startActivity(intent);
							} else {
								showShort(OrderDetileActivity.this, "操作失败！");
							}
						} catch (Exception e) {
							e.getMessage();
						}

					}

					public void onFailure(String error, String message) {
						super.onFailure(error, message);
					}

					public void onFinish() {
						super.onFinish();

					}
				}));
		
	}

	private void buttonAction() {//下单
		// Dispatches on the selected channel flag; with none selected, nothing happens.
		if (zhifubao) {
			// isorder is reset before the Alipay and WeChat paths, so a later UnionPay attempt
			// fetches a fresh tn instead of reusing a stored one.
			order.edit().putString("isorder", "false").commit();
			Intent intent = new Intent(this, AlipayActivity.class);
			intent.putExtra("orderId", orderId);
			intent.putExtra("orderAmount", payamount);
			startActivity(intent);
			finish();

		} else if (yinlian) {
			// The UnionPay path leaves isorder unchanged, so getUpptn may reuse a tn stored by an
			// earlier attempt.
			getUpptn();

		} else if (weixin) {
			order.edit().putString("isorder", "false").commit();
			getWeixin();

		}
	}
	/**
	 * 微信移动支付
	 */
	private void getWeixin(){
		// The server returns the signed prepay parameters; this client only copies them into the
		// payment request.
		String url="https://www.shop.example/user/pay/weixin";
		RequestParams params=new RequestParams();
		params.put("webName", sp.getString("webName",null));
		params.put("token", sp.getString("token",null));
		params.put("orderId", orderId);
		// orderId is saved to orderFile before the request, so it is available to code that runs
		// after WeChat reports the payment.
		order.edit().putString("orderId", orderId).commit();
		RequstClient.post(url, params, new LoadResponseLoginouthandler(this, new LoadDatahandler(this){
			@Override
			public void onStart(){
				super.onStart();
			}
			@Override
			public void onSuccess(String data){
				super.onSuccess(data);
				try{
					JSONObject object=new JSONObject(data);
					boolean status=object.getBoolean("success");
					if(status){
						
						String result=object.getString("data");
						JSONObject jsonObject=new JSONObject(result);
						
						// Each PayReq field maps one key of the server's data object; a missing
						// key throws, is caught, and no payment starts.
						PayReq req = new PayReq();
		                req.appId          =  jsonObject.getString("appid");
		                req.partnerId      =   jsonObject.getString("partnerid");
		                req.prepayId       =  jsonObject.getString("prepayid");
		                req.nonceStr       =   jsonObject.getString("noncestr");
		                req.timeStamp      =   jsonObject.getString("timestamp");
		                req.packageValue   =   jsonObject.getString("package");
		                req.sign           =    jsonObject.getString("sign");
		                api.sendReq(req);
		                showShort(OrderDetileActivity.this, "微信支付");
					}else{
						// A false success shows the server's msg text as a toast.
						String msg=object.getString("msg");
						showShort(OrderDetileActivity.this, msg);
					}
				}catch(Exception e){
				}
			}
			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				showShort(OrderDetileActivity.this, message);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			
			}
			
		}));
	}

	/**
	 * 银联支付
	 */
	private void getUpptn() {

		// "false" means no reusable tn is stored, so a new one is requested; any other value
		// reuses the saved orderId and tn.
		if (order.getString("isorder", null).equals("false")) {
			String url = "https://www.shop.example/user/pay/upmp";
			RequestParams params = new RequestParams();

			params.put("webName", sp.getString("webName", null));
			params.put("token", sp.getString("token", null));
			params.put("orderId", orderId);
			RequstClient.post(url, params, new LoadResponseLoginouthandler(
					OrderDetileActivity.this, new LoadDatahandler(
							OrderDetileActivity.this) {
						public void onStart() {
							super.onStart();
						}
						
						public void onSuccess(String data) {
							super.onSuccess(data);

							try {
								JSONObject object = new JSONObject(data);
								boolean status = object.getBoolean("success");
								if (status) {

									String result = object.getString("data");
									JSONObject jsonObject = new JSONObject(
											result);
									// The orderId returned by the server replaces the current one
									// and is what the success screen later receives.
									orderId = jsonObject.optString("orderId");// 订单号orderId
									tn = jsonObject.optString("tn");
									
									// Saving tn with isorder "true" lets a retry skip the server
									// call; a successful payment result resets isorder to "false".
									order.edit().putString("orderId", orderId)
											.putString("tn", tn)
											.putString("isorder", "true")
											.commit();
									// The plugin only starts after the tn has been stored.
									doStartUnionPayPlugin();
								}
							} catch (Exception e) {
								e.getMessage();
							}

						}

						public void onFailure(String error, String message) {
							super.onFailure(error, message);
							showShort(OrderDetileActivity.this, message);
						}

						public void onFinish() {
							super.onFinish();
						}
					}));
		} else {
			// Both values come from the last successful tn request saved in orderFile.
			orderId = order.getString("orderId", null);
			tn = order.getString("tn", null);

			doStartUnionPayPlugin();
		}
	}
	protected void doStartUnionPayPlugin() {
		// mode参数："00" 启动银联正式环境
		int ret = UPPayAssistEx.startPay(this, null, null, tn, mMode);
		// Only the not-installed and needs-upgrade codes lead to the prompt; other codes show
		// nothing here.
		if (ret == PLUGIN_NOT_INSTALLED
				|| ret == PLUGIN_NEED_UPGRADE) {
			// 插件未安装或需升级时提示
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	
	
	/**
	 * The UnionPay plugin returns its outcome to this activity as an extra named pay_result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result intent, e.g. when the plugin gives no data back, ends the method without a
		// dialog.
		if (data == null) {
			return;
		}
		String str = data.getExtras().getString("pay_result");
		System.out.println("返回：" + str);
		// Case-insensitive matching turns the plugin's result word into the message text; the
		// button handler later branches on that text.
		if (str.equalsIgnoreCase("success")) {
			// 支付成功
			msg = "支付成功";

		} else if (str.equalsIgnoreCase("fail")) {
			// 支付失败
			msg = "支付失败";

		} else if (str.equalsIgnoreCase("cancel")) {
			// 用户取消了支付
			msg = "用户取消了支付";
		}
		// The follow-up navigation waits until the user dismisses this dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only a success clears isorder, so after a failure or cancel the stored tn is
				// reused on the next UnionPay attempt.
				if(msg.equals("支付成功")){
					order.edit()
							.putString("isorder", "false")
							.commit();
					Intent in= new Intent(OrderDetileActivity.this,PaySuccessActivity.class);
					in.putExtra("orderId",orderId);
					// The success screen is told the payment went through the UPMP channel, along
					// with the orderId taken from the tn response.
					in.putExtra("payChannel","UPMP");
					startActivity(in);
					finish();
				}else if(msg.equals("支付失败")){
					// Failure and cancel both set the same two MainActivity static flags before
					// opening it; this page is not finished in those cases.
					Intent intent = new Intent(OrderDetileActivity.this,MainActivity.class);
	    			MainActivity.statuss=true;
	    			MainActivity.isreceive=false;
	    			            startActivity(intent);
				}else if(msg.equals("用户取消了支付")){
					Intent intent = new Intent(OrderDetileActivity.this,MainActivity.class);
					MainActivity.statuss=true;
	    			MainActivity.isreceive=false;
	    			            startActivity(intent);
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
