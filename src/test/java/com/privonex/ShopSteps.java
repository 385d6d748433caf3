package com.privonex;


import android.app.Activity;
import android.widget.AdapterView;

import com.privonex.activity.HomeActivity;
import com.privonex.jpush.MyReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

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
        HomeActivity home = (HomeActivity) AppRun.currentTab(AppRun.startMain());
        AppRun.idleUntil(() -> HomeActivity.areaCode != null);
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
            out.addAll(AppRun.texts(AppRun.row(list, i)));
        }
        return out;
    }

    /** The cart as the server holds it for the logged-in user. */
    public static JSONObject cart() {
        return Accounts.postAsUser("http://www.shop.example/user/cart/vegetable/query", "");
    }

    /** Puts a dish (G) or set meal (C) in the logged-in user's cart on the server. */
    public static void addToCart(String type, String rsId, int quantity) {
        Accounts.postAsUserExpectingSuccess("http://www.shop.example/user/cart/vegetable/add/" + type,
                "rsId=" + rsId + "&quantity=" + quantity);
    }
}
