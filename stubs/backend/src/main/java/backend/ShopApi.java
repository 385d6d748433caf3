// Stand-in for the app's server (stubs/backend): dishes, dish detail, set meals and the cart.
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.Json.fail;
import static backend.Json.money;
import static backend.Json.obj;
import static backend.Json.ok;

final class ShopApi {
    private static final int PAGE = 8;

    private ShopApi() {
    }

    static void register(Map<String, Main.Route> routes, Store s) {
        routes.put("/search/prod/vegetable", r -> {
            Store.User u = s.session(r.p("webName"), r.p("token")); // optional: a dead session browses as a guest
            List<Store.Dish> found = new ArrayList<>();
            for (Store.Dish d : s.dishes.values()) {
                if (match(r.p("v1"), d.v1) && match(r.p("v2"), d.v2) && match(r.p("v3"), d.v3)
                        && (empty(r.p("recipeName")) || d.name.contains(r.p("recipeName")))
                        && (empty(r.p("areaCode")) || d.areas.contains("*") || d.areas.contains(r.p("areaCode")))) {
                    found.add(d);
                }
            }
            if ("HOTUP".equals(r.p("sort"))) {
                found.sort(Comparator.comparingInt((Store.Dish d) -> d.sales).reversed());
            }
            List<Object> list = new ArrayList<>();
            for (Store.Dish d : found) {
                list.add(obj("recipeId", d.id, "recipeName", d.name, "price", money(d.price), "iconPath",
                        s.img("dish", d.id), "imageId", d.id, "orderNum", "" + d.sales, "status", "1"));
            }
            Map<String, Object> page = Json.page(list, r.num("pageNum", 1), PAGE);
            page.put("data", obj("cartNum", "" + s.cartCount(u), "recipeList", page.get("data")));
            return page;
        });
        // Dish detail (VegeTableInfoActivity): recipeId.
        routes.put("/vegetable/detail", r -> {
            Store.Dish d = s.dishes.get(r.need("recipeId", "菜品不存在"));
            if (d == null) {
                return fail("菜品不存在");
            }
            return ok("", obj("recipeId", d.id, "recipeName", d.name, "price", money(d.price),
                    "iconPath", s.img("dish", d.id), "orderNum", "" + d.sales, "cookStep", d.cookStep));
        });
        routes.put("/search/setmeal", r -> {
            List<Object> types = new ArrayList<>();
            for (Map.Entry<Integer, String> t : s.mealTypes.entrySet()) {
                types.add(obj("setmealType", t.getKey(), "setmealTypeName", t.getValue()));
            }
            int type = r.num("setmealType", s.mealTypes.keySet().iterator().next());
            List<Object> list = new ArrayList<>();
            for (Store.Meal m : s.meals.values()) {
                if (m.type == type) {
                    list.add(obj("setmealType", "" + m.type, "setmealId", m.id, "setmealName", m.name,
                            "setmealPrice", money(m.price), "setmealFreight", money(m.freight),
                            "setMealRecipes", days(s, m, true)));
                }
            }
            return ok("", obj("setMealTypeList", types, "setMealList", list));
        });
        routes.put("/user/cart/vegetable/add/*", r -> {
            Store.User u = r.user();
            String type = r.tail;
            String rsId = r.need("rsId", "商品不存在");
            if (!("G".equals(type) ? s.dishes : "C".equals(type) ? s.meals : Map.of()).containsKey(rsId)) {
                return fail("商品不存在");
            }
            int qty = r.num("quantity", 0);
            if (qty < 1) {
                return fail("数量不正确");
            }
            Store.Row row = row(u, type, rsId);
            if (row == null) {
                row = new Store.Row();
                row.type = type;
                row.rsId = rsId;
                u.cart.add(row);
            }
            row.qty += qty;
            return ok("添加成功", obj("cartNum", "" + s.cartCount(u)));
        });
        routes.put("/user/cart/vegetable/query", r -> {
            Store.User u = r.user();
            if (u.cart.isEmpty()) {
                return fail("购物车是空的");
            }
            long[] t = s.totals(u.cart);
            List<Object> carts = new ArrayList<>();
            for (Store.Row row : u.cart) {
                Map<String, Object> m = obj("cartType", row.type, "rsId", row.rsId, "recipeName", s.rowName(row),
                        "price", money(s.rowPrice(row)), "quantity", "" + row.qty, "userId", u.id);
                if ("C".equals(row.type)) {
                    Store.Meal meal = s.meals.get(row.rsId);
                    m.put("limitDay", "" + meal.days.size());
                    m.put("orderNum", "0");
                    m.put("mealRecipes", days(s, meal, false));
                } else {
                    m.put("limitDay", "");
                    m.put("orderNum", "" + s.dishes.get(row.rsId).sales);
                }
                carts.add(m);
            }
            List<Object> gifts = new ArrayList<>();
            List<Object> actives = new ArrayList<>();
            for (String[] p : s.promotions(t[0])) {
                actives.add(obj("activeName", p[0]));
                gifts.add(obj("giftName", p[1]));
            }
            Map<String, Object> data = obj("totalQuantity", "" + t[3],
                    "total", obj("deliverExpends", money(t[1]), "totalExpends", money(t[2])), "carts", carts);
            if (!gifts.isEmpty()) {
                data.put("gifts", gifts);
                data.put("activeNameList", actives);
            }
            return ok("", data);
        });
        routes.put("/user/cart/vegetable/mod/*", r -> {
            Store.User u = r.user();
            Store.Row row = row(u, r.tail, r.p("rsId"));
            if (row == null) {
                return fail("购物车中没有该商品");
            }
            row.qty += "true".equals(r.p("isAdd")) ? 1 : -1;
            if (row.qty <= 0) {
                u.cart.remove(row);
            }
            long[] t = s.totals(u.cart);
            return ok("", obj("deliverExpends", money(t[1]), "totalExpends", money(t[2]), "totalQuantity", "" + t[3]));
        });
    }

    private static boolean empty(String v) {
        return v == null || v.isEmpty();
    }

    private static boolean match(String want, String have) {
        return empty(want) || want.equals(have);
    }

    private static Store.Row row(Store.User u, String type, String rsId) {
        for (Store.Row row : u.cart) {
            if (row.type.equals(type) && row.rsId.equals(rsId)) {
                return row;
            }
        }
        return null;
    }

    /** A set meal's days; numbers as ints for /search/setmeal, as strings (and no images) for the cart. */
    private static List<Object> days(Store s, Store.Meal m, boolean forSearch) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, List<String[]>> day : m.days.entrySet()) {
            List<Object> recipes = new ArrayList<>();
            for (String[] rp : day.getValue()) {
                String name = s.dishes.get(rp[0]).name;
                recipes.add(forSearch
                        ? obj("recipeId", Integer.parseInt(rp[0]), "recipeName", name, "prodNum", Integer.parseInt(rp[1]))
                        : obj("recipeId", rp[0], "recipeName", name, "prodNum", rp[1]));
            }
            out.add(forSearch
                    ? obj("day", day.getKey(), "prodSetmealImages",
                            List.of(obj("imagePath", s.img("meal", m.id + "-" + day.getKey()))), "recipes", recipes)
                    : obj("day", "" + day.getKey(), "recipes", recipes));
        }
        return out;
    }
}
