package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** Stand-in for Google Maps' Projection: Web Mercator, the camera target at the centre of the view. */
public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double worldSize;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.worldSize = worldSize(camera.zoom, density);
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(latitude(y(camera.target.latitude) + (point.y - height / 2.0) / worldSize),
                longitude(x(camera.target.longitude) + (point.x - width / 2.0) / worldSize));
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(width / 2.0 + (x(latLng.longitude) - x(camera.target.longitude)) * worldSize),
                (int) Math.round(height / 2.0 + (y(latLng.latitude) - y(camera.target.latitude)) * worldSize));
    }

    /** Pixels across the whole world at this zoom (256 dp tiles). */
    static double worldSize(float zoom, float density) {
        return 256 * density * Math.pow(2, zoom);
    }

    /** Longitude to a fraction of the world's width, west to east. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to a fraction of the world's height, north to south. */
    static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
