package com.privonex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privonex.activity.DistributionActivity;
import com.privonex.activity.MinemanningActivity;
import com.privonex.activity.PayActivity;
import com.privonex.activity.ShopcartActivity;
import com.privonex.view.WheelView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The ordering steps the order tests share: a user with an address and a cart, then the app's own checkout screens. */
public final class OrderSteps {

    /** Each checkout takes the next delivery slot (3 days of 4 slots), so the aunts stay free for later tests. */
    private static final AtomicInteger SLOT = new AtomicInteger();

    private OrderSteps() {
    }

    /** A new logged-in user with an address in 上海市徐汇区 (served by 王阿姨 and 李阿姨) and the cart rows given as "G:101:2" (type:rsId:quantity). */
    public static String user(String... rows) {
        return userIn("11", rows);
    }

    /** The same with the address in the district cantonId of 上海市. */
    public static String userIn(String cantonId, String... rows) {
        String phone = Accounts.loggedIn();
        api("https://www.shop.example/user/addr/save", "areaCode=310100&cantonId=" + cantonId + "&addressDetail="
                + enc("漕溪北路1号") + "&telPhone=13800000000&receiver=" + enc("张三") + "&lat=31.19&lng=121.43");
        for (String row : rows) {
            String[] f = row.split(":");
            api("http://www.shop.example/user/cart/vegetable/add/" + f[0], "rsId=" + f[1] + "&quantity=" + f[2]);
        }
        return phone;
    }

    /** Sends a request as the logged-in user and returns the answer, which must be a success. */
    public static JSONObject api(String url, String form) {
        JSONObject answer = call(url, form);
        assertTrue(answer.toString(), answer.optBoolean("success"));
        return answer;
    }

    /** Sends a request as the logged-in user and returns the answer. */
    public static JSONObject call(String url, String form) {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("loginFile", 0);
        try {
            return new JSONObject(Accounts.post(url, "webName=" + enc(sp.getString("webName", ""))
                    + "&token=" + enc(sp.getString("token", "")) + "&" + form));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user's orders in a state ("" all, "0000" to pay, "2000" in progress, "6000" done), newest first. */
    public static org.json.JSONArray orders(String status) {
        return api("http://www.vegorders.example/user/order/mine", "industryCode=VEGETABLE&pageNum=1&status=" + status)
                .optJSONArray("data");
    }

    /** The aunt's header as the server has it now (scores and order counts change as tests comment and confirm). */
    public static JSONObject tech(String techId) {
        try {
            return api("http://api.example/comment/VEGETABLE/tech", "eval=1&techId=" + techId).getJSONObject("data")
                    .getJSONObject("tech");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The cart, 去结算, the next delivery slot, 下一步: the aunts screen once it has loaded. */
    public static MinemanningActivity aunts() {
        DistributionActivity.add = false;
        final ShopcartActivity cart = AppRun.start(ShopcartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopcartActivity.class));
        assertTrue("cart", AppRun.idleUntil(() -> ShopcartActivity.mlist.size() > 0));
        cart.findViewById(R.id.shopcart_pay).performClick();
        final DistributionActivity dist = (DistributionActivity) AppRun.startNext(cart);
        assertTrue("address", AppRun.idleUntil(() -> text(dist, R.id.dis_tv_dh).length() > 0));
        dist.findViewById(R.id.dis_btn_sj).performClick();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        int slot = SLOT.getAndIncrement() % 12;
        wheel((WheelView) dlg.getWindow().findViewById(R.id.wheel_view_date), slot / 4);
        wheel((WheelView) dlg.getWindow().findViewById(R.id.wheel_view_time), slot % 4);
        dlg.getWindow().findViewById(R.id.time_ok).performClick();
        dist.findViewById(R.id.dis_btn_next).performClick();
        final MinemanningActivity aunts = (MinemanningActivity) AppRun.startNext(dist);
        assertTrue("aunts", AppRun.idleUntil(() -> !MinemanningActivity.list.isEmpty()
                || aunts.findViewById(R.id.mine_empty).getVisibility() == View.VISIBLE));
        return aunts;
    }

    /** 选择 on the first aunt free at the slot: the order screen once its coupons have loaded. */
    public static PayActivity pay(MinemanningActivity aunts) {
        ListView list = (ListView) aunts.findViewById(R.id.mm_listview);
        for (int i = 1; i <= MinemanningActivity.list.size(); i++) {
            View choose = row(list, i).findViewById(R.id.choose);
            if (choose.isEnabled()) {
                choose.performClick();
                final PayActivity pay = (PayActivity) AppRun.startNext(next(aunts));
                AppRun.idleUntil(() -> text(pay, R.id.pay_amout).endsWith("元"));
                return pay;
            }
        }
        throw new AssertionError("no aunt is free");
    }

    /** The activity once it has asked for its next screen (some ask through a Handler message). */
    public static Activity next(Activity a) {
        assertTrue("next screen", AppRun.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
        return a;
    }

    /** Row i of a list (0 is MyListView's pull header), bound by the list's own adapter. */
    public static View row(ListView list, int i) {
        ListAdapter a = list.getAdapter();
        return a.getView(i, null, list);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Runs the main looper's tasks due within the next seconds (the lists wait 1 s before they load). */
    public static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Turns a wheel to item i as a finger would (it scrolls by whole rows). */
    private static void wheel(WheelView w, int i) {
        View first = ((ViewGroup) w.getChildAt(0)).getChildAt(0);
        w.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        w.layout(0, 0, 480, w.getMeasuredHeight());
        w.scrollTo(0, i * first.getLayoutParams().height);
        assertTrue("wheel", w.getSeletedIndex() == i);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
