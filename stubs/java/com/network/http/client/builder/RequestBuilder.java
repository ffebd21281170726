// Stand-in for the OkHttp wrapper library that the BelvaRa SDK calls (served nowhere): written from
// its callers, over OkHttp 3. Builds a GET, or a POST, PUT or PATCH with a text or given body.
package com.network.http.client.builder;

import com.network.http.client.RequestCall;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestBuilder {
    private static final MediaType TEXT = MediaType.parse("text/plain;charset=utf-8");
    private final String method;
    private String url;
    private Map<String, String> headers;
    private Object tag;
    private String content;
    private MediaType mediaType;
    private RequestBody requestBody;

    public RequestBuilder(String method) {
        this.method = method;
    }

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public RequestBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public RequestBuilder content(String content) {
        this.content = content;
        return this;
    }

    public RequestBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public RequestBuilder requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    /** The body of a POST, PUT or PATCH: the given one, else the content text. */
    protected RequestBody body() {
        if (requestBody != null) {
            return requestBody;
        }
        return RequestBody.create(mediaType != null ? mediaType : TEXT, content != null ? content : "");
    }

    public RequestCall build() {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        builder.method(method, "GET".equals(method) ? null : body());
        return new RequestCall(builder.build());
    }
}
