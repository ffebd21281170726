package com.google.android.gms.common.data;

/** Stand-in for Play services' Freezable: an item that can be copied out of its buffer. */
public interface Freezable<T> {
    T freeze();
}
