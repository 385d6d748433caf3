/*
 * Base for the screens shown here: it drops the system title bar, registers each screen with
 * MyApplication so exit() can close it, and acts as the click listener, with an empty onClick that
 * subclasses override.
 */
package com.privonex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.privonex.common.MyApplication;

/**
 * 各界面的基类: 无系统标题栏(每个界面自带标题栏), 登记到MyApplication以便退出时一并关闭,
 * 并作为点击监听者(子类按需重写onClick).
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView. Subclasses call setContentView only after
        // super.onCreate returns, so the order holds.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 短时间显示一条提示
     */
    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
