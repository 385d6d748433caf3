package com.privonex.activity;

import static com.privonex.AccountSteps.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.privonex.AccountSteps;
import com.privonex.Accounts;
import com.privonex.AppRun;
import com.privonex.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersionInfoActivityTest {
    private String phone;
    private Activity my;

    @Before
    public void setUp() {
        AccountSteps.loggedOut();
        phone = Accounts.loggedIn();
        MainActivity main = AccountSteps.main();
        main.findViewById(R.id.buttom_my).performClick();
        my = AccountSteps.tab(main);
    }

    @Test
    public void showsAndRenamesTheUser() throws Exception {
        assertEquals("用户" + phone.substring(7), AccountSteps.text(my, R.id.info_edname));
        ImageView avatar = my.findViewById(R.id.info_imgphoto);
        assertTrue(AppRun.idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable));

        my.findViewById(R.id.info_btn_imgname).performClick();
        Dialog dialog = AccountSteps.dialogAfter(null);
        assertEquals("修改昵称", ((android.widget.TextView) dialog.findViewById(R.id.text_text)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edit_edit)).setText("  ");
        ShadowToast.reset();
        dialog.findViewById(R.id.dhm_btnok).performClick();
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edit_edit)).setText("小王");
        dialog.findViewById(R.id.dhm_btnok).performClick();
        assertTrue(AppRun.idleUntil(() -> AccountSteps.text(my, R.id.info_edname).equals("小王")));
        assertEquals("小王", AccountSteps.prefs().getString("nickName", null));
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
        shadowOf(my).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(my).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("content://media/external/images/media/7", crop.getDataString());
        Bitmap picture = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(0, 128, 255));
        shadowOf(my).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertTrue(AppRun.idleUntil(() -> "修改图片成功".equals(ShadowToast.getTextOfLatestToast())));

        String icon = AccountSteps.prefs().getString("iconPath", null);
        assertEquals(icon, AccountSteps.serverLogin(phone, Accounts.PASSWORD).getJSONObject("data").getString("iconPath"));
        try (InputStream in = new URL(icon).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            assertEquals(350, uploaded.getWidth());
            assertEquals(Color.rgb(0, 128, 255), uploaded.getPixel(10, 10));
        }
        ImageView avatar = my.findViewById(R.id.info_imgphoto);
        assertEquals(picture, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
    }

    @Test
    public void cameraPictureIsCroppedToo() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        my.findViewById(R.id.info_imgphoto).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_take_photo).performClick();
        Intent camera = shadowOf(my).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(my).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(my).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg"), new File(crop.getData().getPath()));
    }

    /** Android's media store, which turns the camera's file:// output into a content:// one when the intent leaves. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }
}
