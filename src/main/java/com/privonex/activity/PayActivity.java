/*
 * Builds an order confirmation screen from static state left by DistributionActivity (delivery),
 * ShopcartActivity (items, amounts) and MinemanningActivity (chosen worker), then submits the
 * order and starts the chosen payment channel. onCreate fetches coupons, and the first coupon is
 * applied by asking the server for the discounted amount; onStart fills the views through
 * getDetail. The confirm button opens a dialog whose OK runs orderSure. orderSure either creates
 * the order and branches to no payment, Alipay, UnionPay (getUpptn then doStartUnionPayPlugin) or
 * WeChat (getWeixin), or reuses a stored UnionPay order. The "orderFile" preferences carry
 * payamout, orderId, tn and isorder between these steps, and the UnionPay outcome returns through
 * onActivityResult.
 */
package com.privonex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.privonex.BaseActivity;
import com.privonex.R;
import com.privonex.adapter.CouponsPopuAdapter;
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

public class PayActivity extends BaseActivity {
	/**
	 * Coupon rows from getCoupon; stays null unless the server returned at least one coupon, and
	 * onClick treats null as "no coupons".
	 */
	private List<Map<String,String>> list;
	private RelativeLayout pay_back,pay_xian;
	private TextView pay_title,pay_gettime,pay_getname,pay_getphone,pay_getaddress,pay_peisongfei,pay_auntname,
	pay_auntxx,pay_auntfl,pay_auntss,pay_yhq,pay_amout,pay_chooseyhq;
	private SharedPreferences sp,order;
	/**
	 * msg starts as "" so onActivityResult always has something to show; an empty userCouponId is
	 * sent to the server as "no coupon".
	 */
	private String techId,orderId,tn,orderAmount,msg = "",userCouponId = "";
	private String szImei;
	private RelativeLayout rel_zhifubao,rel_weixin,rel_yinlian;
	private ImageView pay_zhifubao,pay_weixin,pay_yinlian,pay_auntimage,pay_auntdj;
	/**
	 * Exactly one flag is true at a time because each channel click sets all three together;
	 * Alipay is preselected, and orderSure tests them in the order zhifubao, yinlian, weixin.
	 */
	private boolean zhifubao = true,weixin = false,yinlian = false;
	private ListViewRun pay_orderlist,orderzp_list;
	private ScrollView pay_scrollview;
	private Button pay_btnok;
	private LinearLayout pay_auntinfo;
	/**
	 * Return codes of UPPayAssistEx.startPay; doStartUnionPayPlugin offers plugin installation
	 * when it gets -1 or 2.
	 */
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NEED_UPGRADE = 2;
	/**
	 * Passed as the mode argument of every UPPayAssistEx.startPay call.
	 */
	private final String mMode = "00";
	private IWXAPI api;
	/**
	 * The same id is used to create the WeChat API and to register it.
	 */
	public static final String APP_ID = "YOUR_WX_APP_ID";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		// The device id is read once here and later sent as the IMEI parameter when an order is
		// created.
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); 
		szImei = TelephonyMgr.getDeviceId(); 
		// loginFile supplies webName and token for every request; orderFile holds order state that
		// must survive this activity, such as the pending UnionPay tn.
		sp = getSharedPreferences("loginFile", MODE_PRIVATE);
		order = getSharedPreferences("orderFile", MODE_PRIVATE);
		// Registration must happen before getWeixin hands a PayReq to api.sendReq.
		api = WXAPIFactory.createWXAPI(this,APP_ID,true);
		api.registerApp(APP_ID);
		// Called in onCreate, not onStart, so coupons are fetched once per activity instance while
		// details are refreshed on every start.
		getCoupon();
		initView();
		initEvent();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Rereads the shared static fields each time the screen becomes visible, so edits made on
		// other screens show up on return.
		getDetail();
	}
	/**
	 * Copies delivery, cart and worker data from other activities' static fields into the views,
	 * and saves the cart total as the no-coupon amount.
	 */
	private void getDetail() {
		//基本信息
		pay_gettime.setText("配送时间:"+DistributionActivity.value);
		pay_getname.setText("收货人:"+DistributionActivity.name);
		pay_getphone.setText(DistributionActivity.phone);
		pay_getaddress.setText("配送地址:"+DistributionActivity.address);
		//商品详情
		if(ShopcartActivity.list != null){
			List<Map<String, String>> lists = new ArrayList<Map<String,String>>();
			for(int i=0;i<ShopcartActivity.list.size();i++){
				pay_xian.setVisibility(View.VISIBLE);
				Map<String, String> maps = new HashMap<String, String>();
				String name = ShopcartActivity.list.get(i).get("giftName");
				String liang = "x1";
				String price = "0.00";
				maps.put("name", name);
				maps.put("liang", liang);
				maps.put("price", price);
				lists.add(maps);
			}
			SimpleAdapter adapterss = new SimpleAdapter(PayActivity.this, lists, 
					R.layout.item_pay_vegetable, new String[]{"name","liang","price"}, new int[]{
					R.id.pay_vege_itemname,R.id.pay_vege_itemliang,R.id.pay_vege_itemmoney
			});
			orderzp_list.setAdapter(adapterss);
		}
		// This local list shadows the coupon field of the same name; it only feeds the dish
		// adapter.
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		for(int i=0;i<ShopcartActivity.mlist.size();i++){
			Map<String, String> map = new HashMap<String, String>();
			String name = (String) ShopcartActivity.mlist.get(i).get("recipeName");
			String liangs = ShopcartActivity.mlist.get(i).get("quantity")+"";
			String liang = "x"+liangs;
			String prices = ShopcartActivity.mlist.get(i).get("price")+"";
			// Line total is quantity times unit price, formatted to two decimals, e.g. quantity
			// "3" and price "2.5" give 7.50; a quantity that is not an integer throws
			// NumberFormatException and stops getDetail here.
			int liangss = Integer.valueOf(liangs);
			float aa = Float.valueOf(prices);
			float totalprice = liangss*aa;
			String price = String.format("%.2f", totalprice);
			map.put("name", name);
			map.put("liang", liang);
			map.put("price", price);
			list.add(map);
		}
		SimpleAdapter adapters = new SimpleAdapter(PayActivity.this, list, 
				R.layout.item_pay_vegetable, new String[]{"name","liang","price"}, new int[]{
				R.id.pay_vege_itemname,R.id.pay_vege_itemliang,R.id.pay_vege_itemmoney
		});
		pay_orderlist.setAdapter(adapters);
		// The fee and the payable amount are shown as ShopcartActivity supplies them, not
		// recomputed from the line totals above.
		pay_peisongfei.setText("包含代买配送费:￥" + ShopcartActivity.dmf);
		Log.d("ee", "ShopcartActivity:"+ShopcartActivity.money);
		pay_amout.setText("应付金额:￥" + ShopcartActivity.money);
		// Saved so that picking "no coupon" in showData can restore the full amount without a
		// network call.
		order.edit().putString("payamout", ShopcartActivity.money).commit();
		//阿姨信息
		String auntname = MinemanningActivity.list.get(MinemanningActivity.item).getTechName();
		String auntxx = MinemanningActivity.list.get(MinemanningActivity.item).getSkillScore();
		String auntfl = MinemanningActivity.list.get(MinemanningActivity.item).getCommunicationScore();
		String auntss = MinemanningActivity.list.get(MinemanningActivity.item).getPunctualityScore();
		String auntimage = MinemanningActivity.list.get(MinemanningActivity.item).getIconPath();
		String auntdj = MinemanningActivity.list.get(MinemanningActivity.item).getTechLevel();
		techId = MinemanningActivity.list.get(MinemanningActivity.item).getTechId();
		pay_auntname.setText(auntname);
		// Scores get ".0" appended, so "4" is shown as "4.0".
		pay_auntxx.setText(auntxx+".0");
		pay_auntfl.setText(auntfl+".0");
		pay_auntss.setText(auntss+".0");
		BitMap.LoadPic(auntimage, pay_auntimage);
		// Level "0" leaves the badge as laid out; any other value must parse as an int and is
		// mapped to a drawable by SetLevel.
		if(!auntdj.equals("0")){
			pay_auntdj.setBackgroundResource(SetLevel.setBackground(Integer.valueOf(auntdj)));
		}
	}
	private void initView() {
		pay_auntinfo = (LinearLayout)findViewById(R.id.pay_auntinfo);
		pay_xian = (RelativeLayout)findViewById(R.id.pay_xian);
		pay_back = (RelativeLayout)findViewById(R.id.ym_top_back);
		pay_title = (TextView)findViewById(R.id.ym_top_title);
		pay_title.setText("确认下单");
		pay_gettime = (TextView)findViewById(R.id.pay_gettime);
		pay_getname = (TextView)findViewById(R.id.pay_getname);
		pay_getphone = (TextView)findViewById(R.id.pay_getphone);
		pay_getaddress = (TextView)findViewById(R.id.pay_getaddress);
		pay_orderlist = (ListViewRun)findViewById(R.id.pay_listorder);
		orderzp_list = (ListViewRun)findViewById(R.id.orderzp_list);
		pay_scrollview = (ScrollView)findViewById(R.id.pay_scrollview);
		pay_orderlist.setParentScrollView(pay_scrollview);
		pay_orderlist.setMaxHeight(100000);
		orderzp_list.setParentScrollView(pay_scrollview);
		orderzp_list.setMaxHeight(100000);
		pay_auntimage = (ImageView)findViewById(R.id.pay_auntimage);
		pay_auntdj = (ImageView)findViewById(R.id.pay_auntdj);
		pay_auntname = (TextView)findViewById(R.id.pay_auntname);
		pay_auntxx = (TextView)findViewById(R.id.pay_auntxx);
		pay_auntfl = (TextView)findViewById(R.id.pay_auntfl);
		pay_auntss = (TextView)findViewById(R.id.pay_auntss);
		pay_chooseyhq = (TextView)findViewById(R.id.pay_chooseyhq);
		pay_yhq = (TextView)findViewById(R.id.pay_yhq);
		pay_amout = (TextView)findViewById(R.id.pay_amout);
		pay_peisongfei = (TextView)findViewById(R.id.pay_peisongfei);
		rel_zhifubao = (RelativeLayout)findViewById(R.id.rel_zhifubao);
		rel_weixin =  (RelativeLayout)findViewById(R.id.rel_weixin);
		rel_yinlian =  (RelativeLayout)findViewById(R.id.rel_yinlian);
		pay_zhifubao = (ImageView)findViewById(R.id.pay_zhifubao);
		pay_weixin = (ImageView)findViewById(R.id.pay_weixin);
		pay_yinlian = (ImageView)findViewById(R.id.pay_yinlian);
		pay_btnok = (Button)findViewById(R.id.pay_btnok);
	}
	private void initEvent() {
		// Each listener is this activity, so all taps are dispatched by view id in onClick below.
		pay_back.setOnClickListener(this);
		pay_chooseyhq.setOnClickListener(this);
		rel_zhifubao.setOnClickListener(this);
		rel_weixin.setOnClickListener(this);
		rel_yinlian.setOnClickListener(this);
		pay_btnok.setOnClickListener(this);
		pay_auntinfo.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_btnok:
			sureButtonAction();
			break;
		case R.id.pay_auntinfo:
			Intent intent = new Intent(this,MineDetailActivity.class);
			intent.putExtra("auntid", techId);
			startActivity(intent);
			break;
		case R.id.pay_chooseyhq:
			// list is null when the coupon request failed or returned nothing, so the popup is
			// shown only when there are coupons to choose.
			if(list != null){
				showData(list);
			}else{
				showShort(PayActivity.this, "无可用的优惠券！");
			}
			break;
		// The three channel rows act as one radio group: the flags and the check images are always
		// switched together.
		case R.id.rel_zhifubao:
			zhifubao = true;
			weixin = false;
			yinlian = false;
			pay_zhifubao.setBackgroundResource(R.drawable.ischeck);
			pay_weixin.setBackgroundResource(R.drawable.isnocheck);
			pay_yinlian.setBackgroundResource(R.drawable.isnocheck);
			break;
		case R.id.rel_weixin:
			zhifubao = false;
			weixin = true;
			yinlian = false;
			pay_zhifubao.setBackgroundResource(R.drawable.isnocheck);
			pay_weixin.setBackgroundResource(R.drawable.ischeck);
			pay_yinlian.setBackgroundResource(R.drawable.isnocheck);
			break;
		case R.id.rel_yinlian:
			zhifubao = false;
			weixin = false;
			yinlian = true;
			pay_zhifubao.setBackgroundResource(R.drawable.isnocheck);
			pay_weixin.setBackgroundResource(R.drawable.isnocheck);
			pay_yinlian.setBackgroundResource(R.drawable.ischeck);
			break;
		case R.id.ym_top_back:
			finish();
			break;
		default:
			break;
		}
	}
	private void sureButtonAction() {
		// The dialog is shown before its window content is replaced, because an AlertDialog builds
		// its own content on show and would overwrite a layout set earlier.
		final AlertDialog dlg = new AlertDialog.Builder(PayActivity.this).create();
		dlg.show();
		final Window window = dlg.getWindow(); 
		window.setGravity(Gravity.CENTER);	
		window.setContentView(R.layout.dialog_confirm);
		Button no = (Button) window.findViewById(R.id.dialog_btnno);
		Button ok = (Button) window.findViewById(R.id.dialog_btnok);
		((TextView) window.findViewById(R.id.dialog_title)).setText("确认下单提示");

		((TextView) window.findViewById(R.id.dialog_xx1)).setText("为保证菜品质量,成功下单后");
		((TextView) window.findViewById(R.id.dialog_xx2)).setText("将无法取消订单,是否确认下单？");
		no.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The order is submitted from the OK button only; the Cancel button just closes
				// the dialog.
				orderSure();
				dlg.dismiss();
			}
		});
	}
	/**
	 * Loads the user's coupons; on success with a non-empty array it fills list, preselects the
	 * first coupon and requests its discounted amount, and otherwise marks that no coupons are
	 * available.
	 */
	private void getCoupon() {
		String url = "https://api.shop.example/user/coupon/show/VEGETABLE";
		RequestParams params = new RequestParams();
		params.put("webName", sp.getString("webName", null));
		params.put("token", sp.getString("token", null));
		RequstClient.post(url, params, new LoadResponseLoginouthandler(this, new LoadDatahandler(this) {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				try{
					JSONObject jsonObject = new JSONObject(data);
					boolean status = jsonObject.getBoolean("success");
					if(status && jsonObject.getJSONArray("data").length() > 0){
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// list is assigned before parsing the rows, so a missing key in a later
						// row leaves a partly filled list, and the exception is swallowed below.
						list = new ArrayList<Map<String,String>>();
						for(int i=0;i<jsonArray.length();i++){
							Map<String, String> map = new HashMap<String, String>();
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							map.put("beginDate", jsonObject2.getString("beginDate"));
							map.put("context", jsonObject2.getString("context"));
							map.put("couponExplain", jsonObject2.getString("couponExplain"));
							map.put("couponName", jsonObject2.getString("couponName"));
							map.put("endDate", jsonObject2.getString("endDate"));
							map.put("userCouponId", jsonObject2.getString("userCouponId"));
							list.add(map);
						}
						// The first coupon is applied automatically, so the payable amount shown
						// is already discounted when a coupon exists.
						pay_yhq.setText(list.get(0).get("couponName"));
						userCouponId = list.get(0).get("userCouponId");
						Log.d("ee", "userCouponId:"+userCouponId);
						getCouponAmount();
					}else{
						showShort(PayActivity.this, "无可用的优惠券");
						pay_yhq.setText("无可用的优惠券");
						pay_chooseyhq.setFocusable(false);
					}
				}catch(Exception e){
					e.getMessage();
				}
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				showShort(PayActivity.this, message);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));
	}
	protected void showData(final List<Map<String, String>> list2) {
		ListView listView = new ListView(this);
        listView.setDivider(null);
        // The popup is as wide as the coupon field and 400 pixels high, and it drops down beneath
        // that field.
        final PopupWindow popupWindow = new PopupWindow(listView, pay_chooseyhq.getWidth(), 400);
		CouponsPopuAdapter adapter = new CouponsPopuAdapter(list2, this);
		listView.setAdapter(adapter);
		// A background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(pay_chooseyhq);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// the first row means "no coupon"; coupons follow it
				if(arg2 == 0){
					pay_yhq.setText("不使用优惠券");
					userCouponId = "";
					// Restores the cart total saved by getDetail, without querying the server.
					pay_amout.setText("应付金额:￥"+order.getString("payamout", null)+"元");
				}else{
					// Rows after the first map to coupons shifted by one, e.g. row 1 selects list2
					// index 0.
					pay_yhq.setText(list2.get(arg2-1).get("couponName"));
					userCouponId = list2.get(arg2-1).get("userCouponId");
					getCouponAmount();
				}
				popupWindow.dismiss();
			}
		});
	}
	/**
	 * Sends the current userCouponId and shows the payable amount the server returns; a false
	 * success flag or a parse error leaves the displayed amount unchanged.
	 */
	protected void getCouponAmount() {
		String url = "https://api.shop.example/user/coupon/payAmount/VEGETABLE";
		RequestParams params = new RequestParams();
		params.put("webName", sp.getString("webName", null));
		params.put("token", sp.getString("token", null));
		params.put("userCouponId", userCouponId);
		RequstClient.post(url, params, new LoadResponseLoginouthandler(this, new LoadDatahandler(this) {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				try{
					JSONObject object = new JSONObject(data);
					boolean status = object.getBoolean("success");
					if(status){
						String payamount = object.optString("data");
						Log.d("ee", "payamount:"+payamount);
						pay_amout.setText("应付金额:￥"+payamount+"元");
					}
				}catch(Exception e ){
					
				}
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				showShort(PayActivity.this, message);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));
	}
	/**
	 * When orderFile's isorder is "false" a new order is created; otherwise the stored orderId and
	 * tn from an earlier UnionPay attempt are reused and the UnionPay plugin is relaunched
	 * whatever channel is selected.
	 */
	private void orderSure() {
		if(order.getString("isorder", null).equals("false")){
			String url = "https://api.shop.example/user/order/vegetable/add";
			RequestParams params = new RequestParams();
			params.put("webName", sp.getString("webName", null));
			params.put("token", sp.getString("token", null));
			params.put("techId", techId);
			params.put("addrId", DistributionActivity.addrId);
			params.put("userCouponId", userCouponId);
			params.put("sendTime", DistributionActivity.key);
			params.put("IMEI", szImei);
			params.put("client", "UA");
			RequstClient.post(url, params, new LoadResponseLoginouthandler(this, new LoadDatahandler(this) {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(String data) {
					super.onSuccess(data);
					try{
						JSONObject object = new JSONObject(data);
						boolean status = object.getBoolean("success");
						if(status){
							//清除购物车数量
							HomeActivity.carNum = "0";
							// data and orderView are read with getString and parsed again, which
							// handles both nested objects and JSON text stored as strings.
							String dataStr = object.getString("data");
							JSONObject dataObject = new JSONObject(dataStr);
							String orderView = dataObject.getString("orderView");
							JSONObject orderViewObject = new JSONObject(orderView);
							orderId = orderViewObject.getString("orderId");
							orderAmount = orderViewObject.getString("payAmount");
							// Kept in orderFile so later screens and a retry can refer to this
							// order.
							order.edit().putString("orderId", orderId).commit();
							// Exact text comparison: only "0.00" skips payment and opens
							// PaySuccessActivity with channel NOPAY.
							if(orderAmount.equals("0.00")){
								Intent intent = new Intent(PayActivity.this,PaySuccessActivity.class);
								intent.putExtra("orderId", orderId);
								intent.putExtra("payChannel", "NOPAY");
								startActivity(intent);
							}else{
								if(zhifubao){
									Intent intent = new Intent(PayActivity.this,AlipayActivity.class);
									intent.putExtra("orderId", orderId);
									intent.putExtra("orderAmount", orderAmount);
									startActivity(intent);
								}else if(yinlian){
									getUpptn();
								}else if(weixin){
									getWeixin();
								}
							}
						}else{
							// This local msg shadows the field used by onActivityResult; it only
							// carries the server's error text to the toast.
							String msg = object.getString("msg");
							showShort(PayActivity.this, msg);
						}
					}catch(Exception e ){
						e.getMessage();
					}
				}
				@Override
				public void onFailure(String error, String message) {
					super.onFailure(error, message);
					showShort(PayActivity.this, message);
				}
	
				@Override
				public void onFinish() {
					super.onFinish();
				}
			}));
		}else{
			// Retry path: doStartUnionPayPlugin reads tn from orderFile again anyway, so the
			// stored transaction number is what gets paid.
			orderId = order.getString("orderId", null);
			tn = order.getString("tn", null);
			doStartUnionPayPlugin();
		}
	}
	/**
	 * Asks the server for signed WeChat prepay fields for orderId, copies them one by one into a
	 * PayReq and hands it to the WeChat app; the payment outcome is not handled in this activity.
	 */
	protected void getWeixin() {
		String url = "https://api.shop.example/user/pay/weixin";
		RequestParams params = new RequestParams();
		params.put("webName", sp.getString("webName", null));
		params.put("token", sp.getString("token", null));
		params.put("orderId", orderId);
		RequstClient.post(url, params, new LoadResponseLoginouthandler(this, new LoadDatahandler(this) {
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						try {
							JSONObject object = new JSONObject(data);
							boolean status = object.getBoolean("success");
							if(status){
								String result = object.getString("data");
								JSONObject jsonObject = new JSONObject(result);
								PayReq req = new PayReq();
								req.appId = jsonObject.getString("appid");
								req.partnerId = jsonObject.getString("partnerid");
								req.prepayId = jsonObject.getString("prepayid");
								req.nonceStr = jsonObject.getString("noncestr");
								req.timeStamp = jsonObject.getString("timestamp");
								req.packageValue = jsonObject.getString("package");
								req.sign = jsonObject.getString("sign");
								api.sendReq(req);
								showShort(PayActivity.this, "微信支付");
							}
						} catch (Exception e) {
							
						}
					}
					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						showShort(PayActivity.this, message);
					}
					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}
	/**
	 * Obtains a UnionPay transaction number for orderId; on success it stores isorder "true", tn
	 * and orderId before launching the plugin, so the next confirm takes the reuse branch of
	 * orderSure.
	 */
	private void getUpptn() {
		String url = "https://api.shop.example/user/pay/upmp";
		RequestParams params = new RequestParams();
		params.put("webName", sp.getString("webName", null));
		params.put("token", sp.getString("token",null));
		params.put("orderId", orderId);
		RequstClient.post(url, params, new LoadResponseLoginouthandler(this, new LoadDatahandler(this) {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				try {
					JSONObject object = new JSONObject(data);
					boolean status = object.getBoolean("success");
					if(status){
						String result = object.getString("data");
						JSONObject jsonObject = new JSONObject(result);
						orderId = jsonObject.optString("orderId");
						tn = jsonObject.optString("tn");
						order.edit().putString("isorder", "true").putString("tn", tn).putString("orderId", orderId).commit();
						doStartUnionPayPlugin();
					}
				} catch (Exception e) {
					
				}
			}
			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				showShort(PayActivity.this, message);
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));
	}
	protected void doStartUnionPayPlugin() {
		// tn always comes from orderFile here, so callers must have committed it first, as
		// getUpptn does.
		tn = order.getString("tn", null);
		int ret = UPPayAssistEx.startPay(PayActivity.this, null, null, tn, mMode);
		// Only the not-installed and needs-upgrade codes get a prompt; other return values get no
		// handling here.
		if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			// The negative button, labelled as the confirm action, starts plugin installation; the
			// positive one only closes the dialog.
			builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UPPayAssistEx.installUPPayPlugin(PayActivity.this);
				}
			});

			builder.setPositiveButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No result intent, for example after backing out, means there is nothing to report.
		if (data == null) {
			return;
		}
		// pay_result is matched case-insensitively against success, fail and cancel; any other
		// value leaves msg as it was before, which is "" the first time.
		String str = data.getExtras().getString("pay_result");
		System.out.println("返回："+str);
		if(str.equalsIgnoreCase("success")){
			msg = "支付成功";
		}else if(str.equalsIgnoreCase("fail")){
			msg = "支付失败";
		}else if (str.equalsIgnoreCase("cancel")){
			msg = "用户取消了支付";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Success opens PaySuccessActivity with channel UPMP and closes this screen;
				// failure and cancel both go to MainActivity with the same two flags set, and this
				// activity stays in the back stack.
				if(msg.equals("支付成功")){
					Intent in = new Intent(PayActivity.this, PaySuccessActivity.class);
					in.putExtra("orderId", orderId);
					in.putExtra("payChannel", "UPMP");
					startActivity(in);
					finish();
				}else if(msg.equals("支付失败")){
					Intent intent = new Intent(PayActivity.this,MainActivity.class);
					MainActivity.statuss = true;
					MainActivity.isreceive = false;
					startActivity(intent);
				}else if(msg.equals("用户取消了支付")){
					Intent intent = new Intent(PayActivity.this,MainActivity.class);
					MainActivity.statuss = true;
					MainActivity.isreceive = false;
					startActivity(intent);
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
