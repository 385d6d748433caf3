/*
 * Exercises sign-up: from the login screen with an SMS code, and the inputs the register screen
 * refuses. type fills a field and toastAfter clicks a button and returns the toast it raised, so
 * each refusal is checked through its toast. Success is checked on the server by logging in with
 * the new phone and password. The agreement page is fetched over the network to check its title.
 */
package com.privonex.activity;

import static com.privonex.AccountSteps.toastAfter;
import static com.privonex.AccountSteps.type;
import static com.privonex.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.privonex.AccountSteps;
import com.privonex.Accounts;
import com.privonex.AppRun;
import com.privonex.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Before
    public void setUp() {
        // Starts logged out so that the 我的 tab opens the login screen.
        AccountSteps.loggedOut();
    }

    @Test
    public void registerFromTheLoginScreen() throws Exception {
        MainActivity main = AppRun.startMain();
        main.findViewById(R.id.buttom_my).performClick();
        LoginActivity login = (LoginActivity) AppRun.startNext(main);
        login.findViewById(R.id.ym_top_fuwu).performClick();
        RegisterActivity reg = (RegisterActivity) AppRun.startNext(login);

        String phone = Accounts.newPhone();
        type(reg, R.id.register_number, phone);
        assertEquals("验证码已发送", toastAfter(reg, R.id.register_btn_getyzm));
        // After sending, the button shows a countdown like "已发送59秒"; its text is passed as the
        // failure message so a mismatch shows what was shown.
        assertTrue(text(reg, R.id.register_btn_getyzm), text(reg, R.id.register_btn_getyzm).matches("已发送\\d+秒"));
        type(reg, R.id.register_yzm, Accounts.smsCode(phone));
        type(reg, R.id.register_paw, Accounts.PASSWORD);
        type(reg, R.id.register_pawtwo, Accounts.PASSWORD);
        reg.findViewById(R.id.register_cj_ok).performClick();
        // Registration answers with a dialog; its known button leads back to the login screen.
        Dialog done = AccountSteps.dialogAfter(null);
        assertEquals("注册成功，已赠送新人优惠券",
                ((android.widget.TextView) done.getWindow().findViewById(R.id.known_message)).getText().toString());
        done.getWindow().findViewById(R.id.known).performClick();

        LoginActivity again = (LoginActivity) AppRun.startNext(reg);
        assertEquals(phone, text(again, R.id.login_name));
        // The login form comes back with the new phone filled in and the password left empty.
        assertEquals("", text(again, R.id.login_password));
        assertTrue(AccountSteps.serverLogin(phone, Accounts.PASSWORD).getBoolean("success"));
    }

    @Test
    public void refusedInputsRegisterNothingAndAgreementShows() throws Exception {
        RegisterActivity reg = AppRun.start(RegisterActivity.class, new Intent());
        // Ten digits, which the phone check refuses.
        type(reg, R.id.register_number, "1391234567");
        assertEquals("您输入的手机号码不正确,请重新输入", toastAfter(reg, R.id.register_btn_getyzm));

        String phone = Accounts.newPhone();
        type(reg, R.id.register_number, phone);
        assertEquals("验证码已发送", toastAfter(reg, R.id.register_btn_getyzm));
        String code = Accounts.smsCode(phone);
        type(reg, R.id.register_yzm, code);
        type(reg, R.id.register_paw, Accounts.PASSWORD);
        // All fields are valid apart from the mismatch, so the toast can only come from the
        // password comparison.
        type(reg, R.id.register_pawtwo, Accounts.PASSWORD + "x");
        assertEquals("两次密码输入不一致,请重新输入", toastAfter(reg, R.id.register_cj_ok));
        type(reg, R.id.register_paw, "abc12");
        type(reg, R.id.register_pawtwo, "abc12");
        assertEquals("您输入的密码格式不正确,请重新输入", toastAfter(reg, R.id.register_cj_ok));
        // Appending "1" makes the code wrong while the passwords are set valid again, so the
        // server's code check is what fails.
        type(reg, R.id.register_yzm, code + "1");
        type(reg, R.id.register_paw, Accounts.PASSWORD);
        type(reg, R.id.register_pawtwo, Accounts.PASSWORD);
        assertEquals("验证码错误", toastAfter(reg, R.id.register_cj_ok));
        // None of the refused attempts may have created an account, so logging in must fail.
        assertFalse(AccountSteps.serverLogin(phone, Accounts.PASSWORD).getBoolean("success"));

        reg.findViewById(R.id.lookservice).performClick();
        ServiceAgreementActivity agreement = (ServiceAgreementActivity) AppRun.startNext(reg);
        // The agreement screen loads a URL into its WebView; the page is read directly to check
        // its title.
        String url = shadowOf((WebView) agreement.findViewById(R.id.webView_service)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>用户协议</title>"));
        }
    }
}
