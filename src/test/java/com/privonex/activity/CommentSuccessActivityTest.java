/*
 * Checks the screen shown after a comment is sent, and its share reward. The test posts a comment
 * through CommentActivityTest's helpers and starts the success screen. It then shares twice
 * through share, which taps the share button, follows into WXEntryActivity and waits for the
 * reward dialog. The first share grants a coupon and leads to the coupon list; the second reports
 * the coupon as already taken and returns to MainActivity, setting its static statuss flag.
 */
package com.privonex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privonex.Accounts;
import com.privonex.AppRun;
import com.privonex.CommentSteps;
import com.privonex.R;
import com.privonex.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentSuccessActivityTest {

    @Before
    public void setUp() {
        AppRun.waitForBackend();
        // statuss is static and outlives a test, and the test checks that it turns true, so it is
        // cleared both before and after.
        MainActivity.statuss = false;
    }

    @After
    public void tearDown() {
        MainActivity.statuss = false;
    }

    @Test
    public void showsTheCommentedOrderAndItsFirstShareGivesACoupon() throws Exception {
        Accounts.loggedIn();
        String branchId = CommentSteps.commentable("9");
        // Level "1" gives the a_1 badge checked below.
        CommentActivity comment = CommentActivityTest.open(branchId, "1");
        CommentActivityTest.type((EditText) comment.findViewById(R.id.comment_comment), "很满意");
        comment.findViewById(R.id.comment_button).performClick();
        AppRun.idleUntil(comment::isFinishing);

        CommentSuccessActivity success = (CommentSuccessActivity) AppRun.startNext(comment);
        assertTrue(AppRun.texts(success.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                "订单号：" + branchId, "赵阿姨", "红烧肉×1", "￥34.00", "分享")));
        assertEquals(R.drawable.a_1, CommentActivityTest.bg(success.findViewById(R.id.com_dj)));
        ImageView banner = (ImageView) success.findViewById(R.id.com_img);
        // The banner loads asynchronously; the wait ends once a bitmap is set on it.
        AppRun.idleUntil(() -> banner.getDrawable() instanceof BitmapDrawable);

        AlertDialog first = share(success);
        assertEquals("分享成功，送您一张优惠券", message(first, R.id.coupon_message));
        // The coupon is confirmed through the server's coupon query, not only by the dialog text.
        assertTrue(Accounts.postAsUser(CommentSteps.SHOP + "/user/coupon/query", "isFailure=false").toString().contains("分享有礼券"));
        first.getWindow().findViewById(R.id.look_btnok).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyCouponsActivity.class.getName(), next.getComponent().getClassName());

        AlertDialog second = share(success);
        assertEquals("分享成功！该评价已领取过优惠券", message(second, R.id.known_message));
        second.getWindow().findViewById(R.id.known).performClick();
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(MainActivity.statuss);
    }

    /** Taps 分享: WeChat (the stand-in) answers the share through WXEntryActivity, which asks for the reward. */
    private static AlertDialog share(CommentSuccessActivity success) {
        // Clearing the recorded dialogs makes the wait below end only on a dialog shown after this
        // tap.
        ShadowAlertDialog.reset();
        success.findViewById(R.id.success_submit).performClick();
        assertEquals("分享", ShadowToast.getTextOfLatestToast());
        Activity entry = AppRun.startNext(success);
        assertEquals(WXEntryActivity.class, entry.getClass());
        AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog, int id) {
        // The dialogs use their own layouts, so the message is read from the given view id in the
        // dialog window.
        return ((TextView) dialog.getWindow().findViewById(id)).getText().toString();
    }
}
