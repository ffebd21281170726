/*
 * Wraps a Google Maps MapView behind the GCBaseMap interface: it builds the view, forwards the
 * host's lifecycle calls to it, and draws annotations, plain markers, enclosure polygons and
 * routes onto it. The GoogleMap object arrives asynchronously, so every drawing method checks or
 * relies on map having been set by the callback in generateMapView. Location updates from the
 * fused provider move a location marker, write the current position into GCBaseMapService, and
 * turn the marker to the latest heading through moveCameraAccordingToOrientation. Camera-idle
 * events report the visual centre and redraw enclosures whenever the zoom crosses
 * ENCLOSURE_ZOOM_THRESHOLD.
 */
package com.solrazo.cycle.android.libmap;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GCMap extends GCBaseMap {

    /**
     * Zoom used for the first camera position, for the first location fix, and for centring when
     * animation is requested.
     */
    private static final int DEFAULT_ZOOM = 16;
    /**
     * Zoom 13 or less draws enclosures filled; anything above draws them as outlines only.
     */
    private static final int ENCLOSURE_ZOOM_THRESHOLD = 13;
    /**
     * Stays null until the getMapAsync callback runs, so methods that draw check it first or run
     * only from that callback.
     */
    private GoogleMap map;
    private MapView mapView;
    /**
     * Markers added as clickable annotations, keyed by annotation id; each carries its
     * MapAnnotation as tag so the click listener and clearRoutesFromMapView can read its icons.
     */
    private Map<String, Marker> annotationMap = new HashMap<>();
    /**
     * Markers added through addMapMarkers; they carry no tag, so clicks on them are consumed
     * without any callback.
     */
    private Map<String, Marker> markerMap = new HashMap<>();
    /**
     * Polygons drawn by the zoom-driven redraw, kept so the next redraw can remove them.
     */
    private List<Polygon> enclosures = new ArrayList<>();
    private List<Polyline> routes = new ArrayList<>();
    /**
     * Start-point markers from addRouteOntoMapView(List, Bitmap), removed together with routes.
     */
    private List<Marker> routeAnnotations = new ArrayList<>();
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    private LocationRequest mLocationRequest;
    /**
     * Marker showing the device position; created on the first fix once the map exists and then
     * only moved and rotated.
     */
    private Marker locationMarker;

    /**
     * Keeps the context for building the view, reading resources and creating the location client.
     */
    GCMap(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Builds the MapView, calls its onCreate before requesting the map, and adds it to parentView
     * at once; the GoogleMap itself arrives later in the async callback. If the service already
     * knows a location, the camera starts there at DEFAULT_ZOOM. Touch, marker and camera
     * listeners are attached only after the map reports it has loaded, so nothing reaches
     * mapListener before onMapMapLoaded. shouldAcquireLocation is stored for mapViewOnResume and
     * mapViewOnPause to decide whether to run location and sensor updates.
     */
    @Override
    public void generateMapView(Bundle savedInstanceState, ViewGroup parentView, GCBaseMap.OnMapListener onMapListener, boolean shouldAcquireLocation) {
        GoogleMapOptions mapOptions = new GoogleMapOptions();
        mapOptions.mapToolbarEnabled(false)
                .rotateGesturesEnabled(false)
                .tiltGesturesEnabled(false)
                .zoomControlsEnabled(false);
        if (GCBaseMapService.getMapService().getCurLocation() != null) {
            mapOptions.camera(CameraPosition.fromLatLngZoom(new LatLng(GCBaseMapService.getMapService().getCurLocation().getLatitude(), GCBaseMapService.getMapService().getCurLocation().getLongitude()), DEFAULT_ZOOM));
        }
        mapView = new MapView(mContext, mapOptions);
        this.mapListener = onMapListener;
        this.mLocationEnabled = shouldAcquireLocation;
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(googleMap -> {
            map = googleMap;
            // Applies the style JSON held in a string resource.
            map.setMapStyle(new MapStyleOptions(mContext.getResources().getString(R.string.map_style)));
            map.setOnMapLoadedCallback(() -> {
                if (mapListener != null)
                    mapListener.onMapMapLoaded();
                // Both plain and long taps on the map, outside any marker, report the same
                // onMapViewDidTouch event.
                map.setOnMapClickListener((point) -> {
                    if (mapListener != null) {
                        mapListener.onMapViewDidTouch();
                    }
                });

                map.setOnMapLongClickListener((point) -> {
                    if (mapListener != null) {
                        mapListener.onMapViewDidTouch();
                    }
                });

                // Returning true consumes the click, which stops Google Maps from centring the
                // camera or opening an info window; every branch returns true.
                map.setOnMarkerClickListener((marker -> {
                            // Markers without a MapAnnotation tag, such as the location marker,
                            // route markers and markers from addMapMarkers, do nothing on click.
                            if (!(marker.getTag() instanceof GCBaseMap.MapAnnotation)) {
                                return true;
                            } else if (((! ((GCBaseMap.MapAnnotation)marker.getTag()).isClickRepeatEnabled())) && (((GCBaseMap.MapAnnotation)marker.getTag()).getId()).equals(curInfoAnnotationId)) {
                                return true;
                            }
                            else if (annotationClickListeners.get(((GCBaseMap.MapAnnotation) marker.getTag()).getId()) != null) {
                                annotationClickListeners.get(((GCBaseMap.MapAnnotation) marker.getTag()).getId()).onMapAnnotaionClicked(((GCBaseMap.MapAnnotation) marker.getTag()).getId());
                                curInfoAnnotationId = ((GCBaseMap.MapAnnotation) marker.getTag()).getId();
                            }
                            //Change to Selected Icon
                            GCBaseMap.MapAnnotation curAnno = (GCBaseMap.MapAnnotation) marker.getTag();
                            // The selected icon is applied even when no listener exists;
                            // clearRoutesFromMapView swaps it back to the normal icon.
                            if (curAnno.getSelectedIconBitmap() != null)
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(curAnno.getSelectedIconBitmap()));
                            return true;
                        })
                );
                map.setOnCameraIdleListener(() -> {
                    // Converts the pixel at the view's centre back to a coordinate. Coordinate2D
                    // takes longitude first, then latitude.
                    LatLng visualLatLng = map.getProjection().fromScreenLocation(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2));
                    // The first idle event only records the centre; listeners are told of changes
                    // from the second idle event on.
                    if (mapVisualCenter == null) {
                        mapVisualCenter = new GCBaseMapService.Coordinate2D(visualLatLng.longitude, visualLatLng.latitude);
                    } else {
                        mapVisualCenter = new GCBaseMapService.Coordinate2D(visualLatLng.longitude, visualLatLng.latitude);
                        if (mapListener != null) {
                            mapListener.onMapVisualCenterDidChange(mapVisualCenter);
                        }
                    }
                    if (mapView == null || map == null || map.getCameraPosition() == null)
                        return;

                    // Enclosures are redrawn only when the zoom crosses the threshold.
                    // Fill means zoomed out to 13 or less and Stroke means zoomed in, so idle
                    // events that stay on the same side return here and keep the polygons already
                    // drawn.
                    if (map.getCameraPosition().zoom <= ENCLOSURE_ZOOM_THRESHOLD) {
                        if (enclosureType == EnclosureType.Fill)
                            return;
                        enclosureType = EnclosureType.Fill;
                    } else {
                        if (enclosureType == EnclosureType.Stroke)
                            return;
                        enclosureType = EnclosureType.Stroke;
                    }

                    // The old list is set aside and a fresh one installed before drawing, because
                    // addEnclosureOntoMapView(List) appends each new polygon to enclosures. The
                    // old polygons are removed only after the new ones are drawn.
                    List<Polygon> curEnclosures = enclosures;
                    enclosures = new ArrayList<>();
                    if (GCBaseMapService.getMapDataSource() != null) {
                        Map<String, String> enclosureMap = GCBaseMapService.getMapDataSource().getEnclosureMap();
                        if (enclosureMap != null) {
                            for (String polygonData : enclosureMap.values()) {
                                if (!TextUtils.isEmpty(polygonData)) {
                                    List<String> curPolygonData = new ArrayList<>();
                                    // Each stored enclosure string is drawn as its own polygon by
                                    // wrapping it in a one-element list.
                                    curPolygonData.add(polygonData);
                                    addEnclosureOntoMapView(curPolygonData);
                                }
                            }
                        }
                    }

                    for (Polygon polygon : curEnclosures) {
                        polygon.remove();
                    }

                });
            });
        });
        parentView.addView(mapView);
    }

    @Override
    public void mapViewOnStart() {
        if (mapView != null)
            mapView.onStart();
    }

    @Override
    public void mapViewOnResume() {
        if (mapView != null) {
            mapView.onResume();
            if (mLocationEnabled) {
                startMapUpdatingLocation();
                startSensorManager();
            }
        }
    }

    @Override
    protected void startMapUpdatingLocation() {
        if (mLocationRequest == null) {
            mLocationRequest = new LocationRequest();
            // Asks for high-accuracy fixes every 5000 ms, with the fastest rate also capped at
            // 5000 ms.
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(5000);
            mLocationRequest.setFastestInterval(5000);
        }
        if (mLocationCallback == null) {
            mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    if (locationResult != null && locationResult.getLastLocation() != null) {
                        Location currentLocation = locationResult.getLastLocation();

                        GCBaseMapService.Coordinate2D coord2D = new GCBaseMapService.Coordinate2D(currentLocation.getLongitude(), currentLocation.getLatitude());
                        // The shared service gets the new position and its error is cleared even
                        // before the map exists; the marker, camera and listener steps after this
                        // need the map.
                        GCBaseMapService.getMapService().setCurLocation(coord2D);
                        GCBaseMapService.getMapService().setCurLocationError(null);
                        if (map == null)
                            return;
                        // Add A Location Marker

                        if (locationMarker == null) {
                            MarkerOptions curLocationOptions = new MarkerOptions();
                            curLocationOptions.title("");
                            curLocationOptions.position(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
                            curLocationOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_position));
                            curLocationOptions.anchor(0.5f, 0.5f);
                            locationMarker = map.addMarker(curLocationOptions);
                        } else {
                            locationMarker.setPosition(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
                        }

                        // While the first camera animation runs, fixes move the marker but neither
                        // rotate it nor start another animation.
                        if (!isAnimatingInitially) {
                            // The first fix flies the camera to the position at DEFAULT_ZOOM over
                            // 1000 ms; the marker's heading is applied only after the animation
                            // finishes. didMapLocateInitially is set at once, so a cancelled
                            // animation is not retried.
                            if (!didMapLocateInitially) {
                                isAnimatingInitially = true;
                                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), DEFAULT_ZOOM), 1000, new GoogleMap.CancelableCallback() {
                                    @Override
                                    public void onFinish() {
                                        isAnimatingInitially = false;
                                        moveCameraAccordingToOrientation(true);
                                    }

                                    @Override
                                    public void onCancel() {
                                        isAnimatingInitially = false;
                                    }
                                });
                                didMapLocateInitially = true;

                            } else {
                                // Later fixes pass true, so the marker takes the latest heading
                                // without the 2-degree and 50 ms limits.
                                moveCameraAccordingToOrientation(true);

                            }
                        }
                        if (mapListener != null) {
                            mapListener.onMapUpdateLocationFinished(coord2D);
                        }
                    }
                }
            };
        }

        if (mFusedLocationClient == null)
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);


        // Updates are requested when either fine or coarse location is granted; with neither,
        // nothing is requested and the callback never runs.
        if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
        }
    }

    @Override
    protected void stopMapUpdatingLocation() {
        // Both objects exist only after startMapUpdatingLocation has run at least once.
        if (mFusedLocationClient != null && mLocationCallback != null)
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    @Override
    public void mapViewOnPause() {
        if (mapView != null) {
            // Sensors and location are stopped before the MapView is paused, the reverse of the
            // order in mapViewOnResume.
            if (mLocationEnabled) {
                stopSensorManager();
                stopMapUpdatingLocation();
            }
            mapView.onPause();
        }
    }

    @Override
    public void mapViewOnStop() {
        if (mapView != null)
            mapView.onStop();
    }

    @Override
    public void mapViewOnDestroy() {
        if (mapView != null)
            mapView.onDestroy();
        // Nulling the view and listener turns every later lifecycle forward into a no-op and stops
        // callbacks reaching the host.
        mapView = null;
        mapListener = null;
    }

    @Override
    public void mapViewOnSaveInstanceState(Bundle outState) {
        if (mapView != null)
            mapView.onSaveInstanceState(outState);
    }

    @Override
    public void mapViewOnLowMemory() {
        if (mapView != null)
            mapView.onLowMemory();
    }

    @Override
    public void changeMapType(int mapType) {
    }

    @Override
    public void setDebugLocation(String location) {
    }

    @Override
    public void centerMapView(GCBaseMapService.Coordinate2D coord2D) {
        centerMapView(coord2D, false);

    }

    /**
     * Both branches animate over 300 ms. With animate true the zoom resets to DEFAULT_ZOOM; with
     * false the current zoom is kept, and nothing moves if the camera position is unavailable.
     */
    @Override
    public void centerMapView(GCBaseMapService.Coordinate2D coord2D, boolean animate) {
        if (map != null) {
            if (animate)
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(coord2D.getLatitude(), coord2D.getLongitude()), DEFAULT_ZOOM), 300, null);
            else {
                if (map.getCameraPosition() != null) {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(coord2D.getLatitude(), coord2D.getLongitude()), map.getCameraPosition().zoom), 300, null);
                }
            }
            // Reapplies the stored map type; this class's changeMapType has an empty body.
            changeMapType(mapType);
        }
    }

    @Override
    public void addMapAnnotation(MapAnnotation mapAnnotation, GCBaseMap.OnMapListener onMapListener) {
        if (map != null) {
            annotationClickListeners.put(mapAnnotation.getId(), onMapListener);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.title("");
            markerOptions.position(new LatLng(mapAnnotation.getCoord().getLatitude(), mapAnnotation.getCoord().getLongitude()));
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mapAnnotation.getIconBitmap()));
            Marker curMarker = map.addMarker(markerOptions);
            annotationMap.put(mapAnnotation.getId(), curMarker);
            curMarker.setTag(mapAnnotation);
        }
    }

    @Override
    public void addMapAnnotations(List<MapAnnotation> mapAnnotations, GCBaseMap.OnMapListener onMapListener) {
        if (map != null) {
            for (MapAnnotation mapAnnotation : mapAnnotations) {
                annotationClickListeners.put(mapAnnotation.getId(), onMapListener);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.title("");
                markerOptions.position(new LatLng(mapAnnotation.getCoord().getLatitude(), mapAnnotation.getCoord().getLongitude()));
                if (mapAnnotation.getIconBitmap() != null)
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mapAnnotation.getIconBitmap()));
                else
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_bike));
                Marker curMarker = map.addMarker(markerOptions);
                annotationMap.put(mapAnnotation.getId(), curMarker);
                curMarker.setTag(mapAnnotation);
            }
        }
    }

    @Override
    public void removeMapAnnotation(String annotationId) {
        if (annotationMap.get(annotationId) != null) {
            annotationMap.get(annotationId).remove();
        }
        if (annotationMap.containsKey(annotationId))
            annotationMap.remove(annotationId);
        if (annotationClickListeners.containsKey(annotationId))
            annotationClickListeners.remove(annotationId);

    }

    @Override
    public void clearMapAnnotations() {
        for (Marker curMarker : annotationMap.values()) {
            curMarker.remove();
        }
        annotationMap = new HashMap<>();
        annotationClickListeners = new HashMap<>();
    }

    @Override
    public void addMapMarkers(List<MapAnnotation> mapAnnotations) {
        if (map != null) {
            for (MapAnnotation mapAnnotation : mapAnnotations) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.title("");
                markerOptions.anchor(0.5f, 0.5f);
                markerOptions.position(new LatLng(mapAnnotation.getCoord().getLatitude(), mapAnnotation.getCoord().getLongitude()));
                if (mapAnnotation.getIconBitmap() != null) {
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mapAnnotation.getIconBitmap()));
                } else {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_park));
                }
                Marker curMarker = map.addMarker(markerOptions);
                markerMap.put(mapAnnotation.getId(), curMarker);
            }
        }
    }

    @Override
    public void removeMapMarker(String markerId) {
        if (markerMap.get(markerId) != null) {
            markerMap.get(markerId).remove();
        }
        if (markerMap.containsKey(markerId))
            markerMap.remove(markerId);
    }

    @Override
    public void clearMapMarkers() {
        for (Marker curMarker : markerMap.values()) {
            curMarker.remove();
        }
        markerMap = new HashMap<>();
    }


    @Override
    protected void addEnclosureOntoMapView(List<String> enclosureData) {
        List<LatLng> polypoints = new ArrayList<>();
        for (String polygonData : enclosureData) {
            String[] coordData = polygonData.split(";");
            for (String singleCoord : coordData) {
                String[] finalCoord = singleCoord.split(",");
                if (finalCoord.length == 2) {
                    polypoints.add(new LatLng(Double.parseDouble(finalCoord[1]), Double.parseDouble(finalCoord[0])));
                }
            }
        }
        // Repeats the first point at the end so the ring is explicitly closed.
        if (polypoints.size() > 0)
            polypoints.add(polypoints.get(0));
        PolygonOptions polygonOptions = new PolygonOptions();
        // Fill or outline is chosen from enclosureType, which the camera-idle listener sets before
        // calling this. The stroke width is 2 dp converted to pixels, so a density of 3 gives 6
        // px.
        if (enclosureType == EnclosureType.Fill)
            polygonOptions.addAll(polypoints).fillColor(Color.parseColor("#1F0090FF")).strokeColor(Color.parseColor("#FF0090FF")).strokeWidth(2 * mContext.getResources().getDisplayMetrics().density);
        else
            polygonOptions.addAll(polypoints).fillColor(Color.TRANSPARENT).strokeColor(Color.parseColor("#FF0090FF")).strokeWidth(2 * mContext.getResources().getDisplayMetrics().density);
        // Stored in enclosures so the next zoom-threshold redraw can remove it.
        enclosures.add(map.addPolygon(polygonOptions));
    }

    @Override
    public void addEnclosureOntoMapView(String enclosureId) {
        if (GCBaseMapService.getMapDataSource() != null) {
            Map<String, String> enclosureMap = GCBaseMapService.getMapDataSource().getEnclosureMap();
            if (enclosureMap == null || !enclosureMap.containsKey(enclosureId) || TextUtils.isEmpty(enclosureMap.get(enclosureId)))
                return;

            List<LatLng> polypoints = new ArrayList<>();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            String[] coordData = enclosureMap.get(enclosureId).split(";");

            for (String singleCoord : coordData) {
                String[] finalCoord = singleCoord.split(",");
                if (finalCoord.length == 2) {
                    LatLng curLatLng = new LatLng(Double.parseDouble(finalCoord[1]), Double.parseDouble(finalCoord[0]));
                    polypoints.add(curLatLng);
                    builder.include(curLatLng);
                }
            }

            PolygonOptions polygonOptions = new PolygonOptions();
            polygonOptions.addAll(polypoints).fillColor(Color.parseColor("#1F0090FF")).strokeColor(Color.parseColor("#0090FF")).strokeWidth(2 * mContext.getResources().getDisplayMetrics().density);
            map.addPolygon(polygonOptions);
            LatLngBounds bounds = builder.build();
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, mContext.getResources().getDimensionPixelSize(R.dimen.poly_padding)));

        }
    }

    @Override
    public void addRouteOntoMapView(List<GCBaseMapService.Coordinate2D> routeCoordinates, Bitmap startBitmap) {
        if (routeCoordinates.size() <= 0)
            return;
        List<LatLng> polypoints = new ArrayList<>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (GCBaseMapService.Coordinate2D coord2D : routeCoordinates) {
            LatLng curLatLng = new LatLng(coord2D.getLatitude(), coord2D.getLongitude());
            polypoints.add(curLatLng);
            builder.include(curLatLng);
        }
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(polypoints).width(10).color(Color.parseColor("#0090FF"));
        routes.add(map.addPolyline(polylineOptions));
        if (polypoints.size() > 0) {
            if (startBitmap != null) {
                LatLng startLatLng = polypoints.get(0);
                //Add StartPoint to be Reused
                MarkerOptions curLocationOptions = new MarkerOptions();
                curLocationOptions.title("");
                curLocationOptions.position(startLatLng);
                curLocationOptions.icon(BitmapDescriptorFactory.fromBitmap(startBitmap));
                curLocationOptions.anchor(0.5f, 0.5f);
                Marker marker = map.addMarker(curLocationOptions);
                routeAnnotations.add(marker);
            }

            LatLngBounds bounds = builder.build();
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, mContext.getResources().getDimensionPixelSize(R.dimen.poly_padding)), 300, null);
        }
    }

    @Override
    public void clearRoutesFromMapView() {
        for (Polyline route : routes) {
            route.remove();
        }
        routes = new ArrayList<>();
        for(Marker routeMapAnno : routeAnnotations) {
            routeMapAnno.remove();
        }
        routeAnnotations= new ArrayList<>();

        if (curInfoAnnotationId != null) {
            Marker curMapAnno = annotationMap.get(curInfoAnnotationId);
            if (curMapAnno != null && curMapAnno.getTag() != null) {
                MapAnnotation mapAnnotation = (GCBaseMap.MapAnnotation) curMapAnno.getTag();
                if (mapAnnotation.getIconBitmap() != null)
                    curMapAnno.setIcon(BitmapDescriptorFactory.fromBitmap(mapAnnotation.getIconBitmap()));
            }
            curInfoAnnotationId = null;
        }

    }

    @Override
    public void addRouteOntoMapView(String routeData) {
        if (TextUtils.isEmpty(routeData)) {
            if (GCBaseMapService.getMapService().getCurLocation() == null) {
                LatLng curPos = new LatLng(39.90000, 116.38000);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(curPos, DEFAULT_ZOOM));
            } else {
                LatLng curPos = new LatLng(GCBaseMapService.getMapService().getCurLocation().getLatitude(), GCBaseMapService.getMapService().getCurLocation().getLongitude());
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(curPos, DEFAULT_ZOOM));
            }
        } else {

            List<LatLng> polypoints = new ArrayList<>();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            String[] coordData = routeData.split(";");

            for (String singleCoord : coordData) {
                String[] finalCoord = singleCoord.split(",");
                if (finalCoord.length == 2) {
                    LatLng curLatLng = new LatLng(Double.parseDouble(finalCoord[1]), Double.parseDouble(finalCoord[0]));
                    polypoints.add(curLatLng);
                    builder.include(curLatLng);
                }
            }
            // A line is drawn only for three or more points, 5 dp wide.
            if (polypoints.size() > 2) {
                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.addAll(polypoints).width(5 * mContext.getResources().getDisplayMetrics().density).color(Color.parseColor("#3F5BF6"));
                map.addPolyline(polylineOptions);
            }
            // The start and stop markers use the first and last points; with a single point both
            // sit on the same spot and the camera fits that one point.
            if (polypoints.size() > 0) {
                LatLng startLatLng = polypoints.get(0);
                MarkerOptions curLocationOptions = new MarkerOptions();
                curLocationOptions.title("");
                curLocationOptions.position(startLatLng);
                curLocationOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.map_start)));
                curLocationOptions.anchor(0.5f, 0.5f);
                map.addMarker(curLocationOptions);
                LatLng endLatLng = polypoints.get(polypoints.size() - 1);
                MarkerOptions stopLocationOptions = new MarkerOptions();
                stopLocationOptions.title("");
                stopLocationOptions.position(endLatLng);
                stopLocationOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.map_stop)));
                stopLocationOptions.anchor(0.5f, 0.5f);
                map.addMarker(stopLocationOptions);
                LatLngBounds bounds = builder.build();
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, mContext.getResources().getDimensionPixelSize(R.dimen.poly_padding)));

            }
        }
    }

    @Override
    protected void moveCameraAccordingToOrientation(boolean withoutMinDegree) {
        if (isAnimatingInitially || !didMapLocateInitially || lastOrientation == Float.MAX_VALUE || map.getCameraPosition() == null) {
            return;
        }
        // Shifts a negative heading into range once, so -90 becomes 270, before comparing it with
        // the marker's rotation.
        if (lastOrientation < 0)
            lastOrientation += 360;
        // Unless forced, changes of less than 2 degrees from the marker's heading are ignored.
        if (!withoutMinDegree && locationMarker != null && !(Math.abs(lastOrientation - locationMarker.getRotation()) >= 2)) {
            return;
        }
        long curMilTime = new Date().getTime();
        // Unless forced, the marker turns at most once every 50 ms.
        if (!withoutMinDegree && curMilTime - lastTm <= 50)
            return;
        if (locationMarker != null) {
            locationMarker.setRotation(lastOrientation);
        }
        // The timestamp is updated only when a rotation is applied, so skipped calls do not delay
        // the next allowed turn.
        lastTm = curMilTime;
    }
}
