/*
 * Opens an order's detail from the orders tab through the detail helper, for orders in each state,
 * and checks what the screen shows and where its buttons lead. An unpaid order shows its items,
 * coupon deduction and total, and opens the aunt's page. Each of its three payment ways returns to
 * the orders tab and leaves the order unpaid. A paid order calls the aunt and confirms receipt. A
 * received order opens the comment screen, and a finished one shares and earns a coupon. The last
 * test scrolls comments while another rating loads.
 */
package com.privonex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.privonex.Accounts;
import com.privonex.AppRun;
import com.privonex.OrderSteps;
import com.privonex.R;
import com.privonex.wxapi.WXEntryActivity;
import com.privonex.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderDetileActivityTest {

    @Before
    public void setUp() {
        AppRun.freshStart();
    }

    @Test
    public void toPayShowsTheOrderAndEachWayToPayStaysUnpaid() throws Exception {
        OrderSteps.userIn("22");
        // The order spends the user's first coupon on two dishes, two of each.
        JSONObject o = OrderSteps.order(OrderSteps.coupons().getJSONObject(0).getString("userCouponId"), new String[] {"G:101:2", "G:102:2"});
        OrderDetileActivity detail = detail(1, "去支付");
        assertEquals("待付款", AppRun.text(detail, R.id.order_type));
        assertEquals("订单号:" + o.getString("orderId"), AppRun.text(detail, R.id.order_order_id));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.payment).getVisibility());
        ListView items = (ListView) detail.findViewById(R.id.order_list);
        // item joins name, count and price without spaces, so "红烧肉", "×2" and "58.00" read as one
        // string; row 2 is a free gift priced at 0.00.
        assertEquals("红烧肉×258.00", item(items, 0));
        assertEquals("土鸡蛋一盒(赠品)×10.00", item(items, 2));
        assertEquals("已抵扣优惠券:￥20.00", AppRun.text(detail, R.id.order_service_deduction));
        // The amount paid is what remains after the ￥20.00 coupon deduction.
        assertEquals("实付金额：￥114.00", AppRun.text(detail, R.id.order_order_amount));
        assertEquals("配送地址:北京市海淀区漕溪北路1号", AppRun.text(detail, R.id.order_customer_address));

        detail.findViewById(R.id.orderdetail_aunt).performClick();
        MineDetailBActivity aunt = (MineDetailBActivity) AppRun.startNext(detail);
        JSONObject total = OrderSteps.tech(o.getString("techId")).getJSONObject("commentTotal");
        ListView comments = (ListView) aunt.findViewById(R.id.minedetail_listview);
        AppRun.idleUntil(() -> AppRun.text(aunt, R.id.minedetail_name).length() > 0
                && OrderSteps.rows(comments) == Math.min(10, total.optInt("goodEval")));
        aunt.findViewById(R.id.mine_btn).performClick();
        MineInfoActivity info = (MineInfoActivity) AppRun.startNext(aunt);
        assertEquals(View.GONE, info.findViewById(R.id.mineinfo_buttom).getVisibility()); // no 选择 after ordering

        // Each way of paying is chosen by tapping its row before the pay button.
        detail.findViewById(R.id.rel_deweixin).performClick();
        detail.findViewById(R.id.order_button).performClick();
        Activity weixin = AppRun.startNext(OrderSteps.next(detail));
        assertTrue(weixin instanceof WXPayEntryActivity);
        // The result screen reports the cancelled payment and then leads back to the orders tab.
        assertEquals("用户取消了支付！", ShadowToast.getTextOfLatestToast());
        assertOrdersTab(weixin);

        detail.findViewById(R.id.rel_deyinlian).performClick();
        detail.findViewById(R.id.order_button).performClick();
        android.app.AlertDialog result = PayActivityTest.unionPay(OrderSteps.next(detail));
        assertEquals("用户取消了支付", shadowOf(result).getMessage().toString());
        // Dismissing the result dialog with its negative button leads back to the orders tab.
        result.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertOrdersTab(OrderSteps.next(detail));

        detail.findViewById(R.id.rel_dezhifubao).performClick();
        detail.findViewById(R.id.order_button).performClick();
        // peek, not get, leaves the intent queued so AppRun.startNext can still open it.
        assertEquals("114.00", shadowOf(detail).peekNextStartedActivity().getStringExtra("orderAmount"));
        assertOrdersTab(OrderSteps.next(AppRun.startNext(detail)));
        assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
        // After three cancelled payments the backend still shows the order as TOPAY.
        assertEquals("TOPAY", OrderSteps.orders("").getJSONObject(0).getString("button"));
    }

    @Test
    public void inProgressCallsTheAuntAndConfirmsReceipt() throws Exception {
        OrderSteps.userIn("22");
        JSONObject o = OrderSteps.order("", OrderActivityTest.DISH, "paid");
        OrderDetileActivity detail = detail(1, "确认收货");
        assertEquals("菜品采配中", AppRun.text(detail, R.id.order_type));
        assertEquals("已抵扣优惠券:￥0.00", AppRun.text(detail, R.id.order_service_deduction));
        detail.findViewById(R.id.order_tech_phone).performClick();
        Intent call = OrderSteps.started(detail);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://" + Accounts.postAsUserExpectingSuccess("http://www.service.example/profile/tech", "techid=" + o.getString("techId"))
                .getJSONObject("data").getString("phoneNo"), call.getDataString());

        detail.findViewById(R.id.order_button).performClick();
        // Confirming in the dialog marks the order received and opens the comment screen.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_btnok).performClick();
        Intent comment = OrderSteps.started(detail);
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(o.getString("branchId"), comment.getStringExtra("branchId"));
        assertEquals("TOCOMMENT", OrderSteps.orders("").getJSONObject(0).getString("button"));
    }

    @Test
    public void receivedOpensTheCommentAndDoneSharesIt() throws Exception {
        OrderSteps.userIn("22");
        JSONObject received = OrderSteps.order("", OrderActivityTest.DISH, "paid", "received");
        OrderSteps.order("", OrderActivityTest.DISH, "paid", "received", "commented");
        // Newest first: row 1 is the commented order and row 2 the received one still awaiting a
        // comment.
        OrderDetileActivity toComment = detail(2, "去评价");
        toComment.findViewById(R.id.order_button).performClick();
        Intent comment = OrderSteps.started(toComment);
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(received.getString("branchId"), comment.getStringExtra("branchId"));

        OrderDetileActivity done = detail(1, "分享到朋友圈");
        assertEquals("订单已完成", AppRun.text(done, R.id.order_type));
        done.findViewById(R.id.order_button).performClick();
        // Sharing goes through WXEntryActivity; a dialog then reports the coupon, and the user's
        // coupons gain 分享有礼券 as their second entry.
        assertTrue(AppRun.startNext(done) instanceof WXEntryActivity);
        AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("分享成功，送您一张优惠券", AppRun.text(
                ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.coupon_message));
        assertEquals("分享有礼券", OrderSteps.coupons().getJSONObject(1).getString("couponName"));
    }

    @Test
    public void theAuntsCommentsScrollWhileAnotherRatingLoads() throws Exception {
        OrderSteps.user(); // 王阿姨 and 李阿姨 have two good comments each
        OrderSteps.order("", OrderActivityTest.DISH, "paid");
        OrderDetileActivity detail = detail(1, "确认收货");
        detail.findViewById(R.id.orderdetail_aunt).performClick();
        MineDetailBActivity aunt = (MineDetailBActivity) AppRun.startNext(detail);
        ListView comments = (ListView) aunt.findViewById(R.id.minedetail_listview);
        AppRun.idleUntil(() -> OrderSteps.rows(comments) >= 2);
        // The drag comes while bad ratings load, and the list must end with the bad count itself,
        // which is not capped at ten here.
        aunt.findViewById(R.id.bad_comment).performClick();
        OrderSteps.drag(comments, 1, 300); // before the answer comes
        JSONObject total = OrderSteps.tech(aunt.getIntent().getStringExtra("auntid")).getJSONObject("commentTotal");
        AppRun.idleUntil(() -> OrderSteps.rows(comments) == total.optInt("badEval"));
    }

    /** The orders tab, then row i: the order's detail once its button reads the given text. */
    private static OrderDetileActivity detail(int i, String button) {
        OrderActivity orders = OrderActivityTest.ordersTab();
        ListView list = (ListView) orders.findViewById(R.id.order_listed);
        // Rows load asynchronously, so it waits for at least i of them; the later wait on the
        // button text shows that the detail has loaded.
        AppRun.idleUntil(() -> OrderSteps.rows(list) >= i);
        list.performItemClick(AppRun.row(list, i), i, i);
        OrderDetileActivity detail = (OrderDetileActivity) AppRun.startNext(orders);
        AppRun.idleUntil(() -> AppRun.text(detail, R.id.order_button).equals(button));
        return detail;
    }

    private static String item(ListView items, int i) {
        View row = AppRun.row(items, i);
        return AppRun.text(row, R.id.order_item_name) + AppRun.text(row, R.id.order_item_number)
                + AppRun.text(row, R.id.order_item_price);
    }

    /**
     * statuss is set when a payment path returns to the main screen; clearing it lets the next
     * path be checked from false.
     */
    private static void assertOrdersTab(Activity from) {
        assertEquals("MainActivity", OrderSteps.opened(from));
        assertTrue(MainActivity.statuss);
        MainActivity.statuss = false;
    }
}
