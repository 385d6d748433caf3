/*
 * Checks the app's answer when the same account logs in somewhere else. A user is logged in and
 * the app started; then the same phone logs in straight at the server, and a tap on the orders tab
 * must lead to the 请重新登陆 toast and then to AlertDialogActivity. Its button opens LoginActivity
 * with type "6", and logging in there must finish the login screen, return to the home tab and
 * keep the server's webName.
 */
package com.privonex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privonex.AccountSteps;
import com.privonex.Accounts;
import com.privonex.AppRun;
import com.privonex.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogActivityTest {

    @Before
    public void setUp() {
        AccountSteps.loggedOut();
    }

    @Test
    public void sessionEndedElsewhereAsksToLogInAgain() throws Exception {
        String phone = Accounts.loggedIn();
        MainActivity main = AppRun.startMain();
        // This second login, made beside the app and not through it, is what the orders tab's next
        // request must meet as a session ended elsewhere.
        JSONObject elsewhere = AccountSteps.serverLogin(phone, Accounts.PASSWORD);
        assertTrue(elsewhere.getBoolean("success"));

        main.findViewById(R.id.buttom_order).performClick();
        assertEquals(MainActivity.TAB_ORDER, MainActivity.tabHost.getCurrentTabTag());
        // The tab's answer arrives through loopj on the main looper, so the looper runs until the
        // toast shows, for at most 20 s.
        AppRun.idleUntil(() -> "请重新登陆".equals(ShadowToast.getTextOfLatestToast()));
        AlertDialogActivity notice = (AlertDialogActivity) AppRun.startNext(AppRun.currentTab(main));
        assertEquals("同一账号已在其他设备登陆", AppRun.text(notice, R.id.known_message));
        notice.findViewById(R.id.known).performClick();
        LoginActivity login = (LoginActivity) AppRun.startNext(notice);
        assertEquals("6", login.getIntent().getStringExtra("type"));

        AccountSteps.type(login, R.id.login_name, phone);
        AccountSteps.type(login, R.id.login_password, Accounts.PASSWORD);
        login.findViewById(R.id.login_btnlogin).performClick();
        AppRun.idleUntil(login::isFinishing);
        assertEquals(MainActivity.TAB_HOME, MainActivity.tabHost.getCurrentTabTag());
        // The stored webName must equal the one from the second login, so the new login must have
        // saved it.
        assertEquals(elsewhere.getJSONObject("data").getString("webName"), Accounts.prefs().getString("webName", null));
    }
}
