/*
 * Drives the order comment screen under Robolectric against a running backend, with a logged-in
 * user before each test. Each test makes an order commentable, opens CommentActivity with the
 * extras the order screen passes, and fills in scores, text and photos. It then submits and checks
 * what the server stored through heldComment and what the aunt's detail screen shows through aunt.
 * Photo requests are answered by hand: pick captures the camera or gallery request, crop answers
 * the crop request that follows, and MediaScanner answers the platform's lookup of a camera output
 * file.
 */
package com.privonex.activity;

import static com.privonex.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.privonex.Accounts;
import com.privonex.AppRun;
import com.privonex.CommentSteps;
import com.privonex.R;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    @Before
    public void setUp() {
        AppRun.waitForBackend();
        Accounts.loggedIn();
    }

    @After
    public void tearDown() {
        // Puts storage back to unmounted, because the photo test's first capture expects no
        // storage card and checks the warning toast for it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
    }

    /** The comment screen as OrderActivity opens it after 确认收货 (branchId and the aunt's level). */
    static CommentActivity open(String branchId, String level) {
        CommentActivity c = AppRun.start(CommentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CommentActivity.class).putExtra("branchId", branchId).putExtra("techLevel", level));
        // Waits until the order number label is filled, the sign that the order details have
        // loaded before any of them is read.
        AppRun.idleUntil(() -> text(c, R.id.comment_branchid).equals("订单号：" + branchId));
        return c;
    }

    /** Types the text into the field one character at a time, at the cursor, as a keyboard does. */
    static void type(EditText field, String text) {
        // Each character goes in as its own insertion at the cursor, so input filters and text
        // watchers on the field run once per character, and the remaining-count label updates as
        // it does with real typing.
        for (char ch : text.toCharArray()) {
            field.getText().insert(field.getSelectionStart(), String.valueOf(ch));
        }
    }

    @Test
    public void commentWithoutPhotosSendsLevelScoresAndText() throws Exception {
        // The same id 8 is used for the order, the aunt screen and the server search, so before
        // and after figures belong to the aunt the comment is about.
        String branchId = CommentSteps.commentable("8");
        // Snapshot of the aunt's screen taken before commenting, so counts and scores can be
        // compared after the submit.
        MineDetailBActivity before = aunt("8");
        CommentActivity c = open(branchId, "4");
        assertEquals("刘大妈", text(c, R.id.comment_techname));
        assertEquals("红烧肉×1", text(c, R.id.comment_prodNames));
        assertEquals("￥34.00", text(c, R.id.comment_orderAm));
        // Level "4" from the intent is shown as the a_4 badge; bg gives the resource the
        // background was created from.
        assertEquals(R.drawable.a_4, bg(c.findViewById(R.id.comment_dj)));

        // Clicking zhongping checks comment_zhong and unchecks comment_hao; that choice is why the
        // server search below uses eval "0" and why the good-comment count stays the same.
        c.findViewById(R.id.zhongping).performClick();
        assertEquals(R.drawable.ischeck, bg(c.findViewById(R.id.comment_zhong)));
        assertEquals(R.drawable.isnocheck, bg(c.findViewById(R.id.comment_hao)));
        ((RatingBar) c.findViewById(R.id.comment_bar1)).setRating(5);
        ((RatingBar) c.findViewById(R.id.comment_bar2)).setRating(2);
        ((RatingBar) c.findViewById(R.id.comment_bar3)).setRating(1);
        // Ratings 5, 2 and 1 each give their own label, one label per bar.
        assertEquals("非常好", text(c, R.id.comment_text1));
        assertEquals("一般般", text(c, R.id.comment_text2));
        assertEquals("需努力", text(c, R.id.comment_text3));

        // Submitting with an empty comment is refused with a toast and starts no activity.
        c.findViewById(R.id.comment_button).performClick();
        assertEquals("评价内容不能为空哦！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((Activity) c).getNextStartedActivity());

        EditText field = (EditText) c.findViewById(R.id.comment_comment);
        type(field, "菜很新鲜");
        // Four characters typed leave 46 of 50.
        assertEquals("还可以输入46个字符", text(c, R.id.comment_textnum));
        // This text has 46 characters, so together with the first 4 the field holds exactly 50 and
        // the counter reads 0.
        type(field, "阿姨人很好，就是送得晚了一点，下次早点来吧，谢谢。我们全家都喜欢吃阿姨买的菜，每样都很新鲜多");
        assertEquals(50, field.getText().length());
        assertEquals("还可以输入0个字符", text(c, R.id.comment_textnum));
        // Kept so the same comment can be found on the server and in the aunt's comment list.
        String sent = field.getText().toString();

        c.findViewById(R.id.comment_button).performClick();
        // The upload runs in the background; the test waits for the screen to finish before
        // reading the activity it started.
        AppRun.idleUntil(c::isFinishing);
        Intent next = shadowOf((Activity) c).getNextStartedActivity();
        assertEquals(CommentSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(branchId, next.getStringExtra("branchId"));

        // The stored comment holds the scores as strings and an empty images array, since no photo
        // was added.
        JSONObject held = heldComment("8", "0", sent);
        assertEquals("5", held.getString("skillScore"));
        assertEquals("2", held.getString("communicationScore"));
        assertEquals("1", held.getString("punctualityScore"));
        assertEquals(0, held.getJSONArray("images").length());

        MineDetailBActivity after = aunt("8");
        // One more comment in total but no more good comments, matching the zhongping choice.
        assertEquals(count(before, R.id.person_comment) + 1, count(after, R.id.person_comment));
        assertEquals(count(before, R.id.person_good_comment), count(after, R.id.person_good_comment));
        // Scores of 5, 2 and 1 lower the aunt's fl and ss figures; only the direction is checked,
        // not the amount.
        assertTrue(score(after, R.id.minedetail_fl) < score(before, R.id.minedetail_fl));
        assertTrue(score(after, R.id.minedetail_ss) < score(before, R.id.minedetail_ss));
        // mid_comment switches the detail screen to its comment list, which loads asynchronously,
        // hence the wait for the sent text.
        after.findViewById(R.id.mid_comment).performClick();
        ListView list = (ListView) after.findViewById(R.id.minedetail_listview);
        AppRun.idleUntil(() -> AppRun.texts(list).contains(sent));
    }

    @Test
    public void photosFromCameraAndGalleryGoInTheirSlotsAndAreSent() throws Exception {
        String branchId = CommentSteps.commentable("7");
        CommentActivity c = open(branchId, "2");

        // The first camera attempt happens with storage unmounted: its result gives the
        // no-storage-card toast and no crop request.
        Intent camera = pick(c, R.id.comment_img1, R.id.btn_take_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf((Activity) c).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("未找到存储卡，无法存储照片！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((Activity) c).getNextStartedActivity());

        // Mounting storage and registering MediaScanner at the MediaStore authority lets the
        // platform resolve the camera's file output.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        camera = pick(c, R.id.comment_img1, R.id.btn_take_photo);
        // The capture request carries the Uri the camera writes to; the crop request must point at
        // that same Uri.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf((Activity) c).receiveResult(camera, Activity.RESULT_OK, null);
        Bitmap first = crop(c, photo);

        Intent gallery = pick(c, R.id.comment_img2, R.id.btn_pick_photo);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        // A gallery result passes the chosen picture's content Uri as its data, which the screen
        // then hands to crop.
        shadowOf((Activity) c).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(chosen));
        Bitmap second = crop(c, chosen);

        gallery = pick(c, R.id.comment_img3, R.id.btn_pick_photo);
        // A cancelled pick on the third slot starts no crop and leaves that slot's placeholder
        // icon in place.
        shadowOf((Activity) c).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf((Activity) c).getNextStartedActivity());

        // Each slot shows the very bitmap its crop returned, in the slot that was tapped.
        assertEquals(first, ((BitmapDrawable) ((ImageView) c.findViewById(R.id.comment_img1)).getDrawable()).getBitmap());
        assertEquals(second, ((BitmapDrawable) ((ImageView) c.findViewById(R.id.comment_img2)).getDrawable()).getBitmap());
        assertEquals(R.drawable.add_image_icon, shadowOf(((ImageView) c.findViewById(R.id.comment_img3)).getDrawable()).getCreatedFromResId());

        type((EditText) c.findViewById(R.id.comment_comment), "带照片的评价");
        c.findViewById(R.id.comment_button).performClick();
        AppRun.idleUntil(c::isFinishing);
        // eval "1" here, since no option was clicked; two images are stored, one per filled slot.
        assertEquals(2, heldComment("7", "1", "带照片的评价").getJSONArray("images").length());

        MineDetailBActivity after = aunt("7");
        ListView list = (ListView) after.findViewById(R.id.minedetail_listview);
        AppRun.idleUntil(() -> AppRun.texts(list).contains("带照片的评价"));
        // Finds the row among the laid-out children; it shows only the two sent photos and hides
        // the third image view.
        View row = list.getChildAt(rowOf(list, "带照片的评价"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.comment_img1).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.comment_img2).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.comment_img3).getVisibility());
    }

    /** Taps the photo slot, then the popup's item; returns the request the screen started for its result. */
    private static Intent pick(CommentActivity c, int slot, int item) {
        c.findViewById(slot).performClick();
        // The popup is found as the application's latest popup window; its content view holds the
        // take-photo and pick-photo items.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(item).performClick();
        // getNextStartedActivity takes the intent off the queue, so a later call sees only what
        // was started after it.
        return shadowOf((Activity) c).getNextStartedActivity();
    }

    /** Answers the crop request that the picture was handed to with a cropped square. */
    private static Bitmap crop(CommentActivity c, Uri picture) {
        // The crop request follows right after a camera or gallery result, so it is the next
        // started activity.
        Intent crop = shadowOf((Activity) c).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picture, crop.getData());
        // Only outputX is checked; the reply is a 350 by 350 square to match it.
        assertEquals(350, crop.getIntExtra("outputX", 0));
        Bitmap cropped = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(0xff3399cc);
        // The screen reads the cropped image from the "data" extra.
        shadowOf((Activity) c).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        return cropped;
    }

    /**
     * Returns the index among laid-out child views, not the adapter position, so the row must be
     * on screen; throws with the text when no child holds it.
     */
    private static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.texts(list.getChildAt(i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text);
    }

    /** The aunt's detail screen (as the order detail opens it), once her header and counts have loaded. */
    static MineDetailBActivity aunt(String techId) {
        MineDetailBActivity a = AppRun.start(MineDetailBActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MineDetailBActivity.class).putExtra("auntid", techId));
        AppRun.idleUntil(() -> text(a, R.id.minedetail_name).length() > 0);
        return a;
    }

    /** The comment with this text that the server now holds about the aunt, among her comments of that kind. */
    private static JSONObject heldComment(String techId, String eval, String text) throws Exception {
        // Asks the server for the aunt's comments of kind eval from offset 1 and scans
        // data.Comments for an exact text match; only the returned page is searched.
        JSONArray all = Accounts.postAsUser(CommentSteps.SHOP + "/comment/userSearch", "techId=" + techId + "&eval=" + eval + "&offset=1")
                .getJSONObject("data").getJSONArray("Comments");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("commentText").equals(text)) {
                return all.getJSONObject(i);
            }
        }
        // The failure message carries the whole array, to show what the server held instead.
        throw new AssertionError("no comment " + text + " in " + all);
    }

    private static int count(Activity a, int id) {
        // Strips round brackets from a label such as "(12)" to give 12.
        return Integer.parseInt(text(a, id).replaceAll("[()]", ""));
    }

    private static double score(Activity a, int id) {
        // Parses the label as shown, so "4.8" gives 4.8; a non-numeric label throws.
        return Double.parseDouble(text(a, id));
    }

    static int bg(View v) {
        // Fails with a clear assertion when no background is set, rather than with an error inside
        // the shadow call.
        assertNotNull(v.getBackground());
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** The device's media scanner, which the platform asks about a file:// camera output: it finds the file at its path. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The method name and extras are ignored; arg is taken as a file path, and its file
            // Uri is returned under EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; the remaining operations answer empty
            // with null or 0.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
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
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
