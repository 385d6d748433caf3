/*
 * Tests the orders tab for a logged-in user whose orders are placed through OrderSteps in chosen
 * states. The first test places six orders and checks the newest row, paging by five and refresh.
 * It also checks each state button's count, a stale answer arriving after a newer tap, and that a
 * row opens the order detail. The second confirms receipt from a row and lands on the comment
 * screen. ordersTab is also used by OrderDetileActivityTest.
 */
package com.privonex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.privonex.AppRun;
import com.privonex.OrderSteps;
import com.privonex.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

    /**
     * One dish spec in OrderSteps' format, also used by the other order tests.
     */
    static final String[] DISH = {"G:103:1"};

    @Before
    public void setUp() {
        AppRun.freshStart();
    }

    @Test
    public void listsTheOrdersOfEachStateAndPagesThem() throws Exception {
        OrderSteps.userIn("22");
        // In creation order: unpaid, paid, received, commented, then two more unpaid, so three
        // orders are unpaid in all.
        OrderSteps.order("", DISH);
        OrderSteps.order("", DISH, "paid");
        OrderSteps.order("", DISH, "paid", "received");
        OrderSteps.order("", DISH, "paid", "received", "commented");
        OrderSteps.order("", DISH);
        JSONObject newest = OrderSteps.order("", DISH);
        OrderActivity orders = ordersTab();
        ListView list = (ListView) orders.findViewById(R.id.order_listed);
        // Newest first and five to a page, so the six orders fill one page plus one row.
        AppRun.idleUntil(() -> OrderSteps.rows(list) == 5);
        View row = AppRun.row(list, 1);
        assertEquals("待付款", AppRun.text(row, R.id.order_item_fk));
        assertEquals("去支付", AppRun.text(row, R.id.order_item_zt));
        assertEquals("配送时间:" + newest.getString("serverDate") + "  " + newest.getString("serverTime"),
                AppRun.text(row, R.id.order_item_sj));
        assertEquals("番茄炒蛋×1", AppRun.text(row, R.id.order_item_cp));
        assertEquals("￥17.00", AppRun.text(row, R.id.order_price));
        assertEquals(View.GONE, AppRun.row(list, 3).findViewById(R.id.order_item_zt).getVisibility()); // commented

        // The second page adds the sixth order; asking once more raises the last-page toast.
        OrderSteps.more(list);
        AppRun.idleUntil(() -> OrderSteps.rows(list) == 6);
        OrderSteps.more(list);
        assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
        // A refresh returns the list to its first page of five.
        orders.onRefresh();
        OrderSteps.later(1);
        AppRun.idleUntil(() -> OrderSteps.rows(list) == 5);

        // Three unpaid orders, then the single paid one that has not been received.
        tab(orders, R.id.order_dfk, 3);
        tab(orders, R.id.order_cpz, 1);
        assertEquals("确认收货", AppRun.text(AppRun.row(list, 1), R.id.order_item_zt));
        // A state tapped before the last one's orders came lists its own orders alone.
        orders.findViewById(R.id.order_dfk).performClick();
        // The paid state is tapped right after the unpaid one; after a second's wait for the
        // unpaid answer, the list must still hold only the paid order.
        tab(orders, R.id.order_cpz, 1);
        AppRun.sleep(1000);
        OrderSteps.later(1);
        assertEquals(1, OrderSteps.rows(list));
        // Received and commented orders share this state, so it lists two, with the received one
        // second showing its comment button.
        tab(orders, R.id.order_ywc, 2);
        assertEquals("去评价", AppRun.text(AppRun.row(list, 2), R.id.order_item_zt));
        tab(orders, R.id.order_qbzt, 5);
        // Row 1 is the newest order, so the detail must start with its branchId.
        list.performItemClick(AppRun.row(list, 1), 1, 1);
        Intent detail = OrderSteps.started(orders);
        assertEquals(OrderDetileActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(newest.getString("branchId"), detail.getStringExtra("branchId"));
    }

    @Test
    public void confirmingReceiptOnARowOpensTheComment() throws Exception {
        OrderSteps.userIn("22");
        JSONObject order = OrderSteps.order("", DISH, "paid");
        OrderActivity orders = ordersTab();
        ListView list = (ListView) orders.findViewById(R.id.order_listed);
        AppRun.idleUntil(() -> OrderSteps.rows(list) == 1);
        AppRun.row(list, 1).findViewById(R.id.order_item_zt).performClick();
        AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_btnok).performClick();
        Intent comment = OrderSteps.started(orders);
        assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(order.getString("branchId"), comment.getStringExtra("branchId"));
        assertEquals(order.getString("techLevel"), comment.getStringExtra("techLevel"));
        // After confirmation the backend reports the order's button as TOCOMMENT.
        assertEquals("TOCOMMENT", OrderSteps.orders("").getJSONObject(0).getString("button"));
    }

    /** The app's start, then the orders tab. */
    static OrderActivity ordersTab() {
        MainActivity main = AppRun.startMain();
        main.findViewById(R.id.buttom_order).performClick();
        return (OrderActivity) AppRun.currentTab(main);
    }

    /** A state button: it lists that many orders. */
    private static void tab(OrderActivity orders, int button, int count) {
        ListView list = (ListView) orders.findViewById(R.id.order_listed);
        orders.findViewById(button).performClick();
        // Waits until the list holds exactly the given count, since the orders arrive
        // asynchronously.
        AppRun.idleUntil(() -> OrderSteps.rows(list) == count);
    }
}
