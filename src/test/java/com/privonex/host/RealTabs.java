package com.privonex.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part for MainActivity's tabs. Robolectric's own TabHost and TabActivity only record the tabs
 * and show none; these shadows (named in robolectric.properties) let Android's own TabHost run, and start
 * each tab's activity the way the platform's LocalActivityManager does: created, started and resumed,
 * its window's view shown inside the tab.
 */
public final class RealTabs {

    private RealTabs() {
    }

    /** TabActivity as Android has it. */
    @Implements(TabActivity.class)
    public static class Tabs extends ShadowActivity {
    }

    /** TabHost as Android has it. */
    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    /** TabSpec as Android has it. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    /** Starts the tabs' activities in this process. */
    @Implements(LocalActivityManager.class)
    public static class Local {
        private final Map<String, Activity> started = new HashMap<>();
        private Activity current;

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            Activity activity = started.get(id);
            if (activity == null) {
                activity = Robolectric.buildActivity(activityClass(intent), intent).create().start().postCreate(null).resume().get();
                started.put(id, activity);
            }
            current = activity;
            return activity.getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return current;
        }

        @Implementation
        protected Activity getActivity(String id) {
            return started.get(id);
        }

        private static Class<? extends Activity> activityClass(Intent intent) {
            try {
                return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
