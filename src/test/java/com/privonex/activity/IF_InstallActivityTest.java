/*
 * Tests the settings screen reached from the "my" tab after a login: the version label, the about
 * and service pages, the support call, logout and the update check. The update test changes the
 * server's published version, so releaseAsSeeded sets it back to version 1 after each test. The
 * download is checked through the file written to external storage and through the absence of any
 * started activity afterwards.
 */
package com.privonex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privonex.AccountSteps;
import com.privonex.Accounts;
import com.privonex.AppRun;
import com.privonex.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IF_InstallActivityTest {
    private MainActivity main;
    private IF_InstallActivity settings;

    @Before
    public void setUp() throws Exception {
        // Logs out, then in, so each test starts from the same logged-in state.
        AccountSteps.loggedOut();
        Accounts.loggedIn();
        main = AppRun.startMain();
        main.findViewById(R.id.buttom_my).performClick();
        Activity my = AppRun.currentTab(main);
        my.findViewById(R.id.info_sz).performClick();
        settings = (IF_InstallActivity) AppRun.startNext(my);
    }

    @After
    public void releaseAsSeeded() throws Exception {
        // Restores version 1 so that later checks report the app as current.
        Accounts.post("http://www.app.example/admin/version", "version=1&name=privonex-1.apk");
    }

    @Test
    public void settingsScreens() {
        assertEquals("V 1.0", AppRun.text(settings, R.id.app_version));
        settings.findViewById(R.id.info_install_gywm).performClick();
        assertEquals("关于我们", AppRun.text(AppRun.startNext(settings), R.id.ym_top_title));
        settings.findViewById(R.id.info_install_fwfw).performClick();
        assertEquals("服务范围", AppRun.text(AppRun.startNext(settings), R.id.ym_top_title));

        settings.findViewById(R.id.info_install_lxwm).performClick();
        // null: there is no earlier dialog to wait past.
        Dialog ask = AccountSteps.dialogAfter(null);
        assertEquals("确定联系客服:4000000000", ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
        // Confirming starts an ACTION_CALL to the support number as a tel Uri.
        ask.findViewById(R.id.dialog_btnok).performClick();
        Intent call = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://4000000000", call.getDataString());

        // Logout clears isLogin in the preferences, opens login with type "5" and finishes the
        // settings screen.
        settings.findViewById(R.id.info_install_tcdl).performClick();
        assertFalse(Accounts.prefs().getBoolean("isLogin", true));
        LoginActivity login = (LoginActivity) AppRun.startNext(settings);
        assertEquals("5", login.getIntent().getStringExtra("type"));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void updateCheckDownloadsButInstallsNoUnsignedFile() throws Exception {
        // At version 1 the check reports the app as up to date.
        settings.findViewById(R.id.info_install_jcgx).performClick();
        Dialog latest = AccountSteps.dialogAfter(null);
        assertEquals("当前已经是最新版本！", ((TextView) latest.findViewById(R.id.known_message)).getText().toString());
        latest.findViewById(R.id.known).performClick();

        // Publishing version 2 and mounting storage let the check offer an update and save the
        // download.
        Accounts.post("http://www.app.example/admin/version", "version=2&name=privonex-2.apk");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        settings.findViewById(R.id.info_install_jcgx).performClick();
        // Each wait is given the previous dialog, so it ends on the new one.
        AlertDialog offer = (AlertDialog) AccountSteps.dialogAfter(latest);
        assertEquals("有新版本了，马上更新吧", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Dialog download = AccountSteps.dialogAfter(offer);
        ProgressBar progress = download.findViewById(R.id.pb_update_progress);
        // The bar turns invisible when the download ends; progress above 90 shows it ran close to
        // completion.
        AppRun.idleUntil(() -> progress.getVisibility() == View.INVISIBLE);
        assertTrue(progress.getProgress() > 90);

        // The file is saved under updateApkFile on external storage with the published name.
        File apk = new File(Environment.getExternalStorageDirectory(), "updateApkFile/privonex-2.apk");
        try (ZipFile zip = new ZipFile(apk)) {
            String readme = new String(zip.getInputStream(zip.getEntry("README.txt")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(readme, readme.contains("versionCode 2"));
        }
        // No activity is started after the download, so no install is launched.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
