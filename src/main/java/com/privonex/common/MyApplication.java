/*
 * onCreate stores the singleton and starts the push and map SDKs. Screens register through
 * addActivity, and exit() finishes every registered screen that has not been garbage-collected.
 */
package com.privonex.common;

import android.app.Activity;
import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口: 初始化推送和地图SDK, 记住打开过的界面, exit()时全部关闭.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    /**
     * 弱引用保存, 不阻止已销毁的界面被回收(回收后才从集合中消失).
     */
    private final Set<Activity> activities = Collections
            .newSetFromMap(new WeakHashMap<Activity, Boolean>());

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this assignment runs.
        instance = this;
        JPushInterface.init(this);
        SDKInitializer.initialize(this);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 关闭所有界面, 退出程序
     */
    public void exit() {
        // A copy is iterated, so the set can change during finishing without disturbing the loop.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        // Cleared so a later exit does not finish the same screens again.
        activities.clear();
    }
}
