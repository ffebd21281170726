/*
 * Receives either the raw OkHttp Response or an exception with a readable message.
 */
package com.ralredex.openlock.http;

import okhttp3.Response;

/**
 *
 * okhttp3网络请求接口回调
 */
public interface HttpCallback {
    void success(Response response);
    void failure(Exception e, String errorMsg);
}
