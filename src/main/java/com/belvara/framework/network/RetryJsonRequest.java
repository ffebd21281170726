/*
 * Wraps JsonRequest so transport failures are retried: fetch saves the caller's callback and
 * passes internalCallback instead, which retries code -2 after 250 ms on the main thread and
 * forwards everything else.
 */
package com.belvara.framework.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public abstract class RetryJsonRequest<T> extends JsonRequest<T> {
    private int retryCount = 0;
    private Handler handler = new Handler(Looper.getMainLooper());
    private ResultCallback<T> userCallback;
    private Class<T> responseType;

    private ResultCallback<T> internalCallback = new ResultCallback<T>() {
        @Override
        public void onFailure(int code, String message) {
            // retryCount runs from 0 to 3, so one fetch makes at most four attempts before the -2
            // failure reaches the caller.
            if (code == -2 && retryCount < 3) {
                retryRequest();
            } else if (userCallback != null) {
                userCallback.onFailure(code, message);
            }
        }

        @Override
        public void onSuccess(T response) {
            if (userCallback != null) {
                userCallback.onSuccess(response);
            }
            // evaluated after a request succeeded on a retry; the result is not used
            if (retryCount > 0) {
                TextUtils.isEmpty(getRetryTag());
            }
        }
    };

    private void retryRequest() {
        retryCount++;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Calls the parent fetch directly so the override does not reset the retry count
                // or the saved callback.
                RetryJsonRequest.super.fetch(internalCallback, responseType);
            }
        }, 250);
    }

    public abstract String getRetryTag();

    @Override
    public void fetch(ResultCallback<T> callback, Class<T> clazz) {
        userCallback = callback;
        responseType = clazz;
        retryCount = 0;
        super.fetch(internalCallback, clazz);
    }
}
