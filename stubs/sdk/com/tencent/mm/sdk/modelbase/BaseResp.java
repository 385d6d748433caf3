// Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request, delivered to the app's
// wxapi entry activities through IWXAPI.handleIntent.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

  /** Result codes of a response (compile-time constants: the app uses them as case labels). */
  public interface ErrCode {
    int ERR_OK = 0;
    int ERR_COMM = -1;
    int ERR_USER_CANCEL = -2;
    int ERR_AUTH_DENIED = -4;
  }

  public int errCode;
  /** The transaction of the request this answers. */
  public String transaction;

  /** Kind of request answered: 2 for a share (SendMessageToWX), 5 for a payment (PayReq). */
  public abstract int getType();
}
