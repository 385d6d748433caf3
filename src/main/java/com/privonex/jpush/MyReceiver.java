/*
 * Stores the latest JPush custom message in two static fields that screens read later. Each
 * received message overwrites both, so only the most recent one survives.
 */
package com.privonex.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 接收JPush的自定义消息. 消息内容放进message, 附加字段(JSON)中的"type"指明由哪个界面
 * 显示它, 放进messageType: {"type":"1"} 首页MainActivity, "2" 我的优惠券MyCouponsActivity,
 * "3" 菜品VegetablesActivity, "4" 套餐RegulardinnerActivity. 该界面在onStart时弹出
 * 消息并把message清空. 没有type(或不是数字)时为0; 其他数值不在任何界面显示.
 */
public class MyReceiver extends BroadcastReceiver {
    public static String message = "";
    public static int messageType;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        String text = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        message = text == null ? "" : text;
        // Type starts at 0 and stays 0 when parsing fails. A missing "type" gives "" from
        // optString, and "" or any non-numeric value or malformed extras throws and is caught. For
        // example, {"type":"3"} yields 3.
        int type = 0;
        try {
            type = Integer.parseInt(new JSONObject(
                    intent.getStringExtra(JPushInterface.EXTRA_EXTRA)).optString("type"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        messageType = type;
    }
}
