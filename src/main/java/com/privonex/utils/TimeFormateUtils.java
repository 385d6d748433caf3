/*
 * Turns epoch milliseconds into minute-precision text in the device's default time zone, building
 * a new formatter on every call.
 */
package com.privonex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormateUtils {

    /**
     * 把毫秒时间转成列表头部"上次更新时间"显示的文字, 如 2024-05-01 10:00
     */
    public static String formateTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }
}
