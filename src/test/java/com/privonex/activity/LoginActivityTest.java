/*
 * Robolectric tests of the login screen against the backend. Each starts logged out and registers
 * a fresh phone number through Accounts, then fills the form with AccountSteps.type and clicks.
 * One test enters from the orders tab. It checks that a successful login returns to that tab,
 * fills the shared preferences and registers the push ID on the backend. The other checks the
 * refusal toasts for empty fields and for a wrong password.
 */
package com.privonex.activity;

import static com.privonex.AccountSteps.toastAfter;
import static com.privonex.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import com.privonex.AccountSteps;
import com.privonex.Accounts;
import com.privonex.AppRun;
import com.privonex.R;

import cn.jpush.android.api.JPushInterface;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        AccountSteps.loggedOut();
    }

    @Test
    public void loginFromTheOrdersTabOpensIt() throws Exception {
        String phone = Accounts.register();
        MainActivity main = AppRun.startMain();
        main.findViewById(R.id.buttom_order).performClick();
        LoginActivity login = (LoginActivity) AppRun.startNext(main);
        // Opened from the orders tab, login carries the "type" extra "1"; the second test starts
        // it directly with "2" instead.
        assertEquals("1", login.getIntent().getStringExtra("type"));
        type(login, R.id.login_name, phone);
        type(login, R.id.login_password, Accounts.PASSWORD);
        login.findViewById(R.id.login_btnlogin).performClick();
        // The activity finishes only once the backend has answered, so the test idles until then
        // rather than asserting at once.
        AppRun.idleUntil(login::isFinishing);

        assertEquals(MainActivity.TAB_ORDER, MainActivity.tabHost.getCurrentTabTag());
        SharedPreferences sp = Accounts.prefs();
        assertTrue(sp.getBoolean("isLogin", false));
        assertEquals("u" + phone, sp.getString("webName", null));
        // The default nickname keeps the phone number from index 7 on, so an 11-digit number
        // contributes its last four digits.
        assertEquals("用户" + phone.substring(7), sp.getString("nickName", null));
        assertTrue(sp.getString("iconPath", "").startsWith("http"));
        assertEquals(32, sp.getString("token", "").length());
        String sId = JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication());
        // The push registration is checked in the backend log, where the phone number must be
        // paired with the registration ID JPush holds for this application.
        assertTrue(Files.readAllLines(Paths.get("target/backend.log"))
                .contains("[push] " + phone + " receives pushes as " + sId));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        String phone = Accounts.register();
        LoginActivity login = AppRun.start(LoginActivity.class, new Intent().putExtra("type", "2"));
        // The first click comes with both fields still empty.
        assertEquals("用户名或密码为空,请输入", toastAfter(login, R.id.login_btnlogin));
        type(login, R.id.login_name, phone);
        type(login, R.id.login_password, "wrong-password");
        assertEquals("手机号或密码错误", toastAfter(login, R.id.login_btnlogin));
        // A refused login leaves the screen open and isLogin unset.
        assertFalse(login.isFinishing());
        assertFalse(Accounts.prefs().getBoolean("isLogin", false));
    }
}
