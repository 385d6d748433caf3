package com.privonex;


import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.privonex.common.WaitingView;
import com.privonex.jpush.MyReceiver;
import com.privonex.utils.PasswordUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps of the account tests: a fresh start of the app, the toast a click brings, the server's view of a login. */
public final class AccountSteps {

    private AccountSteps() {
    }

    /** Logged out, no pending tab or push message: the app as a new user finds it. */
    public static void loggedOut() {
        AppRun.freshStart();
        Accounts.prefs().edit().clear().commit();
        MyReceiver.message = "";
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Clicks the view and returns the toast that follows (the request's answer included). */
    public static String toastAfter(Activity a, int id) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        AppRun.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until a dialog other than the one given (and the waiting spinner) shows. */
    public static Dialog dialogAfter(Dialog before) {
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() != WaitingView.getProgressDialog());
        return ShadowDialog.getLatestDialog();
    }

    /** The server's answer to a login with this phone and password (as another device would send it). */
    public static JSONObject serverLogin(String phone, String password) throws Exception {
        String body = "phoneno=" + phone + "&password="
                + PasswordUtils.encode(RuntimeEnvironment.getApplication(), password) + "&clientType=UA&sId=";
        return new JSONObject(Accounts.post("http://shop.example/user/login", body));
    }
}
