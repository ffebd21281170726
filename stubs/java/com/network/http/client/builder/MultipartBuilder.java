// Stand-in for the OkHttp wrapper library that the BelvaRa SDK calls (served nowhere): written from
// its callers, over OkHttp 3. A multipart form POST of files.
package com.network.http.client.builder;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MultipartBuilder extends RequestBuilder {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    private final MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private boolean empty = true;

    public MultipartBuilder() {
        super("POST");
    }

    @Override
    public MultipartBuilder url(String url) {
        super.url(url);
        return this;
    }

    public MultipartBuilder addFile(String name, String fileName, File file) {
        form.addFormDataPart(name, fileName, RequestBody.create(OCTET_STREAM, file));
        empty = false;
        return this;
    }

    @Override
    protected RequestBody body() {
        return empty ? super.body() : form.build();
    }
}
