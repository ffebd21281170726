/*
 * Stand-in for the hidden Android platform class com.android.internal.http.multipart.StringPart
 * (not in the public SDK). Only the members the app calls; encoded by Apache httpmime.
 */
package com.android.internal.http.multipart;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * A text field, sent as text/plain in the given charset.
 */
public class StringPart extends Part {

    private final String name;
    private final String value;
    private final String charset;

    public StringPart(String name, String value, String charset) {
        this.name = name;
        this.value = value;
        this.charset = charset;
    }

    @Override
    void addTo(MultipartEntityBuilder builder) {
        builder.addTextBody(name, value, ContentType.create("text/plain", charset));
    }
}
