/*
 * Sends every POST through one shared static AsyncHttpClient. The overload without params posts no
 * form fields, and the handler receives the result.
 */
package com.privonex.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * 所有接口请求都经过这一个异步客户端, 结果在主线程交给回调.
 */
public class RequstClient {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void post(String url, RequestParams params,
            LoadResponseLoginouthandler handler) {
        client.post(url, params, handler);
    }

    public static void post(String url, LoadResponseLoginouthandler handler) {
        client.post(url, handler);
    }
}
