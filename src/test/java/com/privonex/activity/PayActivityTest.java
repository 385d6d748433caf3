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
import android.widget.PopupWindow;

import com.privonex.AppRun;
import com.privonex.OrderSteps;
import com.privonex.R;
import com.privonex.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @Before
    public void setUp() {
        AppRun.waitForBackend();
        MainActivity.statuss = false;
        MainActivity.isreceive = false;
        MyCouponsActivity.coupon = false;
    }

    @Test
    public void showsTheOrderAndPlacesItWithAlipayUnpaid() throws Exception {
        OrderSteps.user("G:101:2", "G:102:2");
        PayActivity pay = OrderSteps.pay(OrderSteps.aunts());
        assertEquals("确认下单", OrderSteps.text(pay, R.id.ym_top_title));
        assertEquals("配送时间:" + DistributionActivity.value, OrderSteps.text(pay, R.id.pay_gettime));
        assertEquals("收货人:张三", OrderSteps.text(pay, R.id.pay_getname));
        assertEquals("配送地址:上海市徐汇区漕溪北路1号", OrderSteps.text(pay, R.id.pay_getaddress));
        ListView dishes = (ListView) pay.findViewById(R.id.pay_listorder);
        View dish = dishes.getAdapter().getView(0, null, dishes);
        assertEquals("红烧肉 x2 58.00", OrderSteps.text(dish, R.id.pay_vege_itemname) + " "
                + OrderSteps.text(dish, R.id.pay_vege_itemliang) + " " + OrderSteps.text(dish, R.id.pay_vege_itemmoney));
        ListView gifts = (ListView) pay.findViewById(R.id.orderzp_list);
        assertEquals("土鸡蛋一盒", OrderSteps.text(gifts.getAdapter().getView(0, null, gifts), R.id.pay_vege_itemname));
        assertEquals("包含代买配送费:￥0.00", OrderSteps.text(pay, R.id.pay_peisongfei));
        assertEquals("新人优惠券", OrderSteps.text(pay, R.id.pay_yhq));
        assertEquals("应付金额:￥114.00元", OrderSteps.text(pay, R.id.pay_amout));

        pay.findViewById(R.id.pay_chooseyhq).performClick();
        pick(0);
        assertEquals("不使用优惠券", OrderSteps.text(pay, R.id.pay_yhq));
        assertEquals("应付金额:￥134.00元", OrderSteps.text(pay, R.id.pay_amout));
        pay.findViewById(R.id.pay_chooseyhq).performClick();
        pick(1);
        assertTrue(AppRun.idleUntil(() -> OrderSteps.text(pay, R.id.pay_amout).equals("应付金额:￥114.00元")));

        Intent started = shadowOf(OrderSteps.next(confirm(pay))).peekNextStartedActivity();
        Activity alipay = AppRun.startNext(pay);
        assertTrue(alipay instanceof AlipayActivity);
        assertEquals("114.00", started.getStringExtra("orderAmount"));
        assertEquals("0", HomeActivity.carNum);
        assertFalse(OrderSteps.call("http://www.shop.example/user/cart/vegetable/query", "").getBoolean("success"));
        assertTrue(AppRun.idleUntil(() -> shadowOf(alipay).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(alipay).getNextStartedActivity().getComponent().getClassName());
        assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.statuss);
        JSONObject toPay = OrderSteps.orders("0000").getJSONObject(0);
        assertEquals(started.getStringExtra("orderId"), toPay.getString("orderId"));
        assertEquals("TOPAY", toPay.getString("button"));
    }

    @Test
    public void weChatCancelledOpensTheOrdersTab() {
        OrderSteps.user("G:101:2");
        PayActivity pay = OrderSteps.pay(OrderSteps.aunts());
        pay.findViewById(R.id.rel_weixin).performClick();
        Activity entry = AppRun.startNext(OrderSteps.next(confirm(pay)));
        assertTrue(entry instanceof WXPayEntryActivity);
        assertEquals("用户取消了支付！", ShadowToast.getTextOfLatestToast());
        MainActivity main = (MainActivity) AppRun.startNext(entry);
        assertEquals(MainActivity.TAB_ORDER, MainActivity.tabHost.getCurrentTabTag());
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof OrderActivity);
    }

    @Test
    public void unionPayCancelledSaysSoAndOpensTheOrdersTab() {
        OrderSteps.user("G:101:2");
        MainActivity.isreceive = true;
        PayActivity pay = OrderSteps.pay(OrderSteps.aunts());
        pay.findViewById(R.id.rel_yinlian).performClick();
        Intent plugin = shadowOf(OrderSteps.next(confirm(pay))).getNextStartedActivityForResult().intent;
        Activity stand = AppRun.start(com.unionpay.uppay.PayActivity.class, plugin);
        shadowOf(pay).receiveResult(plugin, shadowOf(stand).getResultCode(), shadowOf(stand).getResultIntent());
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("支付结果通知", shadowOf(result).getTitle().toString());
        assertEquals("用户取消了支付", shadowOf(result).getMessage().toString());
        result.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MainActivity.statuss);
        assertFalse(MainActivity.isreceive);
    }

    @Test
    public void couponCoveringTheAmountNeedsNoPayment() throws Exception {
        OrderSteps.user("G:103:1"); // 12.00 + 5.00 delivery, the new user's coupon takes 20.00
        PayActivity pay = OrderSteps.pay(OrderSteps.aunts());
        assertEquals("应付金额:￥0.00元", OrderSteps.text(pay, R.id.pay_amout));
        Intent success = shadowOf(OrderSteps.next(confirm(pay))).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("NOPAY", success.getStringExtra("payChannel"));
        AppRun.start(PaySuccessActivity.class, success);
        OrderSteps.later(1);
        assertTrue(AppRun.idleUntil(() -> OrderSteps.orders("2000").length() == 1));
    }

    /** 确认下单 and the dialog's OK: the order is placed and paid the chosen way. */
    static PayActivity confirm(PayActivity pay) {
        pay.findViewById(R.id.pay_btnok).performClick();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        dlg.getWindow().findViewById(R.id.dialog_btnok).performClick();
        return pay;
    }

    private static void pick(int row) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }
}
