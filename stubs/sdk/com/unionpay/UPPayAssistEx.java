// Stand-in for UnionPay's UPPayAssistEx, the app's entry to UnionPay's payment plugin. The plugin
// is always "installed" here: its pay screen is the stand-in com.unionpay.uppay.PayActivity.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
  /** Request code of the pay screen; the result comes back to the caller's onActivityResult. */
  public static final int REQUEST_CODE = 10;

  /**
   * Starts the plugin's pay screen for the order tn; it answers with the extra "pay_result".
   * Returns 0: the plugin is present.
   */
  public static int startPay(Context context, String spId, String sysProvider, String orderInfo,
      String mode) {
    Intent intent = new Intent(context, PayActivity.class);
    intent.putExtra(PayActivity.EXTRA_TN, orderInfo);
    intent.putExtra(PayActivity.EXTRA_MODE, mode);
    if (context instanceof Activity) {
      ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    } else {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
    return 0;
  }

  /** Nothing to install: the stand-in plugin is always present. */
  public static boolean installUPPayPlugin(Context context) {
    return true;
  }
}
