package com.privonex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.privonex.BaseActivity;

import java.util.Map;

/**
 * 支付宝支付: pays the order given by "orderId" and "orderAmount" and hands on to the success
 * screen or back to the orders tab. It shows no screen of its own.
 */
public class AlipayActivity extends BaseActivity {
	private static final int SDK_PAY_FLAG = 1;
	private String orderId, orderAmount;

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == SDK_PAY_FLAG) {
				Map<String, String> result = (Map<String, String>) msg.obj;
				String resultStatus = result == null ? null : result.get("resultStatus");
				if ("9000".equals(resultStatus)) {
					Intent in = new Intent(AlipayActivity.this, PaySuccessActivity.class);
					in.putExtra("orderId", orderId);
					in.putExtra("payChannel", "ALIPAY");
					startActivity(in);
					showShort(AlipayActivity.this, "支付成功");
				} else {
					Intent intent = new Intent(AlipayActivity.this, MainActivity.class);
					MainActivity.statuss = true;
					MainActivity.isreceive = false;
					startActivity(intent);
					if ("6001".equals(resultStatus)) {
						showShort(AlipayActivity.this, "用户取消了支付");
					} else {
						showShort(AlipayActivity.this, "支付失败");
					}
				}
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderId = getIntent().getStringExtra("orderId");
		orderAmount = getIntent().getStringExtra("orderAmount");
		final String orderInfo = "out_trade_no=" + orderId + "&total_amount=" + orderAmount;
		// The pay call blocks, so it runs off the main thread and its result comes back through
		// the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(AlipayActivity.this);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
}
