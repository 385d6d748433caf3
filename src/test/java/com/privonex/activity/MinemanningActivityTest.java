/*
 * Tests the list of aunts for the user's address and slot, with the user set up through OrderSteps
 * before the list opens. The first test checks each row against the backend's tech record and
 * tries the row's click and choose actions. The second books the first aunt from outside the
 * screen, then checks that a refresh shows her full and that paging ends. The third checks the
 * empty state when no aunt serves the district.
 */
package com.privonex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.privonex.Accounts;
import com.privonex.AppRun;
import com.privonex.OrderSteps;
import com.privonex.R;
import com.privonex.ShopSteps;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MinemanningActivityTest {

    @Before
    public void setUp() {
        AppRun.waitForBackend();
    }

    @Test
    public void listsTheAuntsOfTheAddressAndSlot() throws Exception {
        OrderSteps.user("G:101:2");
        MinemanningActivity aunts = OrderSteps.aunts();
        ListView list = (ListView) aunts.findViewById(R.id.mm_listview);
        // With this setup the list shows two rows, and the first is the aunt with tech id 5.
        assertEquals(2, OrderSteps.rows(list));
        View first = AppRun.row(list, 1);
        JSONObject tech = OrderSteps.tech("5").getJSONObject("tech");
        assertEquals("王阿姨", AppRun.text(first, R.id.names));
        // shadowOf gives the resource the level badge's background was created from, which must be
        // drawable a_3.
        assertEquals(R.drawable.a_3, shadowOf(first.findViewById(R.id.levels).getBackground()).getCreatedFromResId());
        // The score string gets ".0" appended, so a skill score of "4" reads "4.0".
        assertEquals(tech.getString("skillScore") + ".0", AppRun.text(first, R.id.freash_level));
        assertEquals("完成订单:" + tech.getString("successOrder"), AppRun.text(first, R.id.total));
        assertEquals("李阿姨", AppRun.text(AppRun.row(list, 2), R.id.names));

        list.performItemClick(first, 1, 1);
        Intent detail = OrderSteps.started(aunts);
        assertEquals(MineDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5", detail.getStringExtra("auntid"));
        // Choose on a row goes straight to payment, without passing through the detail screen.
        first.findViewById(R.id.choose).performClick();
        assertEquals("PayActivity", OrderSteps.opened(aunts));
    }

    @Test
    public void bookedAuntIsFullAfterRefreshAndLoadMoreEnds() {
        OrderSteps.user("G:101:2");
        MinemanningActivity aunts = OrderSteps.aunts();
        ListView list = (ListView) aunts.findViewById(R.id.mm_listview);
        // meanwhile 王阿姨 is booked for this slot
        ShopSteps.addToCart("G", "103", 1);
        // Books aunt 5 with the address id and slot key that DistributionActivity keeps in static
        // fields; spaces in the key become "+" for the form body.
        Accounts.postAsUserExpectingSuccess("http://api.shop.example/user/order/vegetable/add", "techId=5&client=UA&addrId="
                + DistributionActivity.addrId + "&sendTime=" + DistributionActivity.key.replace(" ", "+"));
        aunts.onRefresh();
        // Posted on the main looper with a one-second delay, so the drag lands while the refresh
        // is still loading.
        new Handler(Looper.getMainLooper()).postDelayed(() -> OrderSteps.drag(list, 2, 0), 1000); // a tap before the answer
        OrderSteps.later(1);
        // The refresh counts as done once the first aunt's isCheck is false; her row then reads
        // full and its choose button is disabled.
        AppRun.idleUntil(() -> !MinemanningActivity.list.isEmpty() && !MinemanningActivity.list.get(0).isCheck());
        View full = AppRun.row(list, 1).findViewById(R.id.choose);
        assertEquals("订单已满", ((android.widget.TextView) full).getText().toString());
        assertFalse(full.isEnabled());
        // The second aunt still has room, so her button stays enabled.
        assertTrue(AppRun.row(list, 2).findViewById(R.id.choose).isEnabled());
        OrderSteps.more(list);
        assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noAuntNearbyShowsTheServersMessage() {
        OrderSteps.userIn("15", "G:101:2"); // 闵行区: no aunt serves it
        MinemanningActivity aunts = OrderSteps.aunts();
        // With no aunt, the empty view shows in place of the full one and carries the server's
        // message.
        assertEquals(View.VISIBLE, aunts.findViewById(R.id.mine_empty).getVisibility());
        assertEquals(View.GONE, aunts.findViewById(R.id.mine_full).getVisibility());
        assertEquals("附近暂无可服务的大妈", AppRun.text(aunts, R.id.txt_txt));
    }
}
