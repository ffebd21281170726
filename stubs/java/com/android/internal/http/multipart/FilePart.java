/*
 * Stand-in for the hidden Android platform class com.android.internal.http.multipart.FilePart (not
 * in the public SDK). Only the members the app calls; encoded by Apache httpmime.
 */
package com.android.internal.http.multipart;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * A file field: application/octet-stream content with a file name.
 */
public class FilePart extends Part {

    private final String name;
    private final ByteArrayPartSource source;

    public FilePart(String name, ByteArrayPartSource source) {
        this.name = name;
        this.source = source;
    }

    @Override
    void addTo(MultipartEntityBuilder builder) {
        builder.addBinaryBody(name, source.bytes, ContentType.APPLICATION_OCTET_STREAM, source.fileName);
    }
}
