/*
 * Builds and sends one HTTP call for a subclass that supplies the path, the parameter string and a
 * method code. executeWithUrl is the entry point: it records the method, builds headers, stamps
 * the start time and resolves url and params. It then dispatches on the code to a helper that may
 * encrypt params and hands the request to HttpClientHolder tagged with this object, so cancel can
 * drop it. Fields hold per-call state, so one instance should run one call at a time.
 */
package com.belvara.framework.network;

import android.text.TextUtils;

import com.network.http.client.HttpClientHolder;
import com.network.http.client.builder.MultipartBuilder;
import com.network.http.client.callback.HttpCallback;
import com.belvara.framework.BelvaRaSDK;
import com.belvara.framework.config.BaseUrlProvider;
import com.belvara.framework.account.AppUtil;
import com.belvara.framework.account.CryptoHelper;
import com.belvara.framework.account.DebugLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public abstract class HttpRequest {
    /**
     * Set on each executeWithUrl call.
     */
    protected int requestMethod;
    protected final String logTag = "BelvaRaDebug";
    protected Map<String, String> headers;
    protected String params;
    protected String url;
    /**
     * Epoch milliseconds recorded when executeWithUrl starts resolving the request.
     */
    protected Long startTime;


    /**
     * Encryption is asynchronous: callers send only from inside the callback, so nothing goes out
     * unless CryptoHelper invokes it.
     */
    private void encryptParams(String params, CryptoHelper.EncryptCallback callback) {
        CryptoHelper.getInstance().fetchEncrypted(params, callback);
    }

    // Authorization is masked so the bearer token never reaches the log
    private Map<String, String> headersForLog() {
        if (headers == null) {
            return null;
        }
        // Copies the map so masking never alters the headers actually sent.
        Map<String, String> copy = new HashMap<>(headers);
        if (copy.containsKey("Authorization")) {
            copy.put("Authorization", "***");
        }
        return copy;
    }

    /**
     * Sends params as the raw JSON body to url; both must already be set, and params may already
     * be encrypted.
     */
    private void postJson(String baseUrl, HttpCallback callback) {
        DebugLog.errorWithTag(logTag, "post url = " + url);
        DebugLog.errorWithTag(logTag, "post headers = " + headersForLog());
        DebugLog.errorWithTag(logTag, "post params = " + params);
        HttpClientHolder.postString()
                .url(url)
                .headers(headers)
                .content(params)
                .mediaType(MediaType.parse("application/json"))
                .tag(this)
                .build()
                .execute(callback);
    }

    /**
     * Same as sendPut but built with putRaw; reached through postWithRefresh, method code 15.
     */
    private void sendPutRaw(HttpCallback callback) {
        DebugLog.errorWithTag(logTag, "put url = " + url);
        DebugLog.errorWithTag(logTag, "put headers = " + headersForLog());
        DebugLog.errorWithTag(logTag, "put params = " + params);
        HttpClientHolder.putRaw()
                .headers(headers)
                .requestBody(RequestBody.create(MediaType.parse("application/json"), params))
                .url(url)
                .tag(this)
                .build()
                .execute(callback);
    }

    /**
     * params is appended to url with no separator, so for GET buildParams must return the whole
     * suffix, e.g. url ending users plus params ?id=7 gives users?id=7.
     */
    private void sendGet(HttpCallback callback) {
        DebugLog.errorWithTag(logTag, "get url = " + url + params);
        DebugLog.errorWithTag(logTag, "get headers = " + headersForLog());
        HttpClientHolder.get()
                .headers(headers)
                .url(url + params)
                .tag(this)
                .build()
                .execute(callback);
    }

    private void sendPut(HttpCallback callback) {
        DebugLog.errorWithTag(logTag, "put url = " + url);
        DebugLog.errorWithTag(logTag, "put headers = " + headersForLog());
        DebugLog.errorWithTag(logTag, "put params = " + params);
        HttpClientHolder.put()
                .headers(headers)
                .requestBody(RequestBody.create(MediaType.parse("application/json"), params))
                .url(url)
                .tag(this)
                .build()
                .execute(callback);
    }

    private void sendPatch(HttpCallback callback) {
        DebugLog.errorWithTag(logTag, "patch url = " + url);
        DebugLog.errorWithTag(logTag, "patch headers = " + headersForLog());
        DebugLog.errorWithTag(logTag, "patch params = " + params);
        HttpClientHolder.patch()
                .headers(headers)
                .url(url)
                .requestBody(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), params))
                .tag(this)
                .build()
                .execute(callback);
    }

    /**
     * Relative path; when the environment base URL is used and it names no version, prepareUrl
     * prefixes v1/.
     */
    public abstract String getPath();

    protected String getToken() {
        return BelvaRaSDK.getInstance().getToken();
    }

    protected boolean needsAuth() {
        return true;
    }

    public abstract String buildParams();

    protected abstract int getMethod();

    /**
     * Rebuilt on every call; Authorization is added only when needsAuth is true and the token is
     * non-empty, otherwise the call proceeds without it.
     */
    protected void buildHeaders() {
        headers = new HashMap<>();
        if (needsAuth()) {
            String token = getToken();
            if (!TextUtils.isEmpty(token)) {
                headers.put("Authorization", "Bearer " + token);
            }
        }
        headers.put("version", "2.5.5");
        headers.put("platform", "Android");
        headers.put("Accept-Language", AppUtil.getLanguageCode());
        headers.put("Connection", "close");
    }

    /**
     * Subclasses return true to have params encrypted through CryptoHelper before sending.
     */
    protected boolean needsSignature() {
        return false;
    }

    /**
     * Read by JsonRequest to accept a response starting with <html> as a message instead of JSON.
     */
    protected boolean allowsHtmlResponse() {
        return false;
    }

    /**
     * Sends a PUT through putRaw; prepareUrl here overwrites the url set in executeWithUrl, so a
     * custom base URL is replaced by the environment one.
     */
    protected void postWithRefresh(HttpCallback callback) {
        prepareUrl();
        if (needsSignature()) {
            encryptParams(params, new CryptoHelper.EncryptCallback() {
                @Override
                public void onResult(String encryptedParams) {
                    params = encryptedParams;
                    sendPutRaw(callback);
                }
            });
        } else {
            sendPutRaw(callback);
        }
    }

    /**
     * Repeats the resolution done in executeWithUrl, so buildParams runs again; with a non-empty
     * baseUrl the path is used as given, without the v1 prefix.
     */
    protected void postWithUrl(String baseUrl, HttpCallback callback) {
        if (!TextUtils.isEmpty(baseUrl)) {
            params = buildParams();
            url = baseUrl + getPath();
        } else {
            prepareUrl();
        }
        if (needsSignature()) {
            encryptParams(params, new CryptoHelper.EncryptCallback() {
                @Override
                public void onResult(String encryptedParams) {
                    params = encryptedParams;
                    postJson(baseUrl, callback);
                }
            });
        } else {
            postJson(baseUrl, callback);
        }
    }

    protected void getWithUrl(String baseUrl, HttpCallback callback) {
        if (!TextUtils.isEmpty(baseUrl)) {
            params = buildParams();
            url = baseUrl + getPath();
        } else {
            prepareUrl();
        }
        sendGet(callback);
    }

    /**
     * PUT网络访问方法
     * @param callback 网络访问的回调
     */
    protected void putWithRefresh(HttpCallback callback) {
        // Like postWithRefresh but uses the put builder, and likewise resolves from the
        // environment base URL, ignoring any custom one.
        prepareUrl();
        if (needsSignature()) {
            encryptParams(params, new CryptoHelper.EncryptCallback() {
                @Override
                public void onResult(String encryptedParams) {
                    params = encryptedParams;
                    sendPut(callback);
                }

            });
        } else {
            sendPut(callback);
        }
    }

    /**
     * 构造PATCH请求方法
     * @param callback 网络访问回调
     */
    protected void patchWithRefresh(HttpCallback callback) {
        prepareUrl();
        if (needsSignature()) {
            encryptParams(params, new CryptoHelper.EncryptCallback() {
                @Override
                public void onResult(String encryptedParams) {
                    params = encryptedParams;
                    sendPatch(callback);
                }
            });
        } else {
            sendPatch(callback);
        }
    }

    // params holds ":"-separated entries of the form "name,fileName,filePath"
    protected void postMultipart(HttpCallback callback) {
        DebugLog.errorWithTag(logTag, "post url = " + url);
        DebugLog.errorWithTag(logTag, "post headers = " + headersForLog());
        DebugLog.errorWithTag(logTag, "post params = " + params);
        // Example: "avatar,a.png,/sdcard/a.png:doc,b.pdf," adds one file; the second entry splits
        // into only two parts since trailing empties are dropped, so it is skipped. Names and
        // paths therefore must not contain ':' or ','.
        String[] fileParams = params.split(":");
        // Uses the url already set by executeWithUrl, custom base included; this sender never
        // encrypts params.
        MultipartBuilder fileBuilder = HttpClientHolder.postForm().url(url);
        for (String fileParam : fileParams) {
            if (TextUtils.isEmpty(fileParam)) continue;
            String[] parts = fileParam.split(",");
            if (parts.length > 2 && !TextUtils.isEmpty(parts[2])) {
                fileBuilder.addFile(parts[0], parts[1], new File(parts[2]));
            }
        }
        fileBuilder.headers(headers)
                .tag(this)
                .build()
                .execute(callback);
    }

    // paths without an explicit API version default to v1
    private void prepareUrl() {
        // Example: user/profile becomes v1/user/profile while v2/orders stays; the test is a
        // substring match, so items/v10 is also left unprefixed.
        params = buildParams();
        String path = getPath();
        if (!path.contains("v1") && !path.contains("v2")) {
            path = "v1/" + path;
        }
        url = BaseUrlProvider.getBaseUrl() + path;
    }

    public void execute(HttpCallback callback) {
        executeWithUrl(null, callback);
    }

    public void executeWithUrl(String baseUrl, HttpCallback callback) {
        // The method code must be read before dispatch; an unknown code reaches default, sends
        // nothing and leaves the callback uncalled.
        requestMethod = getMethod();
        buildHeaders();
        startTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(baseUrl)) {
            params = buildParams();
            url = baseUrl + getPath();
        } else {
            prepareUrl();
        }
        // Codes: 10 GET, 11 JSON POST, 12 multipart POST, 13 PUT, 14 PATCH, 15 PUT via putRaw.
        // Codes 10, 11 and 12 keep a custom baseUrl; 13, 14 and 15 re-resolve from the
        // environment.
        switch (requestMethod) {
            default:
                break;
            case 10:
                getWithUrl(baseUrl, callback);
                break;
            case 11:
                postWithUrl(baseUrl, callback);
                break;
            case 12:
                postMultipart(callback);
                break;
            case 13:
                putWithRefresh(callback);
                break;
            case 15:
                postWithRefresh(callback);
                break;
            case 14:
                patchWithRefresh(callback);
        }
    }

    /**
     * Cancels any in-flight call tagged with this instance by the senders above.
     */
    public void cancel() {
        HttpClientHolder.getInstance().cancelTag(this);
    }
}
