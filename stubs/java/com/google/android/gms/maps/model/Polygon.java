package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for Google Maps' Polygon: an outline on the stand-in map, taken off its list by remove(). */
public final class Polygon {
    private final List<Polygon> map;
    private final List<LatLng> points;

    public Polygon(List<Polygon> map, PolygonOptions options) {
        this.map = map;
        this.points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        map.remove(this);
    }
}
