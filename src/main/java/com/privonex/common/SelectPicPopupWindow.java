/*
 * Shows the photo-source menu as a full-screen, focusable PopupWindow wrapped around the inflated
 * dialog_photo layout. The caller's listener gets clicks on both photo buttons, and it must close
 * the window itself through dismiss if it wants it gone. Cancel, and a touch released above the
 * menu panel, close the window here. Nothing is visible until showAtLocation is called.
 */
package com.privonex.common;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.privonex.R;

/**
 * 底部弹出的"拍照/从相册选择"菜单. 两个选项交给调用方的监听处理,
 * "取消"或点到菜单外面则关闭.
 * 包装一个PopupWindow而不继承它: 调用方传入泛型的findViewById(...), 继承时
 * showAtLocation(View,...)与隐藏的showAtLocation(IBinder,...)重载会有歧义.
 */
public class SelectPicPopupWindow {
    private PopupWindow popupWindow;

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        View menuView = LayoutInflater.from(context).inflate(R.layout.dialog_photo, null);
        final View popLayout = menuView.findViewById(R.id.pop_layout);
        menuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
        menuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
        menuView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Every touch on the full-screen root is consumed by returning true. Only an ACTION_UP
        // whose y is smaller than pop_layout's top closes the window, so releases on the panel or
        // below it leave it open.
        menuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        && event.getY() < popLayout.getTop()) {
                    dismiss();
                }
                return true;
            }
        });
        // MATCH_PARENT in both directions makes the root cover the screen, so it receives the
        // outside taps. The last argument makes the popup focusable.
        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.mystyle);
        // The background is fully transparent, so only the inflated layout's own drawing shows.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
