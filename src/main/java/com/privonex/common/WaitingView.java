/*
 * Keeps one loading dialog in a static field. startProgressDialog builds and shows it with a
 * spinning image, stopProgressDialog closes and clears it, and getProgressDialog returns the
 * current one or null.
 */
package com.privonex.common;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.privonex.R;

/**
 * 全局唯一的"正在加载"等待框.
 */
public class WaitingView {
    private static Dialog progressDialog;

    public static void startProgressDialog(Context context) {
        // A second start while one is showing is ignored, so overlapping requests share one
        // dialog, and the first stop closes it for all of them.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new Dialog(context, R.style.CustomProgressDialog);
        progressDialog.setContentView(R.layout.progressdialog);
        progressDialog.setCanceledOnTouchOutside(false);
        ImageView loading = (ImageView) progressDialog.findViewById(R.id.loadingImageView);
        loading.startAnimation(AnimationUtils.loadAnimation(context, R.anim.progress_round));
        progressDialog.show();
    }

    /**
     * 没有等待框时什么也不做
     */
    public static void stopProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Dropping the reference makes the next start build a fresh dialog for that call's
            // context.
            progressDialog = null;
        }
    }

    public static Dialog getProgressDialog() {
        return progressDialog;
    }
}
