package com.privonex;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Orders for the comment, share and coupon tests, made through the backend directly as the logged-in user
 * (another issue's tests drive the ordering screens).
 */
public final class CommentSteps {

    private CommentSteps() {
    }

    /**
     * Places an order of one 红烧肉 with the aunt (7 in 浦东新区, 8 or 9 in Beijing: the checkout tests' users live in 徐汇区)
     * and the coupon ("" for none); returns its orderId.
     */
    public static String order(String techId, String couponId) throws Exception {
        String addrId = call("/user/addr/save", ("7".equals(techId) ? "areaCode=310100&cantonId=14" : "areaCode=110100&cantonId=22")
                + "&telPhone=13800000000&addressDetail=" + enc("幸福路1号")).getString("data");
        call("/user/cart/vegetable/add/G", "rsId=101&quantity=1");
        for (int day = 1; day <= 3; day++) {
            for (String slot : new String[] {"10:00", "11:00", "17:00", "18:00"}) {
                JSONObject r = post("/user/order/vegetable/add", "techId=" + techId + "&addrId=" + addrId
                        + "&userCouponId=" + couponId + "&sendTime=" + enc(LocalDate.now().plusDays(day) + " " + slot));
                if (r.getBoolean("success")) {
                    return r.getJSONObject("data").getJSONObject("orderView").getString("orderId");
                }
            }
        }
        throw new AssertionError("the aunt has no free slot");
    }

    /** An order of the logged-in user, paid and its receipt confirmed, so it can be commented; returns its branchId. */
    public static String commentable(String techId) throws Exception {
        String branchId = call("/user/order/paid/WEIXIN/" + order(techId, ""), "")
                .getJSONObject("data").getString("branchId");
        call("/user/order/vegetable/complete", "branchId=" + branchId);
        return branchId;
    }

    /** Posts the form with the logged-in user's session and checks that the backend answered success. */
    public static JSONObject call(String path, String form) throws Exception {
        JSONObject r = post(path, form);
        assertTrue(path + " " + r, r.getBoolean("success"));
        return r;
    }

    public static JSONObject post(String path, String form) throws Exception {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("loginFile", 0);
        return new JSONObject(Accounts.post("http://www.shop.example" + path, form + "&webName="
                + sp.getString("webName", "") + "&token=" + sp.getString("token", "")));
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, StandardCharsets.UTF_8.name());
    }
}
