/*
 * Pays an order with Alipay set to succeed, then checks the success screen against the server's
 * order and the share-for-a-coupon flow. The share helper records the WeChat entry activity it
 * opened in the field entry, which the test reads right after each call. Each share waits for a
 * new dialog and taps one of its buttons. PayTask.testResultStatus is static, so it is set back
 * after each test.
 */
package com.privonex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.privonex.AppRun;
import com.privonex.OrderSteps;
import com.privonex.R;
import com.privonex.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PaySuccessActivityTest {

    @Before
    public void setUp() {
        AppRun.waitForBackend();
        // Cleared first so that the final assertTrue shows the share flow set it, not an earlier
        // test.
        MainActivity.statuss = false;
    }

    @After
    public void unpaid() {
        // Puts the static Alipay result back after each test, so the paid status set below does
        // not carry into other tests.
        PayTask.testResultStatus = "6001";
    }

    @Test
    public void paidWithAlipayShowsTheOrderAndOnlyTheFirstShareGetsACoupon() throws Exception {
        OrderSteps.user("G:101:2");
        PayActivity pay = OrderSteps.pay(OrderSteps.aunts());
        // Set before confirming so that the Alipay screen started next returns the paid outcome
        // and starts the success screen.
        PayTask.testResultStatus = "9000";
        Activity alipay = AppRun.startNext(OrderSteps.next(PayActivityTest.confirm(pay)));
        Intent paid = OrderSteps.started(alipay);
        assertEquals("ALIPAY", paid.getStringExtra("payChannel"));
        PaySuccessActivity success = AppRun.start(PaySuccessActivity.class, paid);
        OrderSteps.later(1);
        // "订单号:" is four characters long, so a longer text means the order number has been filled
        // in from the server.
        AppRun.idleUntil(() -> AppRun.text(success, R.id.success_orderid).length() > 4);
        JSONObject order = OrderSteps.orders("2000").getJSONObject(0); // paid: 采配中
        assertEquals(paid.getStringExtra("orderId"), order.getString("orderId"));
        assertEquals("订单号:" + order.getString("branchId"), AppRun.text(success, R.id.success_orderid));
        assertEquals("下单时间:" + order.getString("createTime"), AppRun.text(success, R.id.success_ordertime));
        assertEquals("预计会在" + order.getString("serverDate") + order.getString("serverTime") + "送到您手上",
                AppRun.text(success, R.id.success_gettime));

        // The first share of this order earns a coupon, and its OK button leads to the coupon
        // list.
        View dlg = share(success, R.id.look_btnok);
        assertEquals("分享成功，送您一张优惠券", AppRun.text(dlg, R.id.coupon_message));
        assertEquals("分享有礼券", OrderSteps.coupons().getJSONObject(0).getString("couponName")); // the first was used
        assertEquals("MyCouponsActivity", OrderSteps.opened(entry));
        // A second share of the same order gets the already-claimed message instead, and its
        // button returns to the main screen.
        dlg = share(success, R.id.known);
        assertEquals("分享成功！该订单已领取过优惠券", AppRun.text(dlg, R.id.known_message));
        assertEquals("MainActivity", OrderSteps.opened(entry));
        assertTrue(MainActivity.statuss);
    }

    /**
     * Written by share and read by the test right after each call; it holds the entry activity of
     * the latest share only.
     */
    private Activity entry;

    /** 分享: WeChat answers WXEntryActivity, which tells the server; its dialog, whose button is then tapped. */
    private View share(PaySuccessActivity success, int button) {
        // Kept so the wait below can tell a newly shown dialog from one left over from an earlier
        // step.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        success.findViewById(R.id.success_btnfx).performClick();
        entry = AppRun.startNext(success);
        assertTrue(entry instanceof WXEntryActivity);
        AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        View dlg = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        dlg.findViewById(button).performClick();
        return dlg;
    }
}
