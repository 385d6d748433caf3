// Stand-in for the app's server (stubs/backend): starts http and https on 127.0.0.1 and routes every request.
//
// Run: java -cp <classes> backend.Main [http=80] [https=443] [keystore=target/backend.p12] [storepass=changeit]
//          [seed=stubs/backend/seed.properties] [base=http://www.shop.example] [log=<file>, else stdout]
// or the same settings as -Dbackend.http=… -Dbackend.https=… -Dbackend.keystore=… -Dbackend.storepass=…
// -Dbackend.seed=… -Dbackend.base=… (args win). Without the keystore file it serves http only.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Main {
    /** One API path; a key ending in "/*" matches its prefix and hands the rest to Req.tail. */
    interface Route {
        Object handle(Req r);
    }

    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private Main(Store store) {
        this.store = store;
        AccountApi.register(routes, store);
        AddressApi.register(routes, store);
        ShopApi.register(routes, store);
        AuntApi.register(routes, store);
        OrderApi.register(routes, store);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Map<String, String> cfg = new HashMap<>();
        for (String k : new String[] {"http", "https", "keystore", "storepass", "seed", "base", "log"}) {
            if (System.getProperty("backend." + k) != null) {
                cfg.put(k, System.getProperty("backend." + k));
            }
        }
        for (String a : args) {
            int eq = a.indexOf('=');
            if (eq > 0) {
                cfg.put(a.substring(0, eq).replaceFirst("^-*D?(backend\\.)?", ""), a.substring(eq + 1));
            }
        }
        if (cfg.containsKey("log")) { // the log file, where the SMS codes it "sends" can be read
            System.setOut(new java.io.PrintStream(new java.io.FileOutputStream(cfg.get("log")), true, "UTF-8"));
        }
        Path seed = Path.of(cfg.getOrDefault("seed", "stubs/backend/seed.properties"));
        Main main = new Main(new Store(seed, cfg.getOrDefault("base", "http://www.shop.example")));
        InetAddress lo = InetAddress.getByName("127.0.0.1");

        HttpServer http = HttpServer.create(new InetSocketAddress(lo, Integer.parseInt(cfg.getOrDefault("http", "80"))), 50);
        http.createContext("/", main::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        System.out.println("backend: http on " + http.getAddress());

        Path ks = Path.of(cfg.getOrDefault("keystore", "target/backend.p12"));
        if (Files.exists(ks)) {
            char[] pass = cfg.getOrDefault("storepass", "changeit").toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(ks.toFile())) {
                store.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(
                    new InetSocketAddress(lo, Integer.parseInt(cfg.getOrDefault("https", "443"))), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", main::serve);
            https.setExecutor(Executors.newFixedThreadPool(4));
            https.start();
            System.out.println("backend: https on " + https.getAddress());
        } else {
            System.out.println("backend: no keystore at " + ks + ", serving http only");
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", images.computeIfAbsent(path, Main::png));
            } else if (path.startsWith("/upload/") && store.uploads.containsKey(path.substring(8))) {
                send(ex, 200, store.uploadTypes.get(path.substring(8)), store.uploads.get(path.substring(8)));
            } else if (path.equals("/wap/protocol")) {
                send(ex, 200, "text/html; charset=UTF-8", Files.readAllBytes(store.dir.resolve("protocol.html")));
            } else if (path.equals("/download/" + store.versionFile)) {
                send(ex, 200, "application/vnd.android.package-archive", updateFile());
            } else {
                api(ex, path);
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        Req req = new Req(store, path, ex.getRequestURI().getRawQuery(),
                ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody());
        Route route = routes.get(path);
        if (route == null) {
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                String prefix = e.getKey().substring(0, e.getKey().length() - 1);
                if (e.getKey().endsWith("/*") && path.startsWith(prefix) && path.length() > prefix.length()) {
                    route = e.getValue();
                    req.tail = path.substring(prefix.length());
                }
            }
        }
        System.out.println(ex.getRequestMethod() + " " + path);
        if (route == null) {
            send(ex, 404, "application/json; charset=UTF-8", Json.write(Json.fail("接口不存在")).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Object reply;
        synchronized (store) {
            try {
                reply = route.handle(req);
            } catch (Json.Fail f) {
                reply = Json.fail(f.getMessage());
            }
        }
        send(ex, 200, "application/json; charset=UTF-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A placeholder picture: one solid square whose colour follows the path, so pictures tell apart. */
    private static byte[] png(String path) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The released update file: a small archive standing in for the new version's package. */
    private byte[] updateFile() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Stand-in update package, versionCode " + store.version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
