// Stand-in for the OkHttp wrapper library that the BelvaRa SDK calls (served nowhere): written from
// its callers, over OkHttp 3. It holds the one client and hands out the request builders.
package com.network.http.client;

import com.network.http.client.builder.MultipartBuilder;
import com.network.http.client.builder.RequestBuilder;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class HttpClientHolder {
    private static final HttpClientHolder instance = new HttpClientHolder();
    private volatile OkHttpClient client = new OkHttpClient();

    public static HttpClientHolder getInstance() {
        return instance;
    }

    public static void initClient(OkHttpClient client) {
        if (client != null) {
            instance.client = client;
        }
    }

    public OkHttpClient getClient() {
        return client;
    }

    public static RequestBuilder get() {
        return new RequestBuilder("GET");
    }

    public static RequestBuilder postString() {
        return new RequestBuilder("POST");
    }

    public static RequestBuilder put() {
        return new RequestBuilder("PUT");
    }

    public static RequestBuilder putRaw() {
        return new RequestBuilder("PUT");
    }

    public static RequestBuilder patch() {
        return new RequestBuilder("PATCH");
    }

    public static MultipartBuilder postForm() {
        return new MultipartBuilder();
    }

    /** Cancels every queued or running call whose request carries this tag. */
    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}
