/*
 * Stand-in for the hidden Android platform class
 * com.android.internal.http.multipart.ByteArrayPartSource (not in the public SDK). Only the members
 * the app calls.
 */
package com.android.internal.http.multipart;

/**
 * In-memory content of a file part, with the file name sent for it.
 */
public class ByteArrayPartSource {

    final String fileName;
    final byte[] bytes;

    public ByteArrayPartSource(String fileName, byte[] bytes) {
        this.fileName = fileName;
        this.bytes = bytes;
    }
}
