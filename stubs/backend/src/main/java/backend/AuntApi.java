// Stand-in for the app's server (stubs/backend): aunts (cooks) for an address and slot, their profiles and comments.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Json.fail;
import static backend.Json.obj;
import static backend.Json.ok;

final class AuntApi {
    private static final int PAGE = 10;

    private AuntApi() {
    }

    static void register(Map<String, Main.Route> routes, Store s) {
        routes.put("/user/VEGETABLE/showTechList", r -> {
            Store.User u = r.user();
            Store.Addr a = AddressApi.own(s, u, r.p("addrid"));
            String slot = r.p("sendTime");
            List<Object> list = new ArrayList<>();
            for (Store.Aunt t : s.aunts.values()) {
                if (t.cantons.contains(a.canton.id)) {
                    Map<String, Object> m = s.techHead(t);
                    m.put("isCheck", slot != null && s.slotOf(slot) != null && s.free(t, slot));
                    list.add(m);
                }
            }
            if (list.isEmpty()) {
                return fail("附近暂无可服务的大妈");
            }
            return Json.page(list, r.num("offset", 1), list.size()); // one page holds them all
        });
        routes.put("/comment/VEGETABLE/tech", r -> {
            Store.Aunt t = aunt(s, r.p("techId"));
            int[] sc = s.scores(t.id);
            List<Object> good = new ArrayList<>();
            for (Store.Comment c : s.commentsOf(t.id)) {
                if (c.eval > 0 && good.size() < PAGE) {
                    good.add(view(s, c));
                }
            }
            return ok("", obj("commentTotal", obj("goodEval", "" + sc[3], "middleEval", "" + sc[4], "badEval", "" + sc[5]),
                    "tech", s.techHead(t), "comments", good));
        });
        routes.put("/comment/userSearch", r -> {
            Store.Aunt t = aunt(s, r.p("techId"));
            int eval = r.num("eval", 1);
            List<Object> list = new ArrayList<>();
            for (Store.Comment c : s.commentsOf(t.id)) {
                if (Integer.signum(c.eval) == Integer.signum(eval)) {
                    list.add(view(s, c));
                }
            }
            Map<String, Object> page = Json.page(list, r.num("offset", 1), PAGE);
            page.put("data", obj("Comments", page.get("data")));
            return page;
        });
        routes.put("/profile/tech", r -> {
            Store.Aunt t = aunt(s, r.p("techid"));
            int[] sc = s.scores(t.id);
            return ok("", obj("techId", t.id, "realName", t.realName, "iconPath", s.img("tech", t.id),
                    "authImgPath", s.img("auth", t.id), "cardid", t.cardId, "phoneNo", t.phone,
                    "techLevel", t.level, "orderCount", "" + s.successOrder(t), "techResume", t.resume,
                    "skillScore", "" + sc[0], "communicationScore", "" + sc[1], "punctualityScore", "" + sc[2]));
        });
    }

    static Store.Aunt aunt(Store s, String id) {
        Store.Aunt t = id == null ? null : s.aunts.get(id);
        if (t == null) {
            throw new Json.Fail("大妈不存在");
        }
        return t;
    }

    private static Map<String, Object> view(Store s, Store.Comment c) {
        List<Object> images = new ArrayList<>();
        for (String i : c.images) {
            images.add(obj("imagePath", i));
        }
        return obj("branchId", c.branchId, "orderId", c.orderId, "techId", c.techId,
                "techName", s.aunts.get(c.techId).name, "userId", c.userId, "nickName", c.nick, "imagePath", c.avatar,
                "commentText", c.text, "evaluaction", "" + c.eval, "skillScore", "" + c.skill,
                "communicationScore", "" + c.comm, "punctualityScore", "" + c.punct, "createDateTime", c.created,
                "industryCode", "VEGETABLE", "imageId", "0", "images", images);
    }
}
