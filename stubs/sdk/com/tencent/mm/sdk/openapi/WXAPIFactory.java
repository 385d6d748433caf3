// Stand-in for the WeChat SDK's WXAPIFactory, and for the WeChat app itself: no WeChat app is
// installed here, so sendReq answers at once as WeChat would, by starting the calling app's own
// <package>.wxapi.WXPayEntryActivity (payments) or <package>.wxapi.WXEntryActivity (shares) with
// the response in the Intent's extras. A payment answers unpaid (cancelled by the user); a share
// answers sent.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

  /**
   * Tests only: the errCode with which the stand-in answers a PayReq. Nothing in the app sets it;
   * it stays ERR_USER_CANCEL (-2, unpaid) unless a test sets ERR_OK (0, paid) or ERR_COMM (-1).
   */
  public static volatile int testPayErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

  private static final String EXTRA_TYPE = "wxstub.resp.type";
  private static final String EXTRA_ERR_CODE = "wxstub.resp.errCode";
  private static final String EXTRA_TRANSACTION = "wxstub.resp.transaction";

  public static IWXAPI createWXAPI(Context context, String appId) {
    return new Api(context);
  }

  public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
    return new Api(context);
  }

  private static class Api implements IWXAPI {
    private final Context context;

    Api(Context context) {
      this.context = context;
    }

    /** The stand-in WeChat knows every app id. */
    @Override
    public boolean registerApp(String appId) {
      return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
      BaseResp resp;
      String entry;
      if (req instanceof PayReq) {
        resp = new PayResp();
        resp.errCode = testPayErrCode;
        entry = ".wxapi.WXPayEntryActivity";
      } else if (req instanceof SendMessageToWX.Req) {
        resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        entry = ".wxapi.WXEntryActivity";
      } else {
        return false;
      }
      resp.transaction = req.transaction;
      String pkg = context.getPackageName();
      Intent intent = new Intent().setClassName(pkg, pkg + entry);
      intent.putExtra(EXTRA_TYPE, resp.getType());
      intent.putExtra(EXTRA_ERR_CODE, resp.errCode);
      intent.putExtra(EXTRA_TRANSACTION, resp.transaction);
      if (!(context instanceof Activity)) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(intent);
      return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
      if (intent == null || handler == null) {
        return false;
      }
      BaseResp resp;
      switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
        case PayResp.COMMAND_PAY_BY_WX:
          resp = new PayResp();
          break;
        case SendMessageToWX.COMMAND_SENDMESSAGE_TO_WX:
          resp = new SendMessageToWX.Resp();
          break;
        default:
          return false;
      }
      resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
      resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
      handler.onResp(resp);
      return true;
    }
  }
}
