// Stand-in for the WeChat SDK's BaseReq: a request the app hands to the (stand-in) WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
  /** The caller's own tag for the request; WeChat hands it back in the response. */
  public String transaction;
}
