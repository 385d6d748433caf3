// Stand-in for the app's server (stubs/backend): a tiny JSON writer and the reply envelope.
package backend;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private Json() {
    }

    /** A logical error: answered as HTTP 200 {"success":false,"msg":…,"data":null}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String msg) {
            super(msg);
        }
    }

    /** An ordered object from alternating keys and values. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> ok(String msg, Object data) {
        return obj("success", true, "msg", msg, "data", data);
    }

    /** A paged list: pager.totalPage is an integer, at least 1. */
    static Map<String, Object> page(List<?> all, int pageNum, int size) {
        int total = Math.max(1, (all.size() + size - 1) / size);
        int from = Math.min(all.size(), Math.max(0, pageNum - 1) * size);
        Map<String, Object> m = ok("", all.subList(from, Math.min(all.size(), from + size)));
        m.put("pager", obj("totalPage", total, "pageNum", pageNum, "total", all.size()));
        return m;
    }

    static Map<String, Object> fail(String msg) {
        return obj("success", false, "msg", msg, "data", null);
    }

    /** Money kept in cents, written as "12.50". */
    static String money(long cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    static long cents(String yuan) {
        return new java.math.BigDecimal(yuan.trim()).movePointRight(2).longValueExact();
    }

    static String write(Object v) {
        StringBuilder sb = new StringBuilder();
        write(v, sb);
        return sb.toString();
    }

    private static void write(Object v, StringBuilder sb) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Boolean || v instanceof Integer || v instanceof Long) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(String.valueOf(e.getKey()), sb);
                sb.append(':');
                write(e.getValue(), sb);
            }
            sb.append('}');
        } else if (v instanceof Iterable || v instanceof Object[]) {
            Iterable<?> it = v instanceof Object[] ? Arrays.asList((Object[]) v) : (Iterable<?>) v;
            sb.append('[');
            boolean first = true;
            for (Object o : it) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(o, sb);
            }
            sb.append(']');
        } else {
            String s = v.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }
}
