package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap (the real one needs the Play services app): keeps the
 * markers, polygons, polylines and camera put on it (getMarkers, getPolylines and
 * getCameraPosition read them), reports itself loaded at once and moves the camera at once.
 */
public class GoogleMap {
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;
    /** Distance in dp from a marker's position within which a tap hits it. */
    private static final float MARKER_RADIUS = 24;

    private final View view;
    private CameraPosition camera;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap(View view, CameraPosition camera) {
        this.view = view;
        this.camera = camera != null ? camera : CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** No tiles are drawn, so any style is taken. */
    public boolean setMapStyle(MapStyleOptions style) {
        return true;
    }

    /** There is nothing to load: the callback runs at once. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** The stand-in's view reports no long presses. */
    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(polygons);
        polygons.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    /** The markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density());
    }

    public void moveCamera(CameraUpdate update) {
        arrive(update, null);
    }

    public void animateCamera(CameraUpdate update) {
        arrive(update, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        arrive(update, callback);
    }

    /** A camera move ends at once: the callback finishes, then the camera is idle. */
    private void arrive(CameraUpdate update, CancelableCallback callback) {
        camera = CameraPosition.fromLatLngZoom(update.bounds == null ? update.target : centre(update.bounds),
                Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.bounds == null ? update.zoom : fitZoom(update.bounds, update.padding))));
        if (callback != null) {
            callback.onFinish();
        }
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    private LatLng centre(LatLngBounds bounds) {
        double west = Projection.x(bounds.southwest.longitude);
        double east = Projection.x(bounds.northeast.longitude);
        if (east < west) {
            east += 1;
        }
        return new LatLng(Projection.latitude((Projection.y(bounds.northeast.latitude) + Projection.y(bounds.southwest.latitude)) / 2),
                Projection.longitude((west + east) / 2));
    }

    /** The zoom at which the bounds fill the view less the padding; a view not laid out keeps the zoom. */
    private float fitZoom(LatLngBounds bounds, int padding) {
        int width = view.getWidth() - 2 * padding;
        int height = view.getHeight() - 2 * padding;
        if (width <= 0 || height <= 0) {
            return camera.zoom;
        }
        double span = Projection.x(bounds.northeast.longitude) - Projection.x(bounds.southwest.longitude);
        double unit = Projection.worldSize(0, density());
        double fit = Math.min(width / ((span < 0 ? span + 1 : span) * unit),
                height / ((Projection.y(bounds.southwest.latitude) - Projection.y(bounds.northeast.latitude)) * unit));
        return (float) (Math.log(fit) / Math.log(2));
    }

    /** A tap on the view: the topmost marker within reach is clicked, else the map. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point point = projection.toScreenLocation(marker.getPosition());
            if (Math.hypot(point.x - x, point.y - y) <= MARKER_RADIUS * density()) {
                // Unless the listener takes the click, the camera centres on the marker.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    /** A drag on the view moves the camera with the finger. */
    void drag(float dx, float dy) {
        LatLng target = getProjection().fromScreenLocation(
                new Point(Math.round(view.getWidth() / 2f - dx), Math.round(view.getHeight() / 2f - dy)));
        moveCamera(CameraUpdateFactory.newLatLngZoom(target, camera.zoom));
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }
}
