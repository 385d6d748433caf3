/*
 * Robolectric tests of the push receiver. A custom message is broadcast as the push service would
 * send it, and each test checks which screen shows it in a dialog. The type in the extras picks
 * the screen: 1 the main screen, 2 MyCouponsActivity, 3 VegetablesActivity, 4
 * RegulardinnerActivity; with no type, messageType stays 0 and nothing is shown. setUp clears the
 * static message state before each test. push runs the main looper so the receiver has stored the
 * message before the test goes on, and shown closes and forgets each dialog so the next check sees
 * only a new one.
 */
package com.privonex.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.privonex.Accounts;
import com.privonex.AppRun;
import com.privonex.R;
import com.privonex.activity.MainActivity;
import com.privonex.activity.MyCouponsActivity;
import com.privonex.activity.RegulardinnerActivity;
import com.privonex.activity.VegetablesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    @Before
    public void setUp() {
        AppRun.waitForBackend();
        MyReceiver.message = "";
        MyReceiver.messageType = 0;
        MainActivity.statuss = false;
        MyCouponsActivity.coupon = false;
        ShadowAlertDialog.reset();
    }

    /** The push service hands the app a custom message: its text, and extras naming the screen. */
    private static void push(String text, String extras) {
        Context app = RuntimeEnvironment.getApplication();
        // The message text and the JSON extras travel under the push library's own extra keys, and
        // the category is the app's package name.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, text).putExtra(JPushInterface.EXTRA_EXTRA, extras));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The push dialog that the screen showed on starting, closed with its button; null when it showed none. */
    private static String shown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that is already dismissed counts as none, so a test can tell that a second
        // start showed nothing.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        String text = ((TextView) dialog.getWindow().findViewById(R.id.known_message)).getText().toString();
        dialog.getWindow().findViewById(R.id.known).performClick();
        assertTrue(!dialog.isShowing());
        // Cleared so that the next call cannot return this same dialog again.
        ShadowAlertDialog.reset();
        return text;
    }

    @Test
    public void messageForTheMainScreenShowsThereOnce() {
        push("今晚菜价八折", "{\"type\":\"1\"}");
        assertEquals("今晚菜价八折", MyReceiver.message);
        assertEquals(1, MyReceiver.messageType);
        AppRun.startMain();
        assertEquals("今晚菜价八折", shown());
        // A second start of the main screen shows no dialog, because the message is shown only
        // once.
        AppRun.startMain();
        assertNull(shown());

        // Extras without a type set messageType to 0, and the main screen then shows no dialog.
        push("没有指明界面的消息", "{}");
        assertEquals(0, MyReceiver.messageType);
        AppRun.startMain();
        assertNull(shown());
    }

    @Test
    public void messagesForTheDishesSetMealsAndCouponsScreensShowThere() {
        Accounts.loggedIn();
        push("新菜上架", "{\"type\":\"3\"}");
        MainActivity main = AppRun.startMain();
        // A type 3 message is not shown on the main screen. It appears on VegetablesActivity,
        // opened from lin_1.
        assertNull(shown());
        Activity home = AppRun.currentTab(main);
        home.findViewById(R.id.lin_1).performClick();
        assertEquals(VegetablesActivity.class, AppRun.startNext(home).getClass());
        assertEquals("新菜上架", shown());

        push("套餐上新", "{\"type\":\"4\"}");
        // The same home tab activity is used again, and lin_0 opens RegulardinnerActivity, where
        // the type 4 message shows.
        home.findViewById(R.id.lin_0).performClick();
        assertEquals(RegulardinnerActivity.class, AppRun.startNext(home).getClass());
        assertEquals("套餐上新", shown());

        push("优惠券已到账", "{\"type\":\"2\"}");
        // After switching tabs with buttom_my, info_mysale opens MyCouponsActivity, where the type
        // 2 message shows.
        main.findViewById(R.id.buttom_my).performClick();
        Activity mine = AppRun.currentTab(main);
        mine.findViewById(R.id.info_mysale).performClick();
        assertEquals(MyCouponsActivity.class, AppRun.startNext(mine).getClass());
        assertEquals("优惠券已到账", shown());
    }
}
