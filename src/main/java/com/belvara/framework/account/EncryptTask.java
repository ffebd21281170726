/*
 * Runs CryptoHelper.buildPayload on an AsyncTask worker thread for the first string passed to
 * execute, then hands the JSON to the callback from onPostExecute, which AsyncTask runs on the
 * main thread.
 */
package com.belvara.framework.account;

import android.os.AsyncTask;

public class EncryptTask extends AsyncTask<String, Void, String> {
    private CryptoHelper.EncryptCallback callback;

    EncryptTask(CryptoHelper.EncryptCallback callback) {
        this.callback = callback;
    }

    protected String encryptInBackground(String... params) {
        return CryptoHelper.getInstance().buildPayload(params[0]);
    }

    protected void deliverResult(String result) {
        // A null callback discards the result.
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return encryptInBackground(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }
}
