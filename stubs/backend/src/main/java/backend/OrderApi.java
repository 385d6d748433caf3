// Stand-in for the app's server (stubs/backend): coupons, orders, payment parameters (no money moves),
// confirmation, comments and share rewards.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static backend.Json.fail;
import static backend.Json.money;
import static backend.Json.obj;
import static backend.Json.ok;

final class OrderApi {
    private static final int PAGE = 5;
    private static final Map<String, String[]> STATES = Map.of( // state -> {status, status name}
            "TOPAY", new String[] {"0000", "待付款"}, "CONFIRM", new String[] {"2000", "采配中"},
            "TOCOMMENT", new String[] {"6000", "待评价"}, "SHARECOMMENT", new String[] {"6000", "已完成"});

    private OrderApi() {
    }

    static void register(Map<String, Main.Route> routes, Store s) {
        routes.put("/user/coupon/query", r -> {
            Store.User u = r.user();
            boolean history = "true".equals(r.p("isFailure"));
            List<Object> list = new ArrayList<>();
            for (Store.Coupon c : s.coupons.values()) {
                if (c.userId.equals(u.id) && s.usable(c) != history) {
                    list.add(coupon(c));
                }
            }
            return list.isEmpty() ? fail("暂无优惠券") : ok("", list);
        });
        // Admin path for tests only: POST /admin/coupon with userCouponId and endDate (yyyy-MM-dd) moves the
        // coupon's last day, e.g. into the past to let it expire.
        routes.put("/admin/coupon", r -> {
            Store.Coupon c = s.coupons.get(r.need("userCouponId", "优惠券不存在"));
            if (c == null) {
                return fail("优惠券不存在");
            }
            c.end = LocalDate.parse(r.need("endDate", "请填写日期"));
            return ok("", coupon(c));
        });
        routes.put("/user/coupon/show/VEGETABLE", r -> {
            Store.User u = r.user();
            List<Object> list = new ArrayList<>();
            for (Store.Coupon c : s.coupons.values()) {
                if (c.userId.equals(u.id) && s.usable(c)) {
                    list.add(coupon(c));
                }
            }
            return list.isEmpty() ? fail("无可用的优惠券") : ok("", list);
        });
        routes.put("/user/coupon/payAmount/VEGETABLE", r -> {
            Store.User u = r.user();
            if (u.cart.isEmpty()) {
                return fail("购物车是空的");
            }
            long total = s.totals(u.cart)[2];
            return ok("", money(total - deduction(s, u, r.p("userCouponId"), total)));
        });
        routes.put("/user/order/vegetable/add", r -> {
            Store.User u = r.user();
            if (u.cart.isEmpty()) {
                return fail("购物车是空的");
            }
            Store.Addr a = AddressApi.own(s, u, r.p("addrId"));
            String slot = s.slotOf(r.need("sendTime", "请选择配送时间"));
            if (slot == null) {
                return fail("请选择配送时间");
            }
            Store.Aunt t = AuntApi.aunt(s, r.p("techId"));
            if (!t.cantons.contains(a.canton.id)) {
                return fail("该大妈不在您的地址附近服务");
            }
            if (!s.free(t, r.p("sendTime"))) {
                return fail("该大妈此时段订单已满，请重新选择");
            }
            long[] tot = s.totals(u.cart);
            Store.Order o = new Store.Order();
            String n = s.nextId();
            o.orderId = "O" + LocalDate.now().toString().replace("-", "") + n;
            o.branchId = "B" + LocalDate.now().toString().replace("-", "") + n;
            o.userId = u.id;
            o.techId = t.id;
            o.sendTime = r.p("sendTime");
            o.serverDate = o.sendTime.substring(0, 10);
            o.serverTime = slot;
            o.created = Store.now();
            o.amount = tot[2];
            o.delivery = tot[1];
            o.deduction = deduction(s, u, r.p("userCouponId"), tot[2]);
            if (o.deduction > 0) {
                o.couponId = r.p("userCouponId");
                s.coupons.get(o.couponId).used = true;
            }
            for (Store.Row row : u.cart) {
                o.prods.add(obj("id", row.rsId, "prodName", s.rowName(row), "prodNum", "" + row.qty,
                        "price", money(s.rowPrice(row)), "cartType", row.type));
            }
            for (String[] p : s.promotions(tot[0])) {
                o.gifts.add(obj("giftId", p[2], "giftName", p[1], "giftNum", "1"));
            }
            Map<String, Object> addr = AddressApi.view(s, u, a);
            o.address = addr;
            s.orders.put(o.orderId, o);
            u.cart.clear();
            return ok("下单成功", obj("orderView", obj("orderId", o.orderId, "payAmount", money(o.amount - o.deduction))));
        });
        routes.put("/user/pay/weixin", r -> {
            Store.Order o = toPay(s, r);
            // The prepay id is made up here from random hex and kept on the order, whereas WeChat
            // Pay issues a prepay id from its own unified-order call; the signed fields that
            // follow are built from it all the same.
            o.prepayId = "wx" + Store.randomHex(14);
            Map<String, String> p = new TreeMap<>();
            p.put("appid", s.seed.getProperty("weixin.appid"));
            p.put("partnerid", s.seed.getProperty("weixin.partnerid"));
            p.put("prepayid", o.prepayId);
            p.put("noncestr", Store.randomHex(16));
            p.put("timestamp", "" + System.currentTimeMillis() / 1000);
            p.put("package", "Sign=WXPay");
            StringBuilder sb = new StringBuilder();
            p.forEach((k, v) -> sb.append(k).append('=').append(v).append('&'));
            Map<String, Object> data = new TreeMap<>(p);
            data.put("sign", md5(sb + "key=" + s.seed.getProperty("weixin.key")).toUpperCase());
            return ok("", data);
        });
        routes.put("/user/pay/upmp", r -> {
            Store.Order o = toPay(s, r);
            // The tn is 21 random digits made here and kept on the order, whereas in UnionPay's
            // mobile payment the transaction number is issued by UnionPay's server.
            o.tn = Store.randomDigits(21);
            return ok("", obj("orderId", o.orderId, "tn", o.tn));
        });
        routes.put("/user/order/paid/*", r -> {
            Store.User u = r.user();
            String[] ch = r.tail.split("/", 2);
            Store.Order o = ch.length < 2 ? null : s.orders.get(ch[1]);
            if (o == null || !o.userId.equals(u.id)) {
                return fail("订单不存在");
            }
            // The order is marked paid on the channel word in the path alone, with no query to
            // WeChat Pay, UnionPay or any other payment service.
            if ("TOPAY".equals(o.state)) {
                boolean free = o.amount - o.deduction == 0;
                if ("NOPAY".equals(ch[0]) != free || !List.of("NOPAY", "WEIXIN", "UPMP", "ALIPAY").contains(ch[0])) {
                    return fail("订单尚未支付");
                }
                o.state = "CONFIRM";
                o.payChannel = ch[0];
                for (Map<String, Object> p : o.prods) {
                    if ("G".equals(p.get("cartType"))) {
                        s.dishes.get(p.get("id")).sales += Integer.parseInt((String) p.get("prodNum"));
                    }
                }
            }
            return ok("", obj("branchId", o.branchId, "orderId", o.orderId, "createTime", o.created,
                    "serverDate", o.serverDate, "serverTime", o.serverTime, "shareOrderAd", !o.sharedOrder,
                    "actImgPath", s.img("ad", "share-order"), "shareView", share(s, o, "order")));
        });
        routes.put("/user/order/mine", r -> {
            Store.User u = r.user();
            String status = r.p("status");
            List<Object> list = new ArrayList<>();
            for (Store.Order o : s.orders.values()) {
                if (o.userId.equals(u.id) && (status == null || status.isEmpty() || STATES.get(o.state)[0].equals(status))) {
                    Store.Aunt t = s.aunts.get(o.techId);
                    List<Object> prods = new ArrayList<>();
                    for (Map<String, Object> p : o.prods) {
                        prods.add(obj("id", p.get("id"), "prodName", p.get("prodName"), "prodNum", p.get("prodNum")));
                    }
                    list.add(0, obj("orderId", o.orderId, "branchId", o.branchId, "status", STATES.get(o.state)[0],
                            "branchStatus", STATES.get(o.state)[0], "branchStatusName", STATES.get(o.state)[1],
                            "button", o.state, "createTime", o.created, "industryCode", "VEGETABLE",
                            "orderAmount", money(o.amount), "serverDate", o.serverDate, "serverTime", o.serverTime,
                            "techId", t.id, "techName", t.name, "techLevel", t.level, "techIcon", s.img("tech", t.id),
                            "imageId", t.id, "prodInOrders", prods, "gifts", o.gifts,
                            "shareView", share(s, o, "SHARECOMMENT".equals(o.state) ? "comment" : "order")));
                }
            }
            return Json.page(list, r.num("pageNum", 1), PAGE);
        });
        routes.put("/user/order/vegertable/info", r -> {
            Store.Order o = branch(s, r, r.p("orderVegetableId"));
            Store.Aunt t = s.aunts.get(o.techId);
            int[] sc = s.scores(t.id);
            List<Object> coupons = new ArrayList<>();
            if (o.deduction > 0) {
                coupons.add(obj("deductionAmount", o.deduction % 100 == 0 ? "" + o.deduction / 100 : money(o.deduction)));
            }
            return ok("", obj("coupons", coupons,
                    "orderView", obj("orderId", o.orderId, "branchId", o.branchId, "createTime", o.created,
                            "serverDate", o.serverDate, "serverTime", o.serverTime, "payAmount", money(o.amount - o.deduction),
                            "orderAmount", money(o.amount), "serviceCharge", money(o.delivery), "button", o.state,
                            "prodInOrders", o.prods, "gifts", o.gifts),
                    "serviceAddress", o.address,
                    "techInfo", obj("techId", t.id, "techName", t.name, "iconPath", s.img("tech", t.id),
                            "techLevel", t.level, "phoneno", t.phone, "skillScore", "" + sc[0],
                            "communicationScore", "" + sc[1], "punctualityScore", "" + sc[2])));
        });
        routes.put("/user/order/vegetable/complete", r -> {
            Store.Order o = branch(s, r, r.p("branchId"));
            if (!"CONFIRM".equals(o.state)) {
                return fail("订单当前不能确认收货");
            }
            o.state = "TOCOMMENT";
            return ok("确认收货成功", null);
        });
        routes.put("/user/order/mine/detail", r -> {
            Store.Order o = branch(s, r, r.p("branchId"));
            Store.Aunt t = s.aunts.get(o.techId);
            return ok("", obj("branchId", o.branchId, "orderId", o.orderId, "createTime", o.created,
                    "techName", t.name, "techIcon", s.img("tech", t.id), "techLevel", t.level,
                    "orderAmount", money(o.amount), "serverDate", o.serverDate, "serverTime", o.serverTime,
                    "prodInOrders", o.prods, "shareView", share(s, o, "comment")));
        });
        Main.Route comment = r -> {
            Store.Order o = branch(s, r, r.p("branchId"));
            if (!"TOCOMMENT".equals(o.state)) {
                return fail("该订单不能评价");
            }
            Store.Comment c = new Store.Comment();
            c.text = r.need("commentText", "请填写评价内容");
            c.eval = Integer.signum(r.num("evaluaction", 1));
            c.skill = score(r.num("skillScore", 0));
            c.comm = score(r.num("communicationScore", 0));
            c.punct = score(r.num("punctualityScore", 0));
            Store.User u = r.user();
            c.techId = o.techId;
            c.branchId = o.branchId;
            c.orderId = o.orderId;
            c.userId = u.id;
            c.nick = u.nick;
            c.avatar = u.icon;
            c.created = Store.now();
            for (int i = 0; i < 3; i++) {
                byte[] f = r.files.get("file" + i);
                if (f != null && f.length > 0) {
                    c.images.add(AccountApi.upload(s, f, r.fileTypes.get("file" + i)));
                }
            }
            s.comments.add(c);
            o.state = "SHARECOMMENT";
            Map<String, Object> data = share(s, o, "comment");
            data.put("actImgPath", s.img("ad", "share-comment"));
            return ok("评价成功", data);
        };
        routes.put("/user/comment/VEGETABLE", comment);
        routes.put("/user/comment1/VEGETABLE", comment);
        routes.put("/user/share/order", r -> {
            Store.User u = r.user();
            Store.Order o = s.orders.get(r.need("orderId", "订单不存在"));
            if (o == null || !o.userId.equals(u.id) || "TOPAY".equals(o.state)) {
                return fail("订单不存在");
            }
            if (o.sharedOrder) {
                return fail("分享成功！该订单已领取过优惠券");
            }
            o.sharedOrder = true;
            s.grant(u, "share");
            return ok("分享成功，送您一张优惠券", null);
        });
        routes.put("/user/share/comment", r -> {
            Store.Order o = branch(s, r, r.p("branchId"));
            if (!"SHARECOMMENT".equals(o.state)) {
                return fail("该订单还没有评价");
            }
            if (o.sharedComment) {
                return fail("分享成功！该评价已领取过优惠券");
            }
            o.sharedComment = true;
            s.grant(r.user(), "share");
            return ok("分享成功，送您一张优惠券", null);
        });
    }

