/*
 * Turns the raw response of an HttpRequest into a typed result: fetchWithUrl runs the request, and
 * its callback routes transport errors to onNetworkError and bodies to handleResponse.
 * handleResponse classifies the body through parseResultCode, deserialises the data object with
 * Gson into the requested class on success, clears the stored token on 401 or 403, and otherwise
 * reports the server's code and error text. errorMessage carries that text from parsing to the
 * failure call.
 */
package com.belvara.framework.network;

import com.google.gson.Gson;
import com.network.http.client.callback.HttpCallback;
import com.belvara.framework.BelvaRaSDK;
import com.belvara.framework.model.bean.OnlyMessageBean;
import com.belvara.framework.account.DebugLog;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonRequest<T> extends HttpRequest {
    private Class responseClass;
    private static int counter = 0;
    private String errorMessage = "";

    protected JsonRequest() {}

    // 200 on success, otherwise the server's error code, -1 when the response cannot be read
    private int parseResultCode(String response) {
        // Example: success true gives 200; success false with data {code:500,error:"x"} gives 500
        // and errorMessage x; a missing success key, or data lacking code or error, throws and
        // gives -1.
        try {
            JSONObject root = new JSONObject(response);
            JSONObject dataObj = null;

            try {
                // data is read as a string and re-parsed, so an absent or non-object data only
                // leaves dataObj null instead of aborting the parse.
                dataObj = new JSONObject(root.getString("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (root.getBoolean("success")) {
                return 200;
            } else {
                int code = dataObj != null ? dataObj.getInt("code") : 0;

                if (code == 401) {
                    errorMessage = dataObj.getString("error");
                    return code;
                }

                if (dataObj != null) {
                    String error = dataObj.getString("error");
                    errorMessage = error;
                    int errorCode = dataObj.optInt("code");
                    return errorCode;
                }
                return -1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Auth failures reach the caller as 403 even when the server sent 401.
     */
    protected void notifyForbidden(ResultCallback<T> callback) {
        if (callback != null) {
            callback.onFailure(403, errorMessage);
        }
    }

    private void handleResponse(String response, ResultCallback<T> callback, Class<T> clazz) {
        // The cast is unchecked, so subclasses enabling HTML responses need T compatible with
        // OnlyMessageBean.
        if (allowsHtmlResponse() && response.trim().startsWith("<html>")) {
            if (callback != null) {
                OnlyMessageBean bean = new OnlyMessageBean();
                bean.setMessage(response.trim());
                callback.onSuccess((T) bean);
            }
            return;
        }

        responseClass = clazz;
        int code = parseResultCode(response);
        DebugLog.errorWithTag(logTag, "result code = " + code + "\n url = " + url);

        if (code == 200) {
            try {
                JSONObject root = new JSONObject(response);
                JSONObject dataJson = root.optJSONObject("data");

                // A success whose data is missing or not an object is reported as a failure with
                // code 200.
                if (dataJson != null) {
                    Gson gson = new Gson();
                    T result = gson.fromJson(dataJson.toString(), clazz);
                    if (result != null) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    } else if (callback != null) {
                        callback.onFailure(code, ResponseMessage.getMessage(code, errorMessage));
                    }
                } else if (callback != null) {
                    callback.onFailure(code, ResponseMessage.getMessage(code, errorMessage));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (code == 401 || code == 403) {
            // Once cleared, the next authenticated request goes out without an Authorization
            // header.
            BelvaRaSDK.getInstance().clearToken();
            notifyForbidden(callback);
        } else if (callback != null) {
            callback.onFailure(code, ResponseMessage.getMessage(code, errorMessage));
        }
    }

    /**
     * -2 marks a transport failure; RetryJsonRequest retries on exactly this code.
     */
    protected void onNetworkError(ResultCallback<T> callback, Exception e) {
        DebugLog.errorWithTag(logTag, "NetWorkException");
        if (callback != null) {
            callback.onFailure(-2, e.getMessage());
        }
    }

    public void fetch(final ResultCallback<T> callback, final Class<T> clazz) {
        fetchWithUrl(null, callback, clazz);
    }

    public void fetchWithUrl(String baseUrl, final ResultCallback<T> callback, final Class<T> clazz) {
        executeWithUrl(baseUrl, new HttpCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                onNetworkError(callback, e);
            }

            @Override
            public void onResponse(String response, int id) {
                DebugLog.errorWithTag(logTag, "response = " + response);
                handleResponse(response, callback, clazz);
            }
        });
    }
}
