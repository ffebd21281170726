/*
 * Sends form-encoded POST requests through one shared OkHttp client and passes the results to an
 * HttpCallback through PostCallback. Before each request it checks connectivity with the context
 * most recently given to getInstance. When offline, the callback fails at once on the calling
 * thread and nothing is sent. Otherwise the call is enqueued, so results arrive later on OkHttp's
 * own threads.
 */
package com.ralredex.openlock.http;

import android.content.Context;
import android.util.Log;

import com.ralredex.openlock.util.NetworkUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpHelper{
    private static Context appContext;
    private HashMap<String,Call> pendingCalls = new HashMap();
    /**
     * Connection failures are not retried, and connect and read each allow 100 seconds.
     * IpHostnameVerifier refuses any host other than the configured SDK host.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            //不自动重试
            .retryOnConnectionFailure(false)
            .connectTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .hostnameVerifier(new IpHostnameVerifier(this))
            .build();

    private final TaskExecutor threadPool = TaskExecutor.getInstance();

    /**
     * Every call overwrites the shared context used by post's connectivity check, so the most
     * recent caller's context wins. All callers share one helper.
     */
    public static HttpHelper getInstance(Context context) {
        appContext = context;
        return SingletonHolder.INSTANCE;
    }

    private HttpHelper() {

    }

    public void post(String url, RequestBody requestBody, HttpCallback httpCallback) {
        if (!NetworkUtils.isNetworkConnected(appContext)){
            httpCallback.failure(new Exception("网络故障,请求失败"), "no connection of internet !!");
            return;
        }

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .build();

        Call call = httpClient.newCall(request);
        //请求加入调度
        Log.e("OkhttpHelper","start postReq");
        call.enqueue(new PostCallback(this,httpCallback));
    }

    /**
     * The holder class delays creating the helper, and its OkHttp client, until getInstance first
     * runs. Class initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final HttpHelper INSTANCE = new HttpHelper();
    }
}
