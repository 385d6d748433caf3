/*
 * Checks the 我的 tab's personal details: the default nickname and avatar, renaming, and replacing
 * the avatar through the picker and crop. setUp logs out, logs in a fresh account and opens the
 * tab, and both tests act on that tab's activity. Each change is checked in three places: the
 * screen, the local prefs and the server's login reply. Results from the picker, the crop and the
 * upload are delivered by hand through Robolectric's receiveResult.
 */
package com.privonex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.privonex.AccountSteps;
import com.privonex.Accounts;
import com.privonex.AppRun;
import com.privonex.R;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersionInfoActivityTest {
    private String phone;
    private Activity my;

    @Before
    public void setUp() {
        AccountSteps.loggedOut();
        // Keeps the logged-in phone so the tests can check the default nickname and log in again
        // to read the server's copy.
        phone = Accounts.loggedIn();
        MainActivity main = AppRun.startMain();
        main.findViewById(R.id.buttom_my).performClick();
        my = AppRun.currentTab(main);
    }

    @Test
    public void showsAndRenamesTheUser() throws Exception {
        // The default nickname is "用户" followed by the phone from index 7 on; for an 11-digit
        // number that is its last four digits.
        assertEquals("用户" + phone.substring(7), AppRun.text(my, R.id.info_edname));
        ImageView avatar = my.findViewById(R.id.info_imgphoto);
        // The avatar arrives asynchronously, so the test waits until a bitmap drawable has been
        // set.
        AppRun.idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);

        my.findViewById(R.id.info_btn_imgname).performClick();
        Dialog dialog = AccountSteps.dialogAfter(null);
        assertEquals("修改昵称", ((android.widget.TextView) dialog.findViewById(R.id.text_text)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edit_edit)).setText("  ");
        // Clears earlier toasts so the assertion sees the one raised by this click.
        ShadowToast.reset();
        dialog.findViewById(R.id.dhm_btnok).performClick();
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edit_edit)).setText("小王");
        dialog.findViewById(R.id.dhm_btnok).performClick();
        AppRun.idleUntil(() -> AppRun.text(my, R.id.info_edname).equals("小王"));
        assertEquals("小王", Accounts.prefs().getString("nickName", null));
        // A fresh login returns the user's data from the server, showing the new nickname was
        // stored there as well as in prefs.
        JSONObject server = AccountSteps.serverLogin(phone, Accounts.PASSWORD).getJSONObject("data");
        assertEquals("小王", server.getString("nickName"));
    }

    @Test
    public void croppedPictureBecomesTheAvatar() throws Exception {
        my.findViewById(R.id.info_imgphoto).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = shadowOf(my).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Stands in for the gallery's answer; the app must then start a crop on the same URI, as
        // the next assertions check.
        shadowOf(my).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(my).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("content://media/external/images/media/7", crop.getDataString());
        // A single-colour 350×350 image, so any pixel of the uploaded copy, such as (10,10),
        // should have that colour.
        Bitmap picture = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(0, 128, 255));
        shadowOf(my).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        AppRun.idleUntil(() -> "修改图片成功".equals(ShadowToast.getTextOfLatestToast()));

        // The upload URL saved locally must match the server's iconPath, and the image is
        // downloaded from it to check size and colour.
        String icon = Accounts.prefs().getString("iconPath", null);
        assertEquals(icon, AccountSteps.serverLogin(phone, Accounts.PASSWORD).getJSONObject("data").getString("iconPath"));
        try (InputStream in = new URL(icon).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            assertEquals(350, uploaded.getWidth());
            assertEquals(Color.rgb(0, 128, 255), uploaded.getPixel(10, 10));
        }
        ImageView avatar = my.findViewById(R.id.info_imgphoto);
        assertEquals(picture, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
    }
}
