package com.privonex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privonex.activity.HomeActivity;
import com.privonex.activity.MainActivity;
import com.privonex.jpush.MyReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Steps of the browse and cart jobs (issue 6): the home tab, popups, lists, and the cart as the server holds it. */
public final class ShopSteps {

    private ShopSteps() {
    }

    /** The app started as the launcher does, its home tab showing the first service city. */
    public static HomeActivity home() {
        AppRun.waitForBackend();
        HomeActivity.areaCode = null;
        HomeActivity.carNum = "0";
        MyReceiver.message = "";
        MainActivity main = AppRun.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        HomeActivity home = (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
        assertTrue("cities", AppRun.idleUntil(() -> HomeActivity.areaCode != null));
        return home;
    }

    /** Taps the view and starts the screen that the tap asked for. */
    public static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        return AppRun.startNext(from);
    }

    /** The texts of every row of the list, as its adapter draws them (rows off the screen included). */
    public static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.addAll(AppRun.texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    /** The list of the popup that shows last. */
    public static ListView popupList() {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return content instanceof ListView ? (ListView) content : (ListView) content.findViewById(R.id.title_list);
    }

    /** Taps the row of the popup that shows last. */
    public static void pick(int position) {
        ListView list = popupList();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The cart as the server holds it for the logged-in user. */
    public static JSONObject cart() throws Exception {
        return new JSONObject(Accounts.post("http://www.shop.example/user/cart/vegetable/query", session()));
    }

    /** Puts a dish (G) or set meal (C) in the logged-in user's cart on the server. */
    public static void addToCart(String type, String rsId, int quantity) throws Exception {
        JSONObject answer = new JSONObject(Accounts.post("http://www.shop.example/user/cart/vegetable/add/" + type,
                session() + "&rsId=" + rsId + "&quantity=" + quantity));
        assertTrue(answer.toString(), answer.getBoolean("success"));
    }

    private static String session() {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("loginFile", Context.MODE_PRIVATE);
        return "webName=" + sp.getString("webName", "") + "&token=" + sp.getString("token", "");
    }
}
