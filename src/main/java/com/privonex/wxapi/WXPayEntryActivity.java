/*
 * Receives WeChat payment results and routes the user accordingly. onCreate and onNewIntent pass
 * the intent to the IWXAPI, which calls onResp. Success opens PaySuccessActivity with the orderId
 * saved in the "orderFile" preferences; a communication error or a cancel returns to MainActivity
 * with MainActivity.statuss set to true.
 */
package com.privonex.wxapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.privonex.BaseActivity;
import com.privonex.activity.MainActivity;
import com.privonex.activity.PaySuccessActivity;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
  private IWXAPI api;
  private SharedPreferences order;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    order = getSharedPreferences("orderFile", Context.MODE_PRIVATE);
    // Reuses the share activity's app id; registerApp is not called here.
    api = WXAPIFactory.createWXAPI(this, WXEntryActivity.APP_ID);
    api.handleIntent(getIntent(), this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    // setIntent keeps getIntent in step with the intent handled here.
    api.handleIntent(intent, this);
  }
  @Override
  public void onReq(BaseReq req) {
  }

  @Override
  public void onResp(BaseResp resp) {
    // Codes with no case, such as auth denied, start no screen and show no message.
    switch (resp.errCode) {
      // 微支付成功
      case BaseResp.ErrCode.ERR_OK:
        Intent sucessintent = new Intent(this, PaySuccessActivity.class);
        // orderId comes from "orderFile" and is null if none was saved.
        sucessintent.putExtra("orderId", order.getString("orderId", null));
        sucessintent.putExtra("payChannel", "WEIXIN");
        startActivity(sucessintent);
        showShort(WXPayEntryActivity.this, "支付成功！");
        break;
      case BaseResp.ErrCode.ERR_COMM:
        Intent intent = new Intent(this, MainActivity.class);
        MainActivity.statuss = true;
        startActivity(intent);
        showShort(WXPayEntryActivity.this, "支付失败！");
        break;
      // 微信取消支付
      case BaseResp.ErrCode.ERR_USER_CANCEL:
        Intent inte = new Intent(this, MainActivity.class);
        MainActivity.statuss = true;
        startActivity(inte);
        showShort(WXPayEntryActivity.this, "用户取消了支付！");
        
        break;
    }
  }
}
