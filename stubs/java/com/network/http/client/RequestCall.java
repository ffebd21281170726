// Stand-in for the OkHttp wrapper library that the BelvaRa SDK calls (served nowhere): written from
// its callers, over OkHttp 3. One built request; execute runs it and answers on the main thread.
package com.network.http.client;

import android.os.Handler;
import android.os.Looper;

import com.network.http.client.callback.HttpCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public void execute(final HttpCallback callback) {
        HttpClientHolder.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, call, e, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body() != null ? response.body().string() : "";
                    if (response.isSuccessful()) {
                        deliver(callback, call, null, body);
                    } else {
                        deliver(callback, call, new IOException("HTTP " + response.code() + ": " + body), null);
                    }
                } catch (IOException e) {
                    deliver(callback, call, e, null);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliver(final HttpCallback callback, final Call call, final Exception error, final String body) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onError(call, error, 0);
                } else {
                    callback.onResponse(body, 0);
                }
            }
        });
    }
}
