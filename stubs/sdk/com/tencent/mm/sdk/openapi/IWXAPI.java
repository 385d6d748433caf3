// Stand-in for the WeChat SDK's IWXAPI: the app's channel to the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
  boolean registerApp(String appId);

  /** Reads WeChat's response out of an Intent and hands it to handler.onResp. */
  boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

  /** Hands a request to WeChat, which answers by starting the app's wxapi entry activity. */
  boolean sendReq(BaseReq req);
}
