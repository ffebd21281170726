/*
 * Adapts OkHttp's Callback to HttpCallback. A transport failure is logged and turned into a
 * generic failure message, while any received response goes to success whatever its HTTP status
 * code.
 */
package com.ralredex.openlock.http;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 *
 * okhttp3网络请求回调结果处理
 */
class PostCallback implements Callback {
    final HttpHelper helper;
    final HttpCallback callback;
    PostCallback(HttpHelper helper, HttpCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }
    @Override public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        Log.e("OkhttpHelper","https" + e.toString());

        callback.failure(new Exception("网络故障,请求失败"), "Please check the connection of internet and try again");
    }
    @Override
    public void onResponse(Call call, Response response) {
        Log.e("OkhttpHelper","call.enqueue onResponse");
        // The Response is passed on unread and is not closed here, so the HttpCallback must
        // consume and close its body.
        callback.success(response);
    }
}
