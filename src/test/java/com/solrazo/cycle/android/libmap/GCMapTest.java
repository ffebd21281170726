/*
 * Exercises the map wrapper on a Google Maps MapView under Robolectric. setUp builds an activity,
 * lets the wrapper add its MapView as the frame's first child, and captures the GoogleMap once the
 * main looper idles. The tests add markers, routes and the position marker and read them back
 * through the GoogleMap. Taps are simulated by projecting a LatLng to screen pixels and
 * dispatching a down event and an up event there. The listener records annotation taps by id, bare
 * map touches as "touch" and location updates as "lat,lon", so each assertion checks both what is
 * drawn and what the wrapper reports.
 */
package com.solrazo.cycle.android.libmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The map shows annotations, routes and the user's position, and reports taps on them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GCMapTest {
    /**
     * Filled in call order by the listener below; tests compare it as a whole list.
     */
    private final List<String> events = new ArrayList<>();
    private final GCBaseMap.OnMapListener listener = new GCBaseMap.OnMapListener() {
        @Override
        public void onMapAnnotaionClicked(String annotationId) {
            events.add(annotationId);
        }

        @Override
        public void onMapViewDidTouch() {
            events.add("touch");
        }

        @Override
        public void onMapUpdateLocationFinished(GCBaseMapService.Coordinate2D coord) {
            events.add(coord.getLatitude() + "," + coord.getLongitude());
        }
    };
    private GCBaseMap gcMap;
    private MapView mapView;
    private GoogleMap map;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        gcMap = GCBaseMap.newMap(activity);
        // The next line relies on the wrapper having added its MapView as the parent's first
        // child.
        gcMap.generateMapView(null, parent, listener, true);
        mapView = (MapView) parent.getChildAt(0);
        // The map is handed over in a callback that the following idle delivers, so map stays null
        // until setUp ends.
        mapView.getMapAsync(googleMap -> map = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Coordinate2D takes longitude first, then latitude, the reverse of LatLng. An annotation with
     * null bitmaps is drawn with the map_bike resource, as the first marker shows.
     */
    private static GCBaseMap.MapAnnotation annotation(String id, double longitude, double latitude, Bitmap icon, Bitmap selected) {
        GCBaseMap.MapAnnotation annotation = new GCBaseMap.MapAnnotation();
        annotation.setId(id);
        annotation.setCoord(new GCBaseMapService.Coordinate2D(longitude, latitude));
        annotation.setIconBitmap(icon);
        annotation.setSelectedIconBitmap(selected);
        return annotation;
    }

    /**
     * Projects the position through the current camera, so the tap hits the marker only while it
     * is on screen. Down and up share one time and one point.
     */
    private void tap(LatLng position) {
        Point point = map.getProjection().toScreenLocation(position);
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point.x, point.y, 0));
    }

    @Test
    public void annotationsShowAndATapSelectsOneUntilTheRoutesClear() {
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Bitmap selected = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        gcMap.addMapAnnotations(Arrays.asList(annotation("b1", 103.85, 1.29, null, null),
                annotation("b2", 103.87, 1.31, icon, selected)), listener);

        // Markers come back in the order added: b1, then b2.
        List<Marker> markers = map.getMarkers();
        assertEquals(2, markers.size());
        assertEquals(1.29, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(103.85, markers.get(0).getPosition().longitude, 1e-9);
        assertEquals(R.drawable.map_bike, markers.get(0).getIcon().getResourceId());
        Marker b2 = markers.get(1);
        assertSame(icon, b2.getIcon().getBitmap());

        // Centring on b2 first keeps it inside the view, so the projected taps land on it.
        gcMap.centerMapView(new GCBaseMapService.Coordinate2D(103.87, 1.31), true);
        // Two taps on b2 give one "b2" event in all; after the first, the marker shows its
        // selected bitmap.
        tap(b2.getPosition());
        assertSame(selected, b2.getIcon().getBitmap());
        tap(b2.getPosition());
        assertEquals(Arrays.asList("b2"), events);

        // Clearing routes also puts the selected marker back to its normal icon. After that, a tap
        // on b2 reports it again and a tap on empty map at 1.32 reports "touch".
        gcMap.clearRoutesFromMapView();
        assertSame(icon, b2.getIcon().getBitmap());
        tap(b2.getPosition());
        tap(new LatLng(1.32, 103.87));
        assertEquals(Arrays.asList("b2", "b2", "touch"), events);

        // Removal is by annotation id, and the b2 marker is the only one left.
        gcMap.removeMapAnnotation("b1");
        assertEquals(Arrays.asList(b2), map.getMarkers());
    }

    @Test
    public void aPathShowsItsRouteBetweenStartAndStopMarkers() {
        // Points are separated by semicolons, each written longitude,latitude. Three points give
        // one polyline of three points, a start marker on the first and a stop marker on the last.
        gcMap.addRouteOntoMapView("103.85,1.29;103.86,1.30;103.87,1.31");

        assertEquals(1, map.getPolylines().size());
        List<LatLng> points = map.getPolylines().get(0).getPoints();
        assertEquals(3, points.size());
        assertEquals(1.30, points.get(1).latitude, 1e-9);
        assertEquals(103.86, points.get(1).longitude, 1e-9);
        Marker start = map.getMarkers().get(0);
        Marker stop = map.getMarkers().get(1);
        assertEquals(1.29, start.getPosition().latitude, 1e-9);
        assertEquals(103.87, stop.getPosition().longitude, 1e-9);
        // Both end markers carry bitmap icons, unlike the resource icons of annotation and
        // position markers.
        assertNotNull(start.getIcon().getBitmap());
        assertNotNull(stop.getIcon().getBitmap());
        // The camera target lands within 1e-4 of 1.30, 103.86, which lies halfway between start
        // and stop.
        assertEquals(1.30, map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(103.86, map.getCameraPosition().target.longitude, 1e-4);
    }

    @Test
    public void aHostFixPlacesThePositionMarkerWhileResumed() {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted before mapViewOnResume, which is when this test expects updates
        // to begin.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        gcMap.mapViewOnResume();
        GCMapServiceTest.deliver(manager, GCMapServiceTest.fix(1.29, 103.85, 10, 1000));

        // The position marker is the only marker and uses the map_position resource. The camera
        // moves onto the fix at zoom 16, the service's current location follows, and the listener
        // hears the fix once.
        Marker position = map.getMarkers().get(0);
        assertEquals(R.drawable.map_position, position.getIcon().getResourceId());
        assertEquals(1.29, position.getPosition().latitude, 1e-9);
        assertEquals(1.29, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(16, map.getCameraPosition().zoom, 0);
        assertEquals(103.85, GCBaseMapService.getMapService().getCurLocation().getLongitude(), 1e-9);
        assertEquals(Arrays.asList("1.29,103.85"), events);

        // After the pause, a new fix at 1.30 leaves the position marker at 1.29.
        gcMap.mapViewOnPause();
        GCMapServiceTest.deliver(manager, GCMapServiceTest.fix(1.30, 103.86, 10, 2000));
        assertEquals(1.29, position.getPosition().latitude, 1e-9);
    }
}
