package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' CameraPosition: where the camera looks, at what zoom; it never turns. */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float bearing;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = 0;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }
}
