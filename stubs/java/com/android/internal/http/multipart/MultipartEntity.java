/*
 * Stand-in for the hidden Android platform class
 * com.android.internal.http.multipart.MultipartEntity (not in the public SDK). Only the members the
 * app calls; the body and its boundary come from Apache httpmime.
 */
package com.android.internal.http.multipart;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A multipart/form-data body of the given parts, in their order.
 */
public class MultipartEntity {

    private final HttpEntity entity;

    public MultipartEntity(Part[] parts) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        for (Part part : parts) {
            part.addTo(builder);
        }
        entity = builder.build();
    }

    /**
     * The Content-Type header, with the boundary.
     */
    public Header getContentType() {
        return entity.getContentType();
    }

    public void writeTo(OutputStream out) throws IOException {
        entity.writeTo(out);
    }
}
