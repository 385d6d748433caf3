// Stand-in for Alipay's PayTask, the SDK's pay call: no Alipay here, so it pays nothing and answers
// at once "6001" (the user cancelled), or "4000" (payment failed) for an empty order string.
// It may be called on a worker thread.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

  /**
   * Tests only: the resultStatus answered for an order. Nothing in the app sets it; it stays
   * "6001" (cancelled, unpaid) unless a test sets "9000" (paid) or "4000" (failed).
   */
  public static volatile String testResultStatus = "6001";

  public PayTask(Activity activity) {
  }

  /** Pays orderInfo; the map holds "resultStatus", "memo" and "result". */
  public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
    String status = TextUtils.isEmpty(orderInfo) ? "4000" : testResultStatus;
    String memo;
    switch (status) {
      case "9000":
        memo = "支付成功";
        break;
      case "6001":
        memo = "用户取消";
        break;
      default:
        memo = "支付失败";
        break;
    }
    Map<String, String> result = new HashMap<>();
    result.put("resultStatus", status);
    result.put("memo", memo);
    result.put("result", "");
    return result;
  }
}
