// Stand-in for UnionPay's payment plugin screen: it pays nothing. It answers at once with the
// result extra "pay_result" = "cancel" (unpaid), or "fail" when it was given no order tn, and
// finishes.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class PayActivity extends Activity {
  public static final String EXTRA_TN = "tn";
  public static final String EXTRA_MODE = "mode";

  /**
   * Tests only: the pay_result answered for an order tn. Nothing in the app sets it; it stays
   * "cancel" (unpaid) unless a test sets "success" (paid) or "fail".
   */
  public static volatile String testPayResult = "cancel";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String tn = getIntent().getStringExtra(EXTRA_TN);
    String result = TextUtils.isEmpty(tn) ? "fail" : testPayResult;
    setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
    finish();
  }
}
