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

    /** The same with the address in the district cantonId (1x: 上海市, 2x: 北京市, served by 刘大妈 and 赵阿姨). */
    public static String userIn(String cantonId, String... rows) {
        String phone = Accounts.loggedIn();
        api("https://www.shop.example/user/addr/save", "areaCode=" + (cantonId.startsWith("2") ? "110100" : "310100")
                + "&cantonId=" + cantonId + "&addressDetail="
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

    /**
     * An order of the user's cart rows placed through the server at the first slot that an aunt of the address has free,
     * then taken on by the steps "paid" (UnionPay), "received" and "commented": the server's row of the order.
     */
    public static JSONObject order(String coupon, String[] rows, String... steps) throws Exception {
        for (String row : rows) {
            String[] f = row.split(":");
            api("http://www.shop.example/user/cart/vegetable/add/" + f[0], "rsId=" + f[1] + "&quantity=" + f[2]);
        }
        JSONObject def = api("https://www.shop.example/user/addr/show/def", "").getJSONObject("data");
        String addr = def.getJSONObject("address").getString("addrId");
        org.json.JSONArray days = def.getJSONArray("times");
        String placed = null;
        for (int d = days.length() - 1; d >= 0 && placed == null; d--) {
            org.json.JSONArray slots = days.getJSONObject(d).getJSONArray("details");
            for (int i = slots.length() - 1; i >= 0 && placed == null; i--) {
                String key = enc(slots.getJSONObject(i).getString("key"));
                org.json.JSONArray aunts = api("https://api.service.example/user/VEGETABLE/showTechList",
                        "offset=1&addrid=" + addr + "&sendTime=" + key).getJSONArray("data");
                for (int a = 0; a < aunts.length() && placed == null; a++) {
                    if (aunts.getJSONObject(a).getBoolean("isCheck")) {
                        placed = api("http://api.shop.example/user/order/vegetable/add", "client=UA&userCouponId=" + coupon
                                + "&addrId=" + addr + "&sendTime=" + key + "&techId=" + aunts.getJSONObject(a).getString("techId"))
                                .getJSONObject("data").getJSONObject("orderView").getString("orderId");
                    }
                }
            }
        }
        JSONObject o = orders("").getJSONObject(0);
        assertTrue(o.getString("orderId").equals(placed));
        String branch = "branchId=" + o.getString("branchId");
        for (String step : steps) {
            if (step.equals("paid")) {
                api("http://www.vegorders.example/user/order/paid/UPMP/" + placed, "");
            } else if (step.equals("received")) {
                api("http://www.vegorders.example/user/order/vegetable/complete", branch);
            } else {
                api("https://service.example/user/comment1/VEGETABLE", branch + "&evaluaction=1&skillScore=5"
                        + "&communicationScore=5&punctualityScore=5&commentText=" + enc("很好"));
            }
        }
        return orders("").getJSONObject(0);
    }

    /** The id of the user's first usable coupon (a new user has the registration coupon, 20.00). */
    public static String coupon() throws Exception {
        return api("http://api.shop.example/user/coupon/show/VEGETABLE", "").getJSONArray("data").getJSONObject(0)
                .getString("userCouponId");
    }

    /** A comment with one photo on an order the user has received, as the comment screen sends it. */
    public static void commentWithPhoto(String branchId, String text) throws Exception {
        String b = "----order-steps";
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("loginFile", 0);
        String[][] fields = {{"webName", sp.getString("webName", "")}, {"token", sp.getString("token", "")},
            {"branchId", branchId}, {"evaluaction", "1"}, {"skillScore", "5"}, {"communicationScore", "5"},
            {"punctualityScore", "5"}, {"commentText", text}};
        for (String[] f : fields) {
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file0\"; filename=\"img0.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/res/drawable/a_1.png")));
        body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "https://service.example/user/comment/VEGETABLE").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        c.getOutputStream().write(body.toByteArray());
        JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(answer.toString(), answer.getBoolean("success"));
    }

    /** The user's usable coupons. */
    public static org.json.JSONArray coupons() {
        return api("https://api.service.example/user/coupon/query", "isFailure=false").optJSONArray("data");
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

    /** The data rows that a MyListView shows (its adapter also counts the pull header and the footer). */
    public static int rows(ListView list) {
        return list.getAdapter().getCount() - 2;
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
