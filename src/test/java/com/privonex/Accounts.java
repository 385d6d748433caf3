package com.privonex;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.privonex.activity.LoginActivity;
import com.privonex.utils.PasswordUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Users for the tests: each test takes its own phone number, so tests stay independent on the one backend. */
public final class Accounts {

    public static final String PASSWORD = "secret123";
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 100000) * 1000);

    private Accounts() {
    }

    /** A phone number no test has used in this run. */
    public static String newPhone() {
        return String.format("139%08d", NEXT.incrementAndGet() % 100000000);
    }

    /** The last SMS code the backend "sent" to the phone, read from its log (it stands for the SMS gateway). */
    public static String smsCode(String phone) {
        String code = null;
        try {
            List<String> lines = Files.readAllLines(Paths.get("target/backend.log"), StandardCharsets.UTF_8);
            for (String line : lines) {
                if (line.startsWith("[SMS gateway]") && line.contains(" code for " + phone + ": ")) {
                    code = line.substring(line.lastIndexOf(' ') + 1).trim();
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return code;
    }

    /** Registers the phone with the backend directly (the account jobs test the screens that do it). */
    public static String register() {
        String phone = newPhone();
        try {
            post("http://www.shop.example/sms/reg/UA/" + phone, "");
            Context c = RuntimeEnvironment.getApplication();
            String body = "username=" + phone + "&password=" + PasswordUtils.encode(c, PASSWORD)
                    + "&verifyCode=" + smsCode(phone) + "&clientType=UA&marketCode=";
            JSONObject answer = new JSONObject(post("http://www.shop.example/user/reg", body));
            assertTrue(answer.toString(), answer.getBoolean("success"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return phone;
    }

    /** A new user, logged in through the app's own login screen. */
    public static String loggedIn() {
        String phone = register();
        login(phone, PASSWORD);
        return phone;
    }

    /** Logs in through LoginActivity (type 4: it only stores the session and closes). */
    public static void login(String phone, String password) {
        final LoginActivity login = AppRun.start(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("type", "4"));
        ((EditText) login.findViewById(R.id.login_name)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btnlogin).performClick();
        AppRun.idleUntil(login::isFinishing);
    }

    /** The app's login preferences (loginFile), where the login screen stores the session. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("loginFile", Context.MODE_PRIVATE);
    }

    /** The session that the login stored, as form fields the way the app sends them. */
    public static String session() {
        SharedPreferences sp = prefs();
        return "webName=" + urlEncode(sp.getString("webName", "")) + "&token=" + urlEncode(sp.getString("token", ""));
    }

    public static String urlEncode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Posts the form with the logged-in user's session: the backend's answer, whatever it says. */
    public static JSONObject postAsUser(String url, String form) {
        try {
            return new JSONObject(post(url, session() + "&" + form));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The same, checking that the backend answered success. */
    public static JSONObject postAsUserExpectingSuccess(String url, String form) {
        JSONObject answer = postAsUser(url, form);
        assertTrue(url + " " + answer, answer.optBoolean("success"));
        return answer;
    }

    public static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
