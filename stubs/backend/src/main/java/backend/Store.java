// Stand-in for the app's server (stubs/backend): all state in memory, loaded from seed.properties.
package backend;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class Store {
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final SecureRandom RANDOM = new SecureRandom();

    static final class User {
        String id, phone, pwd, webName, token, nick, icon, marketCode, sId, defAddr;
        final List<Row> cart = new ArrayList<>();
    }

    static final class Row {
        String type, rsId;
        int qty;
    }

    static final class Area {
        String id, code, name;
        final List<Canton> cantons = new ArrayList<>();
    }

    static final class Canton {
        String id, code, name;
        Area area;
    }

    static final class Addr {
        String id, userId, detail, lat, lng, tel, receiver, created;
        Area area;
        Canton canton;
    }

    static final class Dish {
        String id, name, v1, v2, v3, cookStep;
        long price;
        int sales;
        Set<String> areas;
    }

    static final class Meal {
        String id, name;
        int type;
        long price, freight;
        /** day number to [recipeId, prodNum] pairs. */
        final TreeMap<Integer, List<String[]>> days = new TreeMap<>();
    }

    static final class Aunt {
        String id, name, realName, level, phone, cardId, resume;
        long avgCents;
        int baseOrders;
        Set<String> cantons;
    }

    static final class Comment {
        String techId, branchId = "", orderId = "", userId = "0", nick, avatar, text, created;
        int eval, skill, comm, punct;
        final List<String> images = new ArrayList<>();
    }

    static final class Coupon {
        String id, userId, name, context;
        long deduction;
        LocalDate begin, end;
        boolean used;
    }

    static final class Order {
        String orderId, branchId, userId, techId, couponId, sendTime, serverDate, serverTime, created;
        /** TOPAY, CONFIRM, TOCOMMENT or SHARECOMMENT. */
        String state = "TOPAY";
        String payChannel, prepayId, tn;
        long amount, delivery, deduction;
        final List<Map<String, Object>> prods = new ArrayList<>();
        final List<Map<String, Object>> gifts = new ArrayList<>();
        Map<String, Object> address;
        boolean sharedOrder, sharedComment;
    }

    final String base;
    final Path dir;
    final Properties seed = new Properties();
    final Map<String, User> usersByPhone = new HashMap<>();
    final Map<String, User> usersByWebName = new HashMap<>();
    final Map<String, String[]> smsCodes = new HashMap<>(); // purpose:phone -> {code, expiry millis}
    final Map<String, Area> areas = new LinkedHashMap<>();
    final Map<String, Canton> cantons = new LinkedHashMap<>();
    final Map<String, Addr> addrs = new LinkedHashMap<>();
    final Map<String, Dish> dishes = new LinkedHashMap<>();
    final Map<Integer, String> mealTypes = new TreeMap<>();
    final Map<String, Meal> meals = new LinkedHashMap<>();
    final Map<String, Aunt> aunts = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final Map<String, Coupon> coupons = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>(); // by orderId
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>(); // also read outside the store's lock
    final Map<String, String> uploadTypes = new ConcurrentHashMap<>();
    int version;
    String versionFile;
    private int seq = 100;

    Store(Path seedFile, String base) throws IOException {
        this.base = base;
        this.dir = seedFile.toAbsolutePath().getParent();
        try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed.load(r);
        }
        version = Integer.parseInt(seed.getProperty("version.code"));
        versionFile = seed.getProperty("version.name");
        for (String k : keys("area.")) {
            String[] f = field(k);
            Area a = new Area();
            a.id = k.substring(5);
            a.code = f[0];
            a.name = f[1];
            areas.put(a.id, a);
        }
        for (String k : keys("canton.")) {
            String[] f = field(k);
            Canton c = new Canton();
            c.id = k.substring(7);
            c.area = areas.get(f[0]);
            c.code = f[1];
            c.name = f[2];
            c.area.cantons.add(c);
            cantons.put(c.id, c);
        }
        for (String k : keys("dish.")) {
            String[] f = field(k);
            Dish d = new Dish();
            d.id = k.substring(5);
            d.name = f[0];
            d.price = Json.cents(f[1]);
            d.v1 = f[2];
            d.v2 = f[3];
            d.v3 = f[4];
            d.sales = Integer.parseInt(f[5]);
            d.areas = new HashSet<>(Arrays.asList(f[6].split(",")));
            d.cookStep = f[7];
            dishes.put(d.id, d);
        }
        for (String k : keys("mealtype.")) {
            mealTypes.put(Integer.parseInt(k.substring(9)), seed.getProperty(k));
        }
        for (String k : keys("meal.")) {
            String[] f = field(k);
            Meal m = new Meal();
            m.id = k.substring(5);
            m.type = Integer.parseInt(f[0]);
            m.name = f[1];
            m.price = Json.cents(f[2]);
            m.freight = Json.cents(f[3]);
            for (String day : f[4].split(";")) {
                String[] dr = day.split(":");
                List<String[]> recipes = new ArrayList<>();
                for (String r : dr[1].split(",")) {
                    recipes.add(r.split("\\*"));
                }
                m.days.put(Integer.parseInt(dr[0]), recipes);
            }
            meals.put(m.id, m);
        }
        for (String k : keys("aunt.")) {
            String[] f = field(k);
            Aunt a = new Aunt();
            a.id = k.substring(5);
            a.name = f[0];
            a.realName = f[1];
            a.level = f[2];
            a.avgCents = Json.cents(f[3]);
            a.baseOrders = Integer.parseInt(f[4]);
            a.phone = f[5];
            a.cardId = f[6];
            a.resume = f[7];
            a.cantons = new HashSet<>(Arrays.asList(f[8].split(",")));
            aunts.put(a.id, a);
        }
        for (String k : keys("comment.")) {
            String[] f = field(k);
            Comment c = new Comment();
            c.techId = f[0];
            c.nick = f[1];
            c.avatar = img("avatar", "seed" + k.substring(8));
            c.eval = Integer.parseInt(f[2]);
            c.skill = Integer.parseInt(f[3]);
            c.comm = Integer.parseInt(f[4]);
            c.punct = Integer.parseInt(f[5]);
            c.text = f[6];
            c.created = f[7];
            comments.add(c);
        }
    }

    /** Seed keys with this prefix, in numeric order of their ids. */
    private List<String> keys(String prefix) {
        List<String> ks = new ArrayList<>();
        for (String k : seed.stringPropertyNames()) {
            if (k.startsWith(prefix)) {
                ks.add(k);
            }
        }
        ks.sort((a, b) -> Integer.compare(Integer.parseInt(a.substring(prefix.length())),
                Integer.parseInt(b.substring(prefix.length()))));
        return ks;
    }

    String[] field(String key) {
        return seed.getProperty(key).split("\\|", -1);
    }

    synchronized String nextId() {
        return Integer.toString(++seq);
    }

    String img(String kind, String id) {
        return base + "/img/" + kind + "/" + id + ".png";
    }

    static String now() {
        return LocalDateTime.now().format(MINUTE);
    }

    static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    User session(String webName, String token) {
        User u = webName == null ? null : usersByWebName.get(webName);
        return u != null && u.token != null && u.token.equals(token) ? u : null;
    }

    // ---- delivery days and slots, computed from today's date ----

    /** Days from tomorrow on, each with the same slots; the key is "yyyy-MM-dd HH:mm" of the slot's start. */
    List<Map<String, Object>> times() {
        List<Map<String, Object>> days = new ArrayList<>();
        int n = Integer.parseInt(seed.getProperty("delivery.days"));
        LocalDate today = LocalDate.now();
        String[] names = {"明天", "后天"};
        for (int i = 1; i <= n; i++) {
            LocalDate d = today.plusDays(i);
            String label = (i <= names.length ? names[i - 1] : "") + d.format(DateTimeFormatter.ofPattern("MM月dd日"));
            List<Map<String, Object>> details = new ArrayList<>();
            for (String slot : seed.getProperty("delivery.slots").split(",")) {
                details.add(Json.obj("key", d + " " + slot.substring(0, 5), "value", slot));
            }
            days.add(Json.obj("showTime", label, "details", details));
        }
        return days;
    }

    /** The slot label of a key that times() offers now, or null. */
    String slotOf(String key) {
        for (Map<String, Object> day : times()) {
            for (Object o : (List<?>) day.get("details")) {
                Map<?, ?> d = (Map<?, ?>) o;
                if (d.get("key").equals(key)) {
                    return (String) d.get("value");
                }
            }
        }
        return null;
    }

    // ---- cart ----

    String rowName(Row r) {
        return "G".equals(r.type) ? dishes.get(r.rsId).name : meals.get(r.rsId).name;
    }

    long rowPrice(Row r) {
        return "G".equals(r.type) ? dishes.get(r.rsId).price : meals.get(r.rsId).price;
    }

    /** goods, delivery, total (cents) and quantity of a cart. */
    long[] totals(List<Row> cart) {
        long dishGoods = 0, goods = 0, freight = 0, qty = 0;
        for (Row r : cart) {
            goods += rowPrice(r) * r.qty;
            qty += r.qty;
            if ("G".equals(r.type)) {
                dishGoods += rowPrice(r) * r.qty;
            } else {
                freight += meals.get(r.rsId).freight * r.qty;
            }
        }
        if (dishGoods > 0 && dishGoods < Json.cents(seed.getProperty("delivery.freeFrom"))) {
            freight += Json.cents(seed.getProperty("delivery.fee"));
        }
        return new long[] {goods, freight, goods + freight, qty};
    }

    int cartCount(User u) {
        return u == null ? 0 : (int) totals(u.cart)[3];
    }

    /** Promotions that the goods amount reaches: {activeName, giftName}. */
    List<String[]> promotions(long goods) {
        List<String[]> out = new ArrayList<>();
        for (String k : keys("promo.")) {
            String[] f = field(k);
            if (goods >= Json.cents(f[1])) {
                out.add(new String[] {f[0], f[2], k.substring(6)});
            }
        }
        return out;
    }

    // ---- coupons ----

    void grant(User u, String which) {
        String[] f = field("coupon." + which);
        Coupon c = new Coupon();
        c.id = nextId();
        c.userId = u.id;
        c.name = f[0];
        c.deduction = Json.cents(f[1]);
        c.begin = LocalDate.now();
        c.end = c.begin.plusDays(Integer.parseInt(f[2]));
        c.context = f[3];
        coupons.put(c.id, c);
    }

    boolean usable(Coupon c) {
        return !c.used && !LocalDate.now().isAfter(c.end);
    }

    // ---- aunts ----

    List<Comment> commentsOf(String techId) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments) {
            if (c.techId.equals(techId)) {
                out.add(0, c); // newest first
            }
        }
        return out;
    }

    /** Rounded averages {skill, communication, punctuality} and counts {good, middle, bad}. */
    int[] scores(String techId) {
        int n = 0, s = 0, c = 0, p = 0, good = 0, mid = 0, bad = 0;
        for (Comment x : commentsOf(techId)) {
            n++;
            s += x.skill;
            c += x.comm;
            p += x.punct;
            if (x.eval > 0) {
                good++;
            } else if (x.eval == 0) {
                mid++;
            } else {
                bad++;
            }
        }
        n = Math.max(n, 1);
        return new int[] {Math.round((float) s / n), Math.round((float) c / n), Math.round((float) p / n), good, mid, bad};
    }

    /** Completed orders {count, amount in cents} on top of the seed's figures. */
    long[] done(String techId) {
        long count = 0, amount = 0;
        for (Order o : orders.values()) {
            if (o.techId.equals(techId) && ("TOCOMMENT".equals(o.state) || "SHARECOMMENT".equals(o.state))) {
                count++;
                amount += o.amount;
            }
        }
        return new long[] {count, amount};
    }

    int successOrder(Aunt a) {
        return a.baseOrders + (int) done(a.id)[0];
    }

    String avgAmount(Aunt a) {
        long[] d = done(a.id);
        long n = a.baseOrders + d[0];
        return Json.money(n == 0 ? a.avgCents : (a.avgCents * a.baseOrders + d[1]) / n);
    }

    /** Whether the aunt still has the slot free (no unfinished or finished order at that time). */
    boolean free(Aunt a, String sendTime) {
        for (Order o : orders.values()) {
            if (o.techId.equals(a.id) && o.sendTime.equals(sendTime)) {
                return false;
            }
        }
        return true;
    }

    Map<String, Object> techHead(Aunt a) {
        int[] s = scores(a.id);
        return Json.obj("techId", a.id, "techName", a.name, "techLevel", a.level, "iconPath", img("tech", a.id),
                "imageId", a.id, "skillScore", "" + s[0], "communicationScore", "" + s[1],
                "punctualityScore", "" + s[2], "successOrder", "" + successOrder(a), "avgAmount", avgAmount(a),
                "checkStatus", "1");
    }
}
