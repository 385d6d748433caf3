/*
 * Drives the order-confirmation screen from a prepared cart through placing the order, with each
 * of the three payment channels cancelled and with a coupon that covers the whole amount. Each
 * test builds a cart with OrderSteps.user, opens the pay screen after choosing a worker, and then
 * taps through with confirm. The shared helpers confirm and unionPay are also used by
 * PaySuccessActivityTest, so their click order matters beyond this class. Static fields on other
 * activities, such as MainActivity.statuss and HomeActivity.carNum, are read as the app's shared
 * state after each flow.
 */
package com.privonex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.privonex.Accounts;
import com.privonex.AppRun;
import com.privonex.OrderSteps;
import com.privonex.R;
import com.privonex.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @Before
    public void setUp() {
        // Resets the app before every test so static state and the cart left by one test do not
        // leak into the next.
        AppRun.freshStart();
    }

    @Test
    public void showsTheOrderAndPlacesItWithAlipayUnpaid() throws Exception {
        OrderSteps.user("G:101:2", "G:102:2"); // 134.00, with a gift and no delivery fee
        PayActivity pay = OrderSteps.pay(OrderSteps.aunts());
        assertEquals("配送时间:" + DistributionActivity.value, AppRun.text(pay, R.id.pay_gettime));
        assertEquals("配送地址:上海市徐汇区漕溪北路1号", AppRun.text(pay, R.id.pay_getaddress));
        View dish = AppRun.row((ListView) pay.findViewById(R.id.pay_listorder), 0);
        assertEquals("红烧肉x258.00", AppRun.text(dish, R.id.pay_vege_itemname) + AppRun.text(dish, R.id.pay_vege_itemliang)
                + AppRun.text(dish, R.id.pay_vege_itemmoney));
        assertEquals("土鸡蛋一盒", AppRun.text(AppRun.row((ListView) pay.findViewById(R.id.orderzp_list), 0),
                R.id.pay_vege_itemname));
        assertEquals(MinemanningActivity.list.get(MinemanningActivity.item).getTechName(), AppRun.text(pay, R.id.pay_auntname));
        assertEquals("新人优惠券", AppRun.text(pay, R.id.pay_yhq));
        // The new-user coupon is applied by default, so 134.00 − 20.00 gives 114.00.
        assertEquals("应付金额:￥114.00元", AppRun.text(pay, R.id.pay_amout));
        coupon(pay, 0);
        assertEquals("不使用优惠券", AppRun.text(pay, R.id.pay_yhq));
        assertEquals("应付金额:￥134.00元", AppRun.text(pay, R.id.pay_amout));
        coupon(pay, 1);
        // Waits rather than asserting at once, because the amount after picking the coupon again
        // may only be updated later on the looper.
        AppRun.idleUntil(() -> AppRun.text(pay, R.id.pay_amout).equals("应付金额:￥114.00元"));

        // peekNextStartedActivity leaves the intent queued, so AppRun.startNext(pay) below can
        // still launch the same payment screen.
        Intent started = shadowOf(OrderSteps.next(confirm(pay))).peekNextStartedActivity();
        assertEquals("114.00", started.getStringExtra("orderAmount"));
        // After the order is placed the cart badge count is "0" and the cart query no longer
        // reports success.
        assertEquals("0", HomeActivity.carNum);
        assertFalse(Accounts.postAsUser("http://www.shop.example/user/cart/vegetable/query", "").getBoolean("success"));
        Activity alipay = AppRun.startNext(pay);
        assertEquals("MainActivity", OrderSteps.opened(alipay));
        assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.statuss);
        // The cancelled order is found as the first entry under status "0000", and it carries the
        // orderId that was handed to the payment screen.
        assertEquals(started.getStringExtra("orderId"), OrderSteps.orders("0000").getJSONObject(0).getString("orderId"));
    }

    @Test
    public void weChatCancelledOpensTheOrdersTab() {
        OrderSteps.user("G:101:2");
        PayActivity pay = OrderSteps.pay(OrderSteps.aunts());
        // Switches the channel to WeChat before confirming; without this click the default channel
        // would be used.
        pay.findViewById(R.id.rel_weixin).performClick();
        Activity entry = AppRun.startNext(OrderSteps.next(confirm(pay)));
        assertTrue(entry instanceof WXPayEntryActivity);
        assertEquals("用户取消了支付！", ShadowToast.getTextOfLatestToast());
        MainActivity main = (MainActivity) AppRun.startNext(entry);
        assertTrue(AppRun.currentTab(main) instanceof OrderActivity);
    }

    @Test
    public void unionPayCancelledSaysSoAndOpensTheOrdersTab() {
        OrderSteps.user("G:101:2");
        // Set beforehand so the assertion at the end proves that the dialog's negative button
        // clears it.
        MainActivity.isreceive = true;
        PayActivity pay = OrderSteps.pay(OrderSteps.aunts());
        pay.findViewById(R.id.rel_yinlian).performClick();
        AlertDialog result = unionPay(OrderSteps.next(confirm(pay)));
        assertEquals("支付结果通知", shadowOf(result).getTitle().toString());
        assertEquals("用户取消了支付", shadowOf(result).getMessage().toString());
        result.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("MainActivity", OrderSteps.opened(pay));
        assertTrue(MainActivity.statuss);
        assertFalse(MainActivity.isreceive);
    }

    @Test
    public void couponCoveringTheAmountNeedsNoPayment() {
        OrderSteps.user("G:103:1"); // 12.00 + 5.00 delivery, the new user's coupon takes 20.00
        PayActivity pay = OrderSteps.pay(OrderSteps.aunts());
        // 12.00 + 5.00 = 17.00 is less than the 20.00 coupon, and the amount shown stops at 0.00
        // rather than going negative.
        assertEquals("应付金额:￥0.00元", AppRun.text(pay, R.id.pay_amout));
        Intent success = OrderSteps.started(confirm(pay));
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("NOPAY", success.getStringExtra("payChannel"));
        AppRun.start(PaySuccessActivity.class, success);
        OrderSteps.later(1);
        AppRun.idleUntil(() -> OrderSteps.orders("2000").length() == 1); // paid: 采配中
    }

    /** 确认下单 and the dialog's OK: the order is placed and paid the chosen way. */
    static PayActivity confirm(PayActivity pay) {
        // The order button only opens a confirmation dialog; the order is sent when that dialog's
        // OK is clicked, so both clicks are needed, in this order.
        pay.findViewById(R.id.pay_btnok).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_btnok).performClick();
        return pay;
    }

    /** UnionPay's plugin screen, answering the activity that started it: the result dialog that follows. */
    static AlertDialog unionPay(Activity payer) {
        // Takes the plugin intent that the payer started and runs the plugin activity with it,
        // then hands its result code and result intent back to the payer, as the system would
        // after the plugin finished.
        Intent plugin = OrderSteps.started(payer);
        Activity stand = AppRun.start(com.unionpay.uppay.PayActivity.class, plugin);
        shadowOf(payer).receiveResult(plugin, shadowOf(stand).getResultCode(), shadowOf(stand).getResultIntent());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The coupon picker, then its row (0: 不使用优惠券). */
    private static void coupon(PayActivity pay, int row) {
        // Row 1 in the picker is the new-user coupon, as the first test's 114.00 shows.
        pay.findViewById(R.id.pay_chooseyhq).performClick();
        AppRun.pickInLatestPopup(row);
    }
}
