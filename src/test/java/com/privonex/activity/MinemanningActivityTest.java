package com.privonex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
        assertEquals("附近的大妈", OrderSteps.text(aunts, R.id.ym_top_title));
        ListView list = (ListView) aunts.findViewById(R.id.mm_listview);
        assertEquals(2, MinemanningActivity.list.size());
        View first = OrderSteps.row(list, 1);
        assertEquals("王阿姨", OrderSteps.text(first, R.id.names));
        assertEquals(R.drawable.a_3, shadowOf(first.findViewById(R.id.levels).getBackground()).getCreatedFromResId());
        JSONObject tech = OrderSteps.tech("5");
        assertEquals(tech.getString("skillScore") + ".0", OrderSteps.text(first, R.id.freash_level));
        assertEquals(tech.getString("communicationScore") + ".0", OrderSteps.text(first, R.id.component_level));
        assertEquals(tech.getString("punctualityScore") + ".0", OrderSteps.text(first, R.id.keeping_level));
        assertEquals("完成订单:" + tech.getString("successOrder"), OrderSteps.text(first, R.id.total));
        assertEquals("李阿姨", OrderSteps.text(OrderSteps.row(list, 2), R.id.names));

        list.performItemClick(first, 1, 1);
        Intent detail = shadowOf(aunts).getNextStartedActivity();
        assertEquals(MineDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5", detail.getStringExtra("auntid"));

        OrderSteps.row(list, 1).findViewById(R.id.choose).performClick();
        assertEquals(PayActivity.class.getName(), shadowOf(OrderSteps.next(aunts)).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bookedAuntIsFullAfterRefreshAndLoadMoreEnds() {
        OrderSteps.user("G:101:2");
        MinemanningActivity aunts = OrderSteps.aunts();
        ListView list = (ListView) aunts.findViewById(R.id.mm_listview);
        assertEquals("选择", OrderSteps.text(OrderSteps.row(list, 1), R.id.choose));
        // the same user books 王阿姨 for this slot meanwhile
        OrderSteps.api("http://www.shop.example/user/cart/vegetable/add/G", "rsId=103&quantity=1");
        OrderSteps.api("http://api.shop.example/user/order/vegetable/add", "techId=5&userCouponId=&client=UA&addrId="
                + DistributionActivity.addrId + "&sendTime=" + DistributionActivity.key.replace(" ", "+"));

        aunts.onRefresh();
        OrderSteps.later(1);
        assertTrue(AppRun.idleUntil(() -> !MinemanningActivity.list.isEmpty() && !MinemanningActivity.list.get(0).isCheck()));
        View full = OrderSteps.row(list, 1);
        assertEquals("订单已满", OrderSteps.text(full, R.id.choose));
        assertFalse(full.findViewById(R.id.choose).isEnabled());
        assertTrue(OrderSteps.row(list, 2).findViewById(R.id.choose).isEnabled());

        View footer = OrderSteps.row(list, list.getAdapter().getCount() - 1);
        footer.findViewById(R.id.xlistview_footer_content).performClick();
        OrderSteps.later(1);
        assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noAuntNearbyShowsTheServersMessage() {
        OrderSteps.userIn("15", "G:101:2"); // 闵行区: no aunt serves it
        MinemanningActivity aunts = OrderSteps.aunts();
        assertEquals(View.VISIBLE, aunts.findViewById(R.id.mine_empty).getVisibility());
        assertEquals(View.GONE, aunts.findViewById(R.id.mine_full).getVisibility());
        assertEquals("附近暂无可服务的大妈", OrderSteps.text(aunts, R.id.txt_txt));
    }
}
