package com.google.android.gms.common.data;

/** Stand-in for Play services' DataBuffer: items read by index, released by close(). */
public interface DataBuffer<T> {
    int getCount();

    T get(int position);

    void close();
}
