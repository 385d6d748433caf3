/*
 * Tests the change-password screen against the backend. One test reaches it from the My tab and
 * checks that a good change finishes the screen, clears the saved pwdString and leaves the server
 * accepting only the new password. The other starts it directly and goes through the rejected
 * cases in turn, each seen as a toast, and checks that nothing changes on the server.
 */
package com.privonex.activity;

import static com.privonex.AccountSteps.serverLogin;
import static com.privonex.AccountSteps.toastAfter;
import static com.privonex.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
public class ChangePwdActivityTest {

    @Before
    public void setUp() {
        AccountSteps.loggedOut();
    }

    @Test
    public void changeFromTheMyTab() throws Exception {
        String phone = Accounts.loggedIn();
        MainActivity main = AppRun.startMain();
        main.findViewById(R.id.buttom_my).performClick();
        Activity my = AppRun.currentTab(main);
        my.findViewById(R.id.info_mysz).performClick();
        ChangePwdActivity change = (ChangePwdActivity) AppRun.startNext(my);
        type(change, R.id.changepwd_old, Accounts.PASSWORD);
        type(change, R.id.changepwd_new, "changed77");
        type(change, R.id.changepwd_newtwo, "changed77");
        assertEquals("修改密码成功", toastAfter(change, R.id.changepwd_btnok));
        assertTrue(change.isFinishing());
        // No password may stay saved on the device once it has changed on the server.
        assertNull(Accounts.prefs().getString("pwdString", null));
        // The old password must fail and the new one work, both asked of the server directly.
        assertFalse(serverLogin(phone, Accounts.PASSWORD).getBoolean("success"));
        assertTrue(serverLogin(phone, "changed77").getBoolean("success"));
    }

    @Test
    public void checksAndWrongOldPasswordChangeNothing() throws Exception {
        String phone = Accounts.loggedIn();
        // An empty Intent is enough here: the screen needs no extras.
        ChangePwdActivity change = AppRun.start(ChangePwdActivity.class, new Intent());
        assertEquals("信息不完整,请再次输入", toastAfter(change, R.id.changepwd_btnok));
        type(change, R.id.changepwd_old, "not-my-password");
        type(change, R.id.changepwd_new, "changed77");
        type(change, R.id.changepwd_newtwo, "changed78");
        // New passwords that differ get the format toast, whatever the old password is.
        assertEquals("输入格式不正确,请重新输入", toastAfter(change, R.id.changepwd_btnok));
        type(change, R.id.changepwd_new, "abc12");
        type(change, R.id.changepwd_newtwo, "abc12");
        // A matching pair of five characters is refused with the same toast.
        assertEquals("输入格式不正确,请重新输入", toastAfter(change, R.id.changepwd_btnok));
        type(change, R.id.changepwd_new, "changed77");
        type(change, R.id.changepwd_newtwo, "changed77");
        // Only a pair that passes those checks gets as far as the old-password check, which
        // refuses "not-my-password".
        assertEquals("原密码错误", toastAfter(change, R.id.changepwd_btnok));
        assertFalse(change.isFinishing());
        // The first password still logs in, so no failed attempt changed anything.
        assertTrue(serverLogin(phone, Accounts.PASSWORD).getBoolean("success"));
    }
}
