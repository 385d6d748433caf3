/*
 * Checks that tapping the orders tab while logged out starts the login screen with "type" "1". It
 * then checks that the tab host still holds three tabs once the main screen comes back to the
 * front.
 */
package com.privonex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.privonex.AppRun;
import com.privonex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void ordersTabLoggedOutOpensLogin() {
        AppRun.waitForBackend();
        // Built with an ActivityController rather than AppRun so the test can drive the lifecycle
        // by hand afterwards.
        ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        MainActivity main = run.get();
        main.findViewById(R.id.buttom_order).performClick();
        Intent next = shadowOf((android.app.Activity) main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("type"));
        run.pause().stop().restart().resume(); // back from the login screen
        // Coming back to the front must neither add nor drop tabs.
        assertEquals(3, main.getTabHost().getTabWidget().getTabCount());
    }
}
