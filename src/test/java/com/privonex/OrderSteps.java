package com.privonex;

import static com.privonex.Accounts.postAsUserExpectingSuccess;
import static com.privonex.Accounts.urlEncode;
import static com.privonex.AppRun.row;
import static com.privonex.AppRun.text;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.privonex.activity.DistributionActivity;
import com.privonex.activity.MinemanningActivity;
import com.privonex.activity.PayActivity;
import com.privonex.activity.ShopcartActivity;
import com.privonex.view.WheelView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The steps the order tests share: a user with an address, a cart and orders, then the app's own checkout screens. */
public final class OrderSteps {

    /** Each checkout through the app takes the next of the 12 delivery slots, so that an aunt stays free. */
    private static final AtomicInteger SLOT = new AtomicInteger();

    private OrderSteps() {
    }

    /** A new logged-in user with an address in 上海市徐汇区 (王阿姨 and 李阿姨 serve it) and the cart rows "G:101:2". */
    public static String user(String... rows) {
        return userIn("11", rows);
    }

    /** The same in another district: 1x of 上海市, 2x of 北京市 (刘大妈 and 赵阿姨 serve 22). */
    public static String userIn(String cantonId, String... rows) {
        String phone = Accounts.loggedIn();
        postAsUserExpectingSuccess("https://www.shop.example/user/addr/save",
                "areaCode=" + (cantonId.startsWith("2") ? "110100" : "310100") + "&cantonId=" + cantonId
                + "&addressDetail=" + urlEncode("漕溪北路1号") + "&telPhone=13800000000&receiver=" + urlEncode("张三"));
        cart(rows);
        return phone;
    }

    private static void cart(String... rows) {
        for (String row : rows) {
            String[] f = row.split(":");
            ShopSteps.addToCart(f[0], f[1], Integer.parseInt(f[2]));
        }
    }

    /**
     * The cart rows ordered through the server at the last slot that an aunt has free, then taken on by the steps
     * "paid" (UnionPay), "received" and "commented" (a good comment with a photo): the order's row in the list.
     */
    public static JSONObject order(String coupon, String[] rows, String... steps) throws Exception {
        cart(rows);
        JSONObject def = postAsUserExpectingSuccess("https://www.shop.example/user/addr/show/def", "").getJSONObject("data");
        String addr = def.getJSONObject("address").getString("addrId");
        JSONArray days = def.getJSONArray("times");
        search:
        for (int slot = days.length() * 4 - 1; slot >= 0; slot--) {
            String at = "&addrid=" + addr + "&sendTime="
                    + urlEncode(days.getJSONObject(slot / 4).getJSONArray("details").getJSONObject(slot % 4).getString("key"));
            JSONArray aunts = postAsUserExpectingSuccess("https://api.service.example/user/VEGETABLE/showTechList",
                    "offset=1" + at).getJSONArray("data");
            for (int i = 0; i < aunts.length(); i++) {
                if (aunts.getJSONObject(i).getBoolean("isCheck")) {
                    postAsUserExpectingSuccess("http://api.shop.example/user/order/vegetable/add", "client=UA&userCouponId=" + coupon
                            + at.replace("addrid", "addrId") + "&techId=" + aunts.getJSONObject(i).getString("techId"));
                    break search;
                }
            }
        }
        JSONObject o = orders("").getJSONObject(0);
        String branch = "branchId=" + o.getString("branchId");
        for (String step : steps) {
            if (step.equals("paid")) {
                postAsUserExpectingSuccess("http://www.vegorders.example/user/order/paid/UPMP/" + o.getString("orderId"), "");
            } else if (step.equals("received")) {
                postAsUserExpectingSuccess("http://www.vegorders.example/user/order/vegetable/complete", branch);
            } else {
                comment(branch);
            }
        }
        return orders("").getJSONObject(0);
    }

