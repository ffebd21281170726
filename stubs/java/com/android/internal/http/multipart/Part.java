/*
 * Stand-in for the hidden Android platform class com.android.internal.http.multipart.Part (not in
 * the public SDK). Only the members the app calls; the multipart encoding is handed on to Apache
 * httpmime.
 */
package com.android.internal.http.multipart;

import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * One part of a multipart/form-data body.
 */
public abstract class Part {

    abstract void addTo(MultipartEntityBuilder builder);
}
