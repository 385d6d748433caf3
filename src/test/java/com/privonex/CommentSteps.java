package com.privonex;

import java.time.LocalDate;

import org.json.JSONObject;

/**
 * Orders for the comment, share and coupon tests, made through the backend directly as the logged-in user
 * (another issue's tests drive the ordering screens).
 */
public final class CommentSteps {

    /** The host of the shop's requests, as the app names it. */
    public static final String SHOP = "http://www.shop.example";

    private CommentSteps() {
    }

    /**
     * Places an order of one 红烧肉 with the aunt (7 in 浦东新区, 8 or 9 in Beijing: the checkout tests' users live in 徐汇区)
     * and the coupon ("" for none); returns its orderId.
     */
    public static String order(String techId, String couponId) throws Exception {
        String addrId = Accounts.postAsUserExpectingSuccess(SHOP + "/user/addr/save", ("7".equals(techId)
                ? "areaCode=310100&cantonId=14" : "areaCode=110100&cantonId=22")
                + "&telPhone=13800000000&addressDetail=" + Accounts.urlEncode("幸福路1号")).getString("data");
        ShopSteps.addToCart("G", "101", 1);
        for (int day = 1; day <= 3; day++) {
            for (String slot : new String[] {"10:00", "11:00", "17:00", "18:00"}) {
                JSONObject r = Accounts.postAsUser(SHOP + "/user/order/vegetable/add", "techId=" + techId + "&addrId=" + addrId
                        + "&userCouponId=" + couponId
                        + "&sendTime=" + Accounts.urlEncode(LocalDate.now().plusDays(day) + " " + slot));
                if (r.getBoolean("success")) {
                    return r.getJSONObject("data").getJSONObject("orderView").getString("orderId");
                }
            }
        }
        throw new AssertionError("the aunt has no free slot");
    }

    /** An order of the logged-in user, paid and its receipt confirmed, so it can be commented; returns its branchId. */
    public static String commentable(String techId) throws Exception {
        String branchId = Accounts.postAsUserExpectingSuccess(SHOP + "/user/order/paid/WEIXIN/" + order(techId, ""), "")
                .getJSONObject("data").getString("branchId");
        Accounts.postAsUserExpectingSuccess(SHOP + "/user/order/vegetable/complete", "branchId=" + branchId);
        return branchId;
    }
}
