// Stand-in for the app's server (stubs/backend): service areas, the user's addresses, delivery slots.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Json.fail;
import static backend.Json.obj;
import static backend.Json.ok;

final class AddressApi {
    private AddressApi() {
    }

    static void register(Map<String, Main.Route> routes, Store s) {
        routes.put("/basic/cantonsInArea/VEGETABLE", r -> {
            List<Object> areas = new ArrayList<>();
            for (Store.Area a : s.areas.values()) {
                List<Object> cs = new ArrayList<>();
                for (Store.Canton c : a.cantons) {
                    cs.add(obj("cantonId", c.id, "cantonCode", c.code, "cantonName", c.name));
                }
                areas.add(obj("areaId", a.id, "areaCode", a.code, "areaName", a.name, "cantons", cs));
            }
            return ok("", areas);
        });
        routes.put("/user/addr/show", r -> {
            Store.User u = r.user();
            List<Object> list = new ArrayList<>();
            for (Store.Addr a : mine(s, u)) {
                list.add(view(s, u, a));
            }
            return ok("", list);
        });
        routes.put("/user/addr/save", r -> {
            Store.User u = r.user();
            Store.Addr a = new Store.Addr();
            a.id = s.nextId();
            a.userId = u.id;
            a.created = Store.now();
            fill(s, r, a);
            s.addrs.put(a.id, a);
            if (u.defAddr == null) {
                u.defAddr = a.id;
            }
            return ok("保存成功", a.id); // NewAddressActivity reads the new addrId from data
        });
        routes.put("/user/addr/mod", r -> {
            Store.User u = r.user();
            Store.Addr a = own(s, u, r.p("addrId"));
            fill(s, r, a);
            return ok("保存成功", a.id);
        });
        routes.put("/user/addr/setDefault", r -> {
            Store.User u = r.user();
            u.defAddr = own(s, u, r.p("addrId")).id;
            return ok("设置默认地址成功", null);
        });
        routes.put("/user/addr/del", r -> {
            Store.User u = r.user();
            Store.Addr a = own(s, u, r.p("addrId"));
            s.addrs.remove(a.id);
            if (a.id.equals(u.defAddr)) {
                List<Store.Addr> rest = mine(s, u);
                u.defAddr = rest.isEmpty() ? null : rest.get(0).id;
            }
            return ok("删除成功", null);
        });
        routes.put("/user/addr/show/def", r -> withTimes(s, r.user(), null));
        // An unknown or missing addrId falls back to the default address (a back press sends a stale one).
        routes.put("/user/addr/showOne", r -> withTimes(s, r.user(), r.p("addrId")));
    }

    /** The user's addresses, the default first. */
    static List<Store.Addr> mine(Store s, Store.User u) {
        List<Store.Addr> list = new ArrayList<>();
        for (Store.Addr a : s.addrs.values()) {
            if (a.userId.equals(u.id)) {
                list.add(a.id.equals(u.defAddr) ? 0 : list.size(), a);
            }
        }
        return list;
    }

    static Store.Addr own(Store s, Store.User u, String id) {
        Store.Addr a = id == null ? null : s.addrs.get(id);
        if (a == null || !a.userId.equals(u.id)) {
            throw new Json.Fail("地址不存在");
        }
        return a;
    }

    private static void fill(Store s, Req r, Store.Addr a) {
        Store.Area area = a.area;
        if (r.p("areaCode") != null && !r.p("areaCode").isEmpty()) {
            area = null;
            for (Store.Area x : s.areas.values()) {
                if (x.code.equals(r.p("areaCode"))) {
                    area = x;
                }
            }
        }
        Store.Canton canton = r.p("cantonId") != null && !r.p("cantonId").isEmpty() ? s.cantons.get(r.p("cantonId")) : a.canton;
        if (area == null) {
            throw new Json.Fail("请选择城市");
        }
        if (canton == null || canton.area != area) {
            throw new Json.Fail("请选择区域");
        }
        String tel = r.need("telPhone", "请输入手机号");
        if (!tel.matches("1\\d{10}")) {
            throw new Json.Fail("手机号格式不正确");
        }
        a.detail = r.need("addressDetail", "请输入详细地址");
        a.area = area;
        a.canton = canton;
        a.tel = tel;
        a.receiver = r.p("receiver") == null ? "" : r.p("receiver");
        a.lat = r.p("lat") == null ? "" : r.p("lat");
        a.lng = r.p("lng") == null ? "" : r.p("lng");
    }

    static Map<String, Object> view(Store s, Store.User u, Store.Addr a) {
        int used = 0;
        for (Store.Order o : s.orders.values()) {
            if (a.id.equals(o.address.get("addrId"))) {
                used++;
            }
        }
        String person = a.receiver.isEmpty() ? u.nick : a.receiver;
        return obj("addrId", a.id, "userId", u.id, "userName", person, "receiver", person, "telPhone", a.tel,
                "areaCode", a.area.code, "areaName", a.area.name, "cantonId", a.canton.id, "cantonName", a.canton.name,
                "userAddress", a.area.name + a.canton.name, "userAddressDetail", a.detail, "lat", a.lat, "lng", a.lng,
                "status", a.id.equals(u.defAddr) ? "1" : "0", "createDateTime", a.created, "orderNum", "" + used);
    }

    private static Object withTimes(Store s, Store.User u, String addrId) {
        Store.Addr a = addrId == null ? null : s.addrs.get(addrId);
        if (a == null || !a.userId.equals(u.id)) {
            a = u.defAddr == null ? null : s.addrs.get(u.defAddr);
        }
        if (a == null) {
            return fail("请先添加收货地址");
        }
        return ok("", obj("times", s.times(), "address", view(s, u, a)));
    }
}
