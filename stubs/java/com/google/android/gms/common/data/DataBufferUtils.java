package com.google.android.gms.common.data;

import java.util.ArrayList;

/** Stand-in for Play services' DataBufferUtils. */
public final class DataBufferUtils {
    private DataBufferUtils() {
    }

    /** Copies every item out of the buffer, then closes it. */
    public static <T, E extends Freezable<T>> ArrayList<T> freezeAndClose(DataBuffer<E> buffer) {
        ArrayList<T> items = new ArrayList<>(buffer.getCount());
        try {
            for (int i = 0; i < buffer.getCount(); i++) {
                items.add(buffer.get(i).freeze());
            }
        } finally {
            buffer.close();
        }
        return items;
    }
}
