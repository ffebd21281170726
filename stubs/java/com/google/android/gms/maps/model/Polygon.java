package com.google.android.gms.maps.model;

import java.util.List;

/** Stand-in for Google Maps' Polygon: an outline on the stand-in map, taken off its list by remove(). */
public final class Polygon {
    private final List<Polygon> map;

    public Polygon(List<Polygon> map) {
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }
}