    /** A good comment with one photo, as the comment screen sends it (multipart; the server also reads the query). */
    private static void comment(String branch) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://service.example/user/comment/VEGETABLE?" + branch
                + "&" + Accounts.session() + "&evaluaction=1&skillScore=5&communicationScore=5&punctualityScore=5&commentText="
                + urlEncode("很好")).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        try (OutputStream out = c.getOutputStream()) {
            out.write("--b\r\nContent-Disposition: form-data; name=\"file0\"; filename=\"img0.png\"\r\nContent-Type: image/png\r\n\r\n"
                    .getBytes(StandardCharsets.UTF_8));
            out.write(Files.readAllBytes(Paths.get("src/main/res/drawable/a_1.png")));
            out.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"success\":true"));
    }

    public static JSONArray coupons() {
        return postAsUserExpectingSuccess("https://api.service.example/user/coupon/query", "isFailure=false").optJSONArray("data");
    }

    /** The user's orders of a state ("" all, "0000" to pay, "2000" in progress), newest first. */
    public static JSONArray orders(String status) {
        return postAsUserExpectingSuccess("http://www.vegorders.example/user/order/mine",
                "industryCode=VEGETABLE&pageNum=1&status=" + status)
                .optJSONArray("data");
    }

    /** The aunt's header as the server has it now (scores and order counts change as tests go). */
    public static JSONObject tech(String techId) throws Exception {
        return postAsUserExpectingSuccess("http://api.example/comment/VEGETABLE/tech", "eval=1&techId=" + techId)
                .getJSONObject("data");
    }

    /** The cart, 去结算, the next delivery slot, 下一步: the aunts screen once it has loaded. */
    public static MinemanningActivity aunts() {
        DistributionActivity.add = false;
        ShopcartActivity cart = AppRun.start(ShopcartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopcartActivity.class));
        AppRun.idleUntil(() -> ShopcartActivity.mlist.size() > 0);
        cart.findViewById(R.id.shopcart_pay).performClick();
        DistributionActivity dist = (DistributionActivity) AppRun.startNext(cart);
        AppRun.idleUntil(() -> text(dist, R.id.dis_tv_dh).length() > 0);
        dist.findViewById(R.id.dis_btn_sj).performClick();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        int slot = SLOT.getAndIncrement() % 12;
        wheel((WheelView) dlg.getWindow().findViewById(R.id.wheel_view_date), slot / 4);
        wheel((WheelView) dlg.getWindow().findViewById(R.id.wheel_view_time), slot % 4);
        dlg.getWindow().findViewById(R.id.time_ok).performClick();
        dist.findViewById(R.id.dis_btn_next).performClick();
        MinemanningActivity aunts = (MinemanningActivity) AppRun.startNext(dist);
        AppRun.idleUntil(() -> !MinemanningActivity.list.isEmpty()
                || aunts.findViewById(R.id.mine_empty).getVisibility() == View.VISIBLE);
        return aunts;
    }

    /** 选择 on the first aunt free at the slot: the order screen once its coupons have loaded. */
    public static PayActivity pay(MinemanningActivity aunts) {
        ListView list = (ListView) aunts.findViewById(R.id.mm_listview);
        int i = 1;
        while (!row(list, i).findViewById(R.id.choose).isEnabled()) {
            i++;
        }
        row(list, i).findViewById(R.id.choose).performClick();
        PayActivity pay = (PayActivity) AppRun.startNext(next(aunts));
        AppRun.idleUntil(() -> text(pay, R.id.pay_amout).endsWith("元"));
        return pay;
    }

    /** The activity once it has asked for its next screen (some ask through a Handler message or an answer). */
    public static Activity next(Activity a) {
        AppRun.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return a;
    }

    /** The screen the activity asks for next. */
    public static Intent started(Activity a) {
        return shadowOf(next(a)).getNextStartedActivity();
    }

    /** Its simple class name. */
    public static String opened(Activity a) {
        return started(a).getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** The data rows of a MyListView (its adapter also counts the pull header and the footer). */
    public static int rows(ListView list) {
        return list.getAdapter().getCount() - 2;
    }

    /** MyListView's footer tapped (load more), then the second the screens wait. */
    public static void more(ListView list) {
        row(list, list.getAdapter().getCount() - 1).findViewById(R.id.xlistview_footer_content).performClick();
        later(1);
    }

    /** A finger on the list's row i, moved up by dy px (0: a tap), then lifted. */
    public static void drag(ListView list, int i, int dy) {
        long t = SystemClock.uptimeMillis();
        float y = list.getChildAt(i - list.getFirstVisiblePosition()).getTop() + 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y - dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, y - dy, 0));
    }

    /** Runs the main looper's tasks due within the next seconds (the lists wait 1 s before they load). */
    public static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Turns a wheel to item i as a finger would. */
    private static void wheel(WheelView w, int i) {
        View first = ((ViewGroup) w.getChildAt(0)).getChildAt(0);
        w.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        w.layout(0, 0, 480, w.getMeasuredHeight());
        w.scrollTo(0, i * first.getLayoutParams().height);
        assertTrue("wheel", w.getSeletedIndex() == i);
    }
}
