/*
 * Tests of the back key on the main screen and its tabs, each starting logged out. On the home tab
 * one back ends the main activity, the current tab and any other started screen at once. On the
 * orders and my tabs the first back only shows a toast, and the second ends both the tab and its
 * host.
 */
package com.privonex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.privonex.AccountSteps;
import com.privonex.Accounts;
import com.privonex.AppRun;
import com.privonex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityBackKeyTest {
    /**
     * One shared key-down event for back, handed to onKeyDown directly rather than dispatched
     * through the window.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    @Before
    public void setUp() {
        AccountSteps.loggedOut();
    }

    @Test
    public void backOnTheMainScreenEndsEveryScreen() {
        MainActivity main = AppRun.startMain();
        Activity home = AppRun.currentTab(main);
        // An unrelated screen, started only so the test can see that back on the main screen
        // finishes it too.
        Activity register = AppRun.start(RegisterActivity.class, new Intent());
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertTrue(main.isFinishing());
        assertTrue(home.isFinishing());
        assertTrue(register.isFinishing());
    }

    @Test
    public void ordersAndMyTabsEndOnTheSecondBack() {
        // Logged in, so the orders and my tabs show their own screens instead of starting login.
        Accounts.loggedIn();
        for (int tab : new int[] {R.id.buttom_order, R.id.buttom_my}) {
            MainActivity main = AppRun.startMain();
            main.findViewById(tab).performClick();
            Activity shown = AppRun.currentTab(main);
            // Reset so the latest toast is the one this back press raised, not one left from the
            // previous loop pass.
            ShadowToast.reset();
            assertTrue(shown.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());
            // The second press, on the same tab activity, must end both it and its host.
            shown.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
            assertTrue(main.isFinishing());
            assertTrue(shown.isFinishing());
        }
    }
}
