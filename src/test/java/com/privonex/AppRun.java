package com.privonex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.privonex.activity.MainActivity;
import com.privonex.activity.MyCouponsActivity;
import com.privonex.adapter.ShopCartAdapter;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the host does for the app in the tests and the start: waits for the backend, runs the main looper, reads screens. */
public final class AppRun {

    private AppRun() {
    }

    /** Waits until the backend stand-in listens on port 80 (the build starts it beside the tests). */
    public static void waitForBackend() {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", 80), 500);
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) {
                    throw new IllegalStateException("the backend stand-in does not answer on port 80", e);
                }
                sleep(200);
            }
        }
    }

    /** Waits for the backend; no orders tab, UnionPay answer, coupons screen or cart list left by an earlier test. */
    public static void freshStart() {
        waitForBackend();
        MainActivity.statuss = false;
        MainActivity.isreceive = false;
        MyCouponsActivity.coupon = false;
        ShopCartAdapter.mlCart = null;
    }

    /** Runs the main looper (where loopj hands its answers) until the condition holds; after 20 s it fails, saying what was pending. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(50);
        }
        throw new AssertionError("waited 20 s; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                + "; main looper idle: " + shadowOf(Looper.getMainLooper()).isIdle() + "; requests: " + requests());
    }

    /** The HTTP client's worker threads: where each stands, and whether it was interrupted. */
    private static String requests() {
        StringBuilder b = new StringBuilder();
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) {
                if (e.getClassName().startsWith("com.loopj")) {
                    b.append(t.getKey().getName()).append(t.getKey().isInterrupted() ? " (interrupted) " : " ")
                            .append(t.getValue()[0]).append(" | ");
                    break;
                }
            }
        }
        return b.toString();
    }

    /** Starts the activity as Android would (create, start, resume, visible). */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the screen that the activity asked for last. */
    public static Activity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no screen was started");
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return start(type, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The app started as the launcher does. */
    public static MainActivity startMain() {
        freshStart(); // as in a new process
        return start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /** The screen of the tab MainActivity shows now. */
    public static Activity currentTab(MainActivity main) {
        return main.getLocalActivityManager().getCurrentActivity();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Row i of a list, bound by the list's own adapter (0 is MyListView's pull header). */
    public static View row(AdapterView<?> list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** The list of the popup that shows last. */
    public static ListView latestPopupList() {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return content instanceof ListView ? (ListView) content : (ListView) content.findViewById(R.id.title_list);
    }

    /** Taps the row of the popup that shows last. */
    public static void pickInLatestPopup(int position) {
        ListView list = latestPopupList();
        list.performItemClick(row(list, position), position, position);
    }

    /** The texts of the shown TextViews (buttons and fields included), in screen order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
