package com.privonex.http;

import android.content.Context;

import com.privonex.common.WaitingView;

/**
 * 接口请求的回调. 请求开始时显示等待框, 结束时关闭; 子类重写时先调用super.
 */
public class LoadDatahandler {
    private Context mContext;

    public LoadDatahandler(Context context) {
        this.mContext = context;
    }

    public void onStart() {
        WaitingView.startProgressDialog(mContext);
    }

    /**
     * @param data 服务器返回的内容, 原样交出(包括success为false的)
     */
    public void onSuccess(String data) {
    }

    /**
     * @param error   HTTP状态码, 没有收到响应时为"0"
     * @param message 给用户看的错误说明, 不为null
     */
    public void onFailure(String error, String message) {
    }

    public void onFinish() {
        WaitingView.stopProgressDialog();
    }
}
