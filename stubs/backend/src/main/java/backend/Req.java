// Stand-in for the app's server (stubs/backend): one request, its merged parameters and uploads.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Req {
    final String path;
    /** The part of the path after a route's prefix, e.g. the phone of /sms/reg/UA/{phone}. */
    String tail = "";
    final Map<String, String> params = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    private final Store store;

    Req(Store store, String path, String query, String contentType, InputStream body) throws IOException {
        this.store = store;
        this.path = path;
        form(query);
        byte[] bytes = body.readAllBytes();
        String ct = contentType == null ? "" : contentType;
        if (ct.toLowerCase().startsWith("multipart/form-data")) {
            multipart(bytes, ct);
        } else {
            form(new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private void form(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) {
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }

    private void multipart(byte[] b, String ct) {
        String boundary = null;
        for (String part : ct.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) {
                boundary = part.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') {
                break;
            }
            int next = indexOf(b, delim, start);
            if (next < 0) {
                break;
            }
            part(b, start + 2, next - 2); // skip CRLF after the delimiter and before the next one
            pos = next;
        }
    }

    private void part(byte[] b, int from, int to) {
        int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
        if (headEnd < 0 || headEnd > to) {
            return;
        }
        String head = new String(b, from, headEnd - from, StandardCharsets.UTF_8);
        String name = null;
        String filename = null;
        String type = "application/octet-stream";
        for (String line : head.split("\r\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                name = attr(line, "name");
                filename = attr(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                type = line.substring(13).trim();
            }
        }
        if (name == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(b, headEnd + 4, Math.max(0, to - headEnd - 4));
        if (filename != null) {
            files.put(name, out.toByteArray());
            fileTypes.put(name, type);
        } else {
            params.put(name, out.toString(StandardCharsets.UTF_8));
        }
    }

    private static String attr(String line, String key) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) {
                return piece.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (b[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A parameter, trimmed; null when absent. */
    String p(String name) {
        String v = params.get(name);
        return v == null ? null : v.trim();
    }

    /** A parameter that must be present and non-empty, else the request fails with msg. */
    String need(String name, String msg) {
        String v = p(name);
        if (v == null || v.isEmpty()) {
            throw new Json.Fail(msg);
        }
        return v;
    }

    int num(String name, int dflt) {
        try {
            return Integer.parseInt(p(name));
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    /** The signed-in user; a missing or ended session fails with "请重新登陆". */
    Store.User user() {
        Store.User u = store.session(p("webName"), p("token"));
        if (u == null) {
            throw new Json.Fail("请重新登陆");
        }
        return u;
    }
}
