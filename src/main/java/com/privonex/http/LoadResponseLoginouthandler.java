/*
 * Adapts loopj's text-response callbacks to a LoadDatahandler. Start and finish are forwarded so
 * the waiting dialog opens and closes around each request. A response is passed on unchanged, and
 * a failure becomes a status-code string plus a user-facing message.
 */
package com.privonex.http;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;

import java.io.InterruptedIOException;

import cz.msebera.android.httpclient.Header;

/**
 * 把loopj的响应转交给LoadDatahandler: 2xx的响应内容原样交给onSuccess(登录失效等
 * success为false的结果也在其中, 由调用方处理); 网络错误或HTTP错误交给onFailure,
 * 附一条可读的说明.
 */
public class LoadResponseLoginouthandler extends TextHttpResponseHandler {
    private LoadDatahandler mHandler;

    public LoadResponseLoginouthandler(Context context, LoadDatahandler handler) {
        this.mHandler = handler;
    }

    @Override
    public void onStart() {
        mHandler.onStart();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        mHandler.onSuccess(responseString);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
            Throwable throwable) {
        String message;
        // A status of 0 means no response arrived. For example, a 503 reply gives error "503" with
        // the server message containing 503, while a read timeout gives "0" with the timeout
        // message. SocketTimeoutException is an InterruptedIOException.
        if (statusCode != 0) {
            message = "服务器异常(" + statusCode + ")，请稍后重试";
        } else if (throwable instanceof InterruptedIOException) {
            // 连接或读取超时
            message = "网络连接超时，请稍后重试";
        } else {
            message = "网络连接失败，请检查网络";
        }
        mHandler.onFailure(String.valueOf(statusCode), message);
    }

    @Override
    public void onFinish() {
        mHandler.onFinish();
    }
}
