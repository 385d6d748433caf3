/*
 * Tests the password reset screen with the user logged out. The first test registers an account,
 * reaches the reset screen from the login screen and resets with the server's SMS code. It then
 * checks the login screen that follows and the server's answer for both the old and the new
 * password. The second test checks the screen's field rules by the toasts they raise.
 */
package com.privonex.activity;

import static com.privonex.AccountSteps.serverLogin;
import static com.privonex.AccountSteps.toastAfter;
import static com.privonex.AccountSteps.type;
import static com.privonex.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.privonex.AccountSteps;
import com.privonex.Accounts;
import com.privonex.AppRun;
import com.privonex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindPwdActivityTest {

    @Before
    public void setUp() {
        AccountSteps.loggedOut();
    }

    @Test
    public void newPasswordReplacesTheOld() throws Exception {
        String phone = Accounts.register();
        MainActivity main = AppRun.startMain();
        // Logged out, the "my" tab opens the login screen.
        main.findViewById(R.id.buttom_my).performClick();
        LoginActivity login = (LoginActivity) AppRun.startNext(main);
        login.findViewById(R.id.find_pwd).performClick();
        FindPwdActivity find = (FindPwdActivity) AppRun.startNext(login);

        type(find, R.id.findpwd_phone, phone);
        assertEquals("验证码已发送", toastAfter(find, R.id.findpwd_btn_getyzm));
        // The verification code is fetched from the server for that phone.
        type(find, R.id.findpwd_yzm, Accounts.smsCode(phone));
        type(find, R.id.findpwd_newpwd, "renewed99");
        type(find, R.id.findpwd_newpwdtwo, "renewed99");
        assertEquals("密码已重置，请登录", toastAfter(find, R.id.findpwd_ok));
        LoginActivity again = (LoginActivity) AppRun.startNext(find);
        // The login screen comes back with the phone filled in and the password empty.
        assertEquals(phone, text(again, R.id.login_name));
        assertEquals("", text(again, R.id.login_password));
        // Only the new password logs in; the old one is refused.
        assertTrue(serverLogin(phone, "renewed99").getBoolean("success"));
        assertFalse(serverLogin(phone, Accounts.PASSWORD).getBoolean("success"));
    }

    @Test
    public void screenChecksItsFields() {
        FindPwdActivity find = AppRun.start(FindPwdActivity.class, new Intent());
        // A six-digit phone is rejected before any code is sent.
        type(find, R.id.findpwd_phone, "139123");
        assertEquals("您输入的手机号码不正确,请重新输入", toastAfter(find, R.id.findpwd_btn_getyzm));
        // Submitting with the remaining fields empty gives the incomplete-information toast.
        assertEquals("信息不完整,请再次输入", toastAfter(find, R.id.findpwd_ok));
        // Each row breaks one rule: passwords that differ, a 5-character password, and a 10-digit
        // phone.
        String[][] wrong = {{"13900000000", "secret123", "secret124"}, {"13900000000", "abc12", "abc12"},
                {"1390000000", "secret123", "secret123"}};
        for (String[] w : wrong) {
            type(find, R.id.findpwd_phone, w[0]);
            type(find, R.id.findpwd_yzm, "123456");
            type(find, R.id.findpwd_newpwd, w[1]);
            type(find, R.id.findpwd_newpwdtwo, w[2]);
            assertEquals("输入格式不正确,请重新输入", toastAfter(find, R.id.findpwd_ok));
        }
    }
}