    private static Map<String, Object> coupon(Store.Coupon c) {
        String explain = "下单立减" + money(c.deduction) + "元，" + c.begin + "至" + c.end + "有效";
        return obj("userCouponId", c.id, "couponName", c.name, "context", c.context, "couponExplain", explain,
                "deductionAmount", money(c.deduction), "beginDate", c.begin.toString(), "endDate", c.end.toString(),
                "status", c.used ? "2" : LocalDate.now().isAfter(c.end) ? "1" : "0");
    }

    /** The deduction of a usable coupon of the user on this total, never more than the total. */
    private static long deduction(Store s, Store.User u, String couponId, long total) {
        if (couponId == null || couponId.isEmpty()) {
            return 0;
        }
        Store.Coupon c = s.coupons.get(couponId);
        if (c == null || !c.userId.equals(u.id) || !s.usable(c)) {
            throw new Json.Fail("优惠券不可用");
        }
        return Math.min(c.deduction, total);
    }

    private static Store.Order toPay(Store s, Req r) {
        Store.User u = r.user();
        Store.Order o = s.orders.get(r.need("orderId", "订单不存在"));
        if (o == null || !o.userId.equals(u.id)) {
            throw new Json.Fail("订单不存在");
        }
        if (!"TOPAY".equals(o.state)) {
            throw new Json.Fail("订单已支付");
        }
        return o;
    }

    private static Store.Order branch(Store s, Req r, String branchId) {
        Store.User u = r.user();
        for (Store.Order o : s.orders.values()) {
            if (o.branchId.equals(branchId) && o.userId.equals(u.id)) {
                return o;
            }
        }
        throw new Json.Fail("订单不存在");
    }

    private static int score(int v) {
        return Math.max(0, Math.min(5, v));
    }

    private static Map<String, Object> share(Store s, Store.Order o, String what) {
        String aunt = s.aunts.get(o.techId).name;
        return obj("imgPath", s.img("share", what), "linkUrl", s.base + "/share/" + what + "/" + o.branchId,
                "title", "order".equals(what) ? "我下单买菜啦，" + aunt + "帮我买好送上门" : "我给" + aunt + "写了评价，快来看看");
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
