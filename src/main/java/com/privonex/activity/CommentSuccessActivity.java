/*
 * Shows a finished order's details, passed in as Intent extras, and lets the user share a link to
 * their WeChat timeline. onCreate lays out the screen and fills it in initView, then registers
 * with the WeChat API. onClick either closes the screen or runs commentShare. commentShare uses
 * the api created in onCreate and the imgPath, linkUrl and title fields that initView reads from
 * the Intent.
 */
package com.privonex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.privonex.BaseActivity;
import com.privonex.R;
import com.privonex.common.BitMap;
import com.privonex.common.SetLevel;

/**
 * 订单详情
 */
public class CommentSuccessActivity  extends BaseActivity{

	private RelativeLayout success_back;
	private TextView success_title;

	private TextView success_orderid,success_ordertime,success_name,success_cais,success_price;
	private Button success_submit;//分享
	private SharedPreferences sp; 
	private ImageView success_img,com_dj,com_img;// 技师图片
	private Intent intent;
	/**
	 * imgPath, linkUrl and title are read once from the Intent in initView and are used only
	 * later, when the shared message is built.
	 */
	private String imgPath;//图片路径
	private String linkUrl;
	private String title;// 标题
	
	// APP_ID 替换为你的应用从官方网站申请到的合法appID
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_success);			
		initView();
		
		//将应用的appIdAPP_ID 注册到微信 
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		// The API object is kept in a field because commentShare sends its request through it.
		api.registerApp(APP_ID);
	}
	
	private void initView() {
		sp = getSharedPreferences("loginFile", MODE_PRIVATE); 
		success_back = (RelativeLayout) findViewById(R.id.ym_top_back);
		success_title = (TextView) findViewById(R.id.ym_top_title);
		success_title.setText("订单状态");
		
		success_orderid = (TextView) findViewById(R.id.comment_success_orderid);//订单号
		success_ordertime = (TextView) findViewById(R.id.comment_success_ordertime);//下单时间
		success_name = (TextView) findViewById(R.id.success_name);//技师
		success_cais = (TextView) findViewById(R.id.success_vegetable);//菜
		success_price = (TextView) findViewById(R.id.success_price);//金额
		success_submit = (Button) findViewById(R.id.success_submit);//分享
		success_img = (ImageView) findViewById(R.id.success_img);// 技师图片
		com_dj = (ImageView) findViewById(R.id.com_dj);// 技师级别
		com_img = (ImageView) findViewById(R.id.com_img);
		
		// The banner is stretched to the full screen width at a 640:234 ratio. Multiplying before
		// dividing keeps integer precision: a 1080-pixel width gives 1080*234/640 = 394 pixels
		// high.
		WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
		int widths = wm.getDefaultDisplay().getWidth();
		com_img.getLayoutParams().width = widths;
		com_img.getLayoutParams().height = widths * 234/640;
		
		intent = getIntent();
		BitMap.LoadPic(intent.getStringExtra("actImgPath"), com_img);
		// techLevel arrives as a string extra and is parsed to an int, which SetLevel turns into
		// the background resource for the level badge.
		com_dj.setBackgroundResource(SetLevel.setBackground(Integer.valueOf(getIntent().getStringExtra("techLevel"))));
		success_orderid.setText("订单号：" + intent.getStringExtra("branchId"));
		success_ordertime.setText("下单时间：" + intent.getStringExtra("createTime"));
		success_cais.setText(intent.getStringExtra("prodInOrders"));
		success_name.setText(intent.getStringExtra("techName"));
		success_price.setText("￥" + intent.getStringExtra("orderAmount"));		
		BitMap.LoadPic(intent.getStringExtra("techIcon"), success_img);// 设置图片路径	
		imgPath = intent.getStringExtra("imgPath");
		linkUrl = intent.getStringExtra("linkUrl");
		title = intent.getStringExtra("title");
		
		success_back.setOnClickListener(this);
		success_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ym_top_back:
			finish();
			break;
		case R.id.success_submit:
			commentShare();//分享评论
			break;
		default:
			break;
		}
	}
	
	// 评论分享
	private void commentShare() {
		//提交参数
		sp.edit().putString("typess", "1").commit();
		// Each of the three writes is its own synchronous commit to loginFile. Together they store
		// the share type, the channel and the order id before the message is built.
		sp.edit().putString("channel", "WEIXIN").commit();
		sp.edit().putString("branchId", intent.getStringExtra("branchId")).commit();	
		
		Log.d("rr", intent.getStringExtra("branchId")+"  "+linkUrl+"  "+title+"  "+imgPath);
		
		//分享微信
		WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = linkUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = "大妈买菜";
        try {
			// Any exception while loading or scaling the picture is caught, so the request is
			// still sent, just without a thumbnail.
			Bitmap bmp = BitMap.returnBitMap(imgPath);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
	        // createScaledBitmap can return the source itself when it is already 150x150.
	        // Recycling it then would free the bitmap given to setThumbImage, so the source is
	        // recycled only when it is a separate object.
	        if (thumbBmp != bmp) {
	            bmp.recycle();
	        }
	        msg.setThumbImage(thumbBmp);
		} catch (Exception e) {		
			e.printStackTrace();
		}
        showShort(CommentSuccessActivity.this, "分享");
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction tag for this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // The timeline scene posts to the user's feed rather than to a single chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
	}
	
	
	
}
