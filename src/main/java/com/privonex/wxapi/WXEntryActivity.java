/*
 * Receives WeChat callbacks after a share, reports a successful share to the backend and shows the
 * server's reply in a dialog. onCreate and onNewIntent hand the launching intent to the IWXAPI,
 * which calls back onReq or onResp on this activity. On success, onResp reads "typess" from the
 * "loginFile" preferences to pick either the order-share request (sentToService) or the
 * branch-share request (sentInfoToService). Both requests parse a JSON reply, store its "msg" in
 * the shared field msg, then call dialog1 or dialog2, which display that text.
 */
package com.privonex.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.privonex.BaseActivity;
import com.privonex.R;
import com.privonex.activity.MainActivity;
import com.privonex.activity.MyCouponsActivity;
import com.privonex.http.LoadDatahandler;
import com.privonex.http.LoadResponseLoginouthandler;
import com.privonex.http.RequstClient;

import org.json.JSONObject;

/**
 * 微信分享界面
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler{
  
  /**
   * App id used both to create and to register the API here, and reused by WXPayEntryActivity.
   */
  public static final String APP_ID = "YOUR_WECHAT_APP_ID";
  private IWXAPI api;
  private SharedPreferences sp;
  /**
   * Last server message, written by the request callbacks just before dialog1 or dialog2 reads it.
   */
  private String msg;
  /**
   * Dialog currently shown; each dialog method reassigns it, so the button listeners dismiss the
   * latest one.
   */
  private AlertDialog dlg;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // These preferences supply the token, webName, share type and ids that onResp and both
    // requests read.
    sp = getSharedPreferences("loginFile", Activity.MODE_PRIVATE);
    api = WXAPIFactory.createWXAPI(this, APP_ID, true);
    api.registerApp(APP_ID);
    // Dispatches the intent WeChat started this activity with to onReq or onResp on this handler.
    api.handleIntent(getIntent(), this);
  }
  
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent makes getIntent return the new intent; without it the next line would handle the
    // old one again.
    setIntent(intent);
    api.handleIntent(getIntent(), this);
  }
  
  @Override
  public void onReq(BaseReq req) {
    showShort(WXEntryActivity.this, "0000000");
  }

  @Override
  public void onResp(BaseResp resp) {
    // Holds a string resource id for the toast at the end, not an error code.
    int result = 0;
    switch (resp.errCode) {
    case BaseResp.ErrCode.ERR_OK:
      result = R.string.errcode_success;
      // "1" sends a branch share with branchId, "0" sends an order share with orderId; any other
      // value sends nothing but the success toast still shows.
      if(sp.getString("typess", null).equals("1")){
        sentInfoToService(sp.getString("channel", null), sp.getString("branchId", null));
      }else if(sp.getString("typess", null).equals("0")){
        sentToService(sp.getString("orderId", null));
      }
      break;
    case BaseResp.ErrCode.ERR_USER_CANCEL:
      result = R.string.errcode_cancel;
      // Cancel and deny close the screen at once, while success keeps it open so the result dialog
      // can appear over it.
      finish();
      break;
    case BaseResp.ErrCode.ERR_AUTH_DENIED:
      result = R.string.errcode_deny;
      finish();
      break;
    default:
      result = R.string.errcode_unknown;
      break;
    }
    // Shown in every branch, including after finish() has been called.
    Toast.makeText(this, result, Toast.LENGTH_LONG).show();
  }
  
  /**
   * 返回数据给后台
   *
   * @param outTradeNo
   */
  private void sentToService(String outTradeNo) {
    String url = "https://api.example/user/share/order";
    RequestParams params = new RequestParams();
    // Session values saved at login identify the user; the channel is always sent as "WEIXIN".
    params.put("webName", sp.getString("webName", null));
    params.put("token", sp.getString("token", null));
    params.put("channel", "WEIXIN");
    params.put("orderId", outTradeNo);
    // The data handler is wrapped in LoadResponseLoginouthandler, and its callbacks run the dialog
    // flow below.
    RequstClient.post(url, params, new LoadResponseLoginouthandler(WXEntryActivity.this, new LoadDatahandler(
        WXEntryActivity.this) {

      @Override
      public void onStart() {
        super.onStart();
      }

      @Override
      public void onSuccess(String content) {
        super.onSuccess(content);
        try {
          JSONObject jsonObject = new JSONObject(content);
          // A reply that is not JSON or lacks "success" or "msg" throws, is caught below and shows
          // no dialog.
          boolean status = jsonObject.getBoolean("success");
          msg = jsonObject.getString("msg");
          if (status) {
            dialog1();
          } else {
            dialog2();
          }
        } catch (Exception e) {
          e.getMessage();
        }
      }

      @Override
      public void onFailure(String error, String content) {
        super.onFailure(error, content);
        // On failure the raw response body is shown as a short message instead of a dialog.
        showShort(WXEntryActivity.this, content);
      }

      @Override
      public void onFinish() {
        super.onFinish();
      }
    }));
    
  }
  
  /**
   * Same flow as sentToService, but posts branchId to the comment endpoint.
   */
  private void sentInfoToService(String channel , String branchId) {
    String url = "https://api.example/user/share/comment";
    RequestParams params = new RequestParams();
    params.put("webName", sp.getString("webName", null));
    params.put("token", sp.getString("token", null));
    params.put("channel", "WEIXIN");
    params.put("branchId", branchId);
    RequstClient.post(url, params,
        new LoadResponseLoginouthandler(WXEntryActivity.this, new LoadDatahandler(WXEntryActivity.this) {
          @Override
          public void onStart() {
            super.onStart();
          }

          @Override
          public void onSuccess(String content) {
            super.onSuccess(content);
            try {
              JSONObject jsonObject = new JSONObject(content);
              boolean status = jsonObject.getBoolean("success");
              msg = jsonObject.getString("msg");
              if (status) {
                dialog1();
              } else {
                dialog2();
              }
            } catch (Exception e) {
              e.getMessage();
            }
          }

          @Override
          public void onFailure(String error, String content) {
            super.onFailure(error, content);
            showShort(WXEntryActivity.this, content);
          }

          @Override
          public void onFinish() {
            super.onFinish();
          }
        }));
    }
  
  /**
   * 有领券
   */
  private void dialog1() {
    dlg = new AlertDialog.Builder(WXEntryActivity.this).create();
    // Not cancelable, so the dialog closes only through one of its buttons.
    dlg.setCancelable(false);
    dlg.show();
    Window window = dlg.getWindow();
    window.setGravity(Gravity.CENTER);
    // Set after show(), because AlertDialog installs its own layout when first shown and would
    // replace a view set earlier.
    window.setContentView(R.layout.dialog_lookcoupons);
    TextView coupon_message = (TextView) window.findViewById(R.id.coupon_message);
    coupon_message.setText(msg);
    Button no=(Button) window.findViewById(R.id.look_btnno);
    Button ok=(Button) window.findViewById(R.id.look_btnok);
    no.setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        Intent intent=new Intent(WXEntryActivity.this,MainActivity.class);
        // Sets the static MainActivity.statuss flag to true before returning to the main screen.
        MainActivity.statuss=true;
        startActivity(intent);
        dlg.dismiss();
      }
    });
    ok.setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // The ok button opens the coupon list instead of the main screen.
        Intent intent=new Intent(WXEntryActivity.this,MyCouponsActivity.class);
        startActivity(intent);
        dlg.dismiss();
        
      }
    });
  }
  
  /**
   * 没领券
   */
  private void dialog2() {
    // Same setup as dialog1, with the dialog_known layout and a single button that returns to
    // MainActivity.
    dlg = new AlertDialog.Builder(WXEntryActivity.this).create();
    dlg.setCancelable(false);
    dlg.show();
    Window window = dlg.getWindow();
    window.setGravity(Gravity.CENTER);
    window.setContentView(R.layout.dialog_known);
    TextView known_message = (TextView) window.findViewById(R.id.known_message);
    known_message.setText(msg);
    Button known=(Button) window.findViewById(R.id.known);
    known.setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        Intent intent=new Intent(WXEntryActivity.this,MainActivity.class);
        MainActivity.statuss=true;
        startActivity(intent);
        dlg.dismiss();
      }
    });
    
  }

}
