package com.privonex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.privonex.AppRun;
import com.privonex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void ordersTabLoggedOutOpensLogin() {
        AppRun.waitForBackend();
        MainActivity main = AppRun.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.buttom_order).performClick();
        Intent next = shadowOf((android.app.Activity) main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("type"));
    }
}
