package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' MapStyleOptions: a style given as JSON text. */
public final class MapStyleOptions {
    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }
}
