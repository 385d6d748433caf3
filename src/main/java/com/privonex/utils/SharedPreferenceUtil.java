/*
 * Reads and writes one string under a fixed key in the private preferences file "refreshFile". The
 * getter returns "" until something is saved.
 */
package com.privonex.utils;

import android.content.Context;

/**
 * 保存下拉刷新列表的上次更新时间
 */
public class SharedPreferenceUtil {
    private static final String FILE = "refreshFile";
    private static final String KEY_LAST_UPDATE_TIME2 = "lastUpdateTime2";

    /**
     * 从未保存过时返回""
     */
    public static String getLastUpdateTime2(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
                .getString(KEY_LAST_UPDATE_TIME2, "");
    }

    public static void saveLastUpdateTime2(Context context, String time) {
        // commit writes synchronously, so the value is on storage before this method returns.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
                .putString(KEY_LAST_UPDATE_TIME2, time).commit();
    }
}
