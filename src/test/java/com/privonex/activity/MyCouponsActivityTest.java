/*
 * Follows a new user's coupons screen, opened from the my tab, through its available and history
 * tabs. The user starts with one usable registration coupon and an empty history. The test then
 * spends a share coupon on an order and expires the registration coupon through the backend. After
 * that the available tab is empty and history lists both coupons, each with its own background.
 * Back sets the coupon flag and starts the main screen.
 */
package com.privonex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privonex.Accounts;
import com.privonex.AppRun;
import com.privonex.CommentSteps;
import com.privonex.R;

import java.time.LocalDate;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyCouponsActivityTest {

    @Before
    public void setUp() {
        AppRun.waitForBackend();
        // Both flags are static, so each test starts them false; tearDown clears coupon again
        // because the back button sets it.
        MyCouponsActivity.coupon = false;
        MainActivity.statuss = false;
    }

    @After
    public void tearDown() {
        MyCouponsActivity.coupon = false;
    }

    @Test
    public void usableCouponsThenUsedAndExpiredOnesEachInItsStyle() throws Exception {
        Accounts.loggedIn();
        MainActivity main = AppRun.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.buttom_my).performClick();
        Activity mine = AppRun.currentTab(main);
        mine.findViewById(R.id.info_mysale).performClick();
        MyCouponsActivity coupons = (MyCouponsActivity) AppRun.startNext(mine);
        ListView list = (ListView) coupons.findViewById(R.id.mycoupons_listview);
        // A new user holds exactly one coupon, so the list settles at one row.
        AppRun.idleUntil(() -> list.getChildCount() == 1);
        assertTrue(AppRun.texts(list.getChildAt(0)).contains("新人优惠券"));
        assertEquals(R.drawable.coupon_available, CommentActivityTest.bg(list.getChildAt(0).findViewById(R.id.coupon_bg)));

        // The history tab of a new user: nothing used or expired yet, so the server's message.
        tab(coupons, R.id.mc_btn_ysy);
        // 51, 204, 204 is the same colour as the 0x33, 0xCC, 0xCC that marks a selected tab on the
        // collection screen.
        assertEquals(R.drawable.bg_byn_baise, CommentActivityTest.bg(coupons.findViewById(R.id.mc_btn_ysy)));
        assertEquals(Color.rgb(51, 204, 204), ((TextView) coupons.findViewById(R.id.mc_tv_ysy)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) coupons.findViewById(R.id.mc_tv_wsy)).getCurrentTextColor());
        waitForMessage();
        assertEquals("暂无优惠券", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.getVisibility());

        // A share coupon spent on an order, the registration coupon past its last day.
        String paid = CommentSteps.order("7", "");
        Accounts.postAsUserExpectingSuccess(CommentSteps.SHOP + "/user/order/paid/WEIXIN/" + paid, "");
        Accounts.postAsUserExpectingSuccess(CommentSteps.SHOP + "/user/share/order", "channel=WEIXIN&orderId=" + paid);
        // After the share the user holds two coupons: index 0 is the registration coupon and index
        // 1 the share coupon, which the next line spends on a second order.
        JSONArray held = Accounts.postAsUserExpectingSuccess(CommentSteps.SHOP + "/user/coupon/query", "isFailure=false")
                .getJSONArray("data");
        CommentSteps.order("7", held.getJSONObject(1).getString("userCouponId"));
        // The admin call moves the registration coupon's end date to yesterday, written as
        // yyyy-MM-dd by LocalDate, so it counts as expired.
        Accounts.postAsUserExpectingSuccess(CommentSteps.SHOP + "/admin/coupon",
                "userCouponId=" + held.getJSONObject(0).getString("userCouponId") + "&endDate=" + LocalDate.now().minusDays(1));

        tab(coupons, R.id.mc_btn_wsy);
        waitForMessage();
        assertEquals("暂无优惠券", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.getVisibility());

        // History now lists the expired coupon first with coupon_unvalied and the used share
        // coupon second with coupon_used.
        tab(coupons, R.id.mc_btn_ysy);
        AppRun.idleUntil(() -> list.getChildCount() == 2);
        assertTrue(AppRun.texts(list.getChildAt(0)).contains("新人优惠券"));
        assertEquals(R.drawable.coupon_unvalied, CommentActivityTest.bg(list.getChildAt(0).findViewById(R.id.coupon_bg)));
        assertTrue(AppRun.texts(list.getChildAt(1)).contains("分享有礼券"));
        assertEquals(R.drawable.coupon_used, CommentActivityTest.bg(list.getChildAt(1).findViewById(R.id.coupon_bg)));

        coupons.findViewById(R.id.mycoupons_btn_back).performClick();
        assertTrue(coupons.isFinishing());
        // Back both sets the static coupon flag and starts MainActivity.
        assertTrue(MyCouponsActivity.coupon);
        assertEquals(MainActivity.class, AppRun.startNext(coupons).getClass());
    }

    /**
     * Toasts are reset before the tap so waitForMessage sees only the answer to this tab.
     */
    private static void tab(MyCouponsActivity coupons, int id) {
        ShadowToast.reset();
        coupons.findViewById(id).performClick();
    }

    /**
     * Waits for any toast at all; the caller then checks its text.
     */
    private static void waitForMessage() {
        AppRun.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }
}
