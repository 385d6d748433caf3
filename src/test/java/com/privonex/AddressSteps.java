package com.privonex;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Steps of the address jobs: the address form as a person fills it, and what the server holds. */
public final class AddressSteps {

    private AddressSteps() {
    }

    /** The user's addresses as the server lists them, the default first. */
    public static JSONArray onServer() throws Exception {
        return Accounts.postAsUser("https://www.shop.example/user/addr/show", "").getJSONArray("data");
    }

    /** Saves an address straight at the server (上海市, cantonId of the seed) and returns its addrId. */
    public static String saveOnServer(String cantonId, String detail, String receiver, String phone) throws Exception {
        String form = "areaCode=310100&cantonId=" + cantonId + "&addressDetail=" + Accounts.urlEncode(detail)
                + "&telPhone=" + phone + "&receiver=" + Accounts.urlEncode(receiver) + "&lat=31.19&lng=121.44";
        return Accounts.postAsUserExpectingSuccess("https://www.shop.example/user/addr/save", form).getString("data");
    }

    /** Runs the looper until the request that shows the waiting dialog after {@code before} has ended. */
    public static void awaitRequest(Dialog before) {
        AppRun.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != before && !d.isShowing();
        });
    }

    /** Starts the screen as Android would and waits for the request it sends first. */
    public static Activity start(Class<? extends Activity> type) {
        Dialog before = ShadowDialog.getLatestDialog();
        Activity screen = AppRun.start(type, new Intent(RuntimeEnvironment.getApplication(), type));
        awaitRequest(before);
        return screen;
    }

    /** Builds the screen that {@code from} started last and waits for the request it sends first. */
    public static Activity open(Activity from) {
        Dialog before = ShadowDialog.getLatestDialog();
        Activity screen = AppRun.startNext(from);
        awaitRequest(before);
        return screen;
    }

    /** Taps the picker button and the row of its popup at the position; returns the row's text. */
    public static String pick(Activity form, int button, int row) {
        form.findViewById(button).performClick();
        assertTrue("picker shown", Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        String text = AppRun.texts(AppRun.row(AppRun.latestPopupList(), row)).get(0);
        AppRun.pickInLatestPopup(row);
        return text;
    }

    /** Fills the address form (city and district by popup position, -1 leaves them unpicked) and taps 保存. */
    public static void fillAndSave(Activity form, int city, int district, String detail, String receiver, String phone) {
        if (city >= 0) {
            pick(form, R.id.da_shi, city);
        }
        if (district >= 0) {
            pick(form, R.id.da_qu, district);
        }
        ((EditText) form.findViewById(R.id.da_xiangxi)).setText(detail);
        ((EditText) form.findViewById(R.id.da_shouhuoren)).setText(receiver);
        ((EditText) form.findViewById(R.id.da_dianhua)).setText(phone);
        form.findViewById(R.id.newadd_save).performClick();
    }
}
