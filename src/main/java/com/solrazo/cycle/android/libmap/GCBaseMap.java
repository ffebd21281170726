/*
 * Defines the abstract map view that concrete maps extend, together with a shared compass feed for
 * them. A subclass builds its view in generateMapView, receives the host's lifecycle through the
 * mapView* methods, and reports events to the OnMapListener it was given. The subclass also draws
 * annotations, markers, enclosures and routes. startSensorManager registers sensor listeners that
 * write the heading in degrees into lastOrientation and then call the subclass's
 * moveCameraAccordingToOrientation; stopSensorManager removes those listeners. newMap is the
 * factory and returns a GCMap.
 */
package com.solrazo.cycle.android.libmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for map views
 * 
 */
public abstract class GCBaseMap {

    protected Context mContext;
    /**
     * Holds one of the MapType constants, 0 for the flat map or 1 for the 3D map, and getMapType
     * reports it unchanged.
     */
    protected int mapType = MapType.TwoD;
    protected boolean mLocationEnabled;

    /**
     * Holds an EnclosureType constant.
     */
    protected int enclosureType = EnclosureType.None;
    /**
     * Null until a subclass assigns it. getMapVisualCenter returns this same object, so a caller
     * that changes it also changes the map's copy.
     */
    protected GCBaseMapService.Coordinate2D mapVisualCenter;
    protected String nearestAnnotationId;
    protected String curInfoAnnotationId;

    protected OnMapListener mapListener;
    protected boolean isAnimatingInitially = false;
    protected boolean didMapLocateInitially = false;

    protected Map<String, OnMapListener> annotationClickListeners = new HashMap<>();

    public static class EnclosureType {
        public static final int None = 0;
        public static final int Stroke = 1;
        public static final int Fill = 2;
    }

    public static class MapType {
        public static final int ThreeD = 1;
        public static final int TwoD = 0;
    }

    /**
     * This is a class with empty bodies rather than an interface, so a caller overrides only the
     * callbacks it needs and the others do nothing.
     */
    public static class OnMapListener {
        public void onMapAnnotaionClicked(String annotationId) {
        }

        /**
         * 地图加载完成的回调
         */
        public void onMapMapLoaded() {
        }

        public void onMapViewDidTouch() {
        }

        public void onMapVisualCenterDidChange(GCBaseMapService.Coordinate2D coord) {

        }

        public void onMapUpdateLocationFinished(GCBaseMapService.Coordinate2D coord) {

        }

        /**
         * 错误回调
         * 
         * @param error
         */
        public void onErrorOccured(GCBaseMapService.Error error) {

        }
    }

    /**
     * The map view.
     * 
     * @param savedInstanceState Saved instance state
     * @param container Container provided by subclass's view
     * @param mapListener OnMapListener will be called for designated feature
     * @param needLocation Whether to enable location services
     */
    public abstract void generateMapView(Bundle savedInstanceState, ViewGroup container, OnMapListener mapListener, boolean needLocation);

    // Location Services
    // ---------------------------------------------------------------------------------------------------------------------------
    protected abstract void startMapUpdatingLocation();

    protected abstract void stopMapUpdatingLocation();

    protected abstract void moveCameraAccordingToOrientation(boolean animated);

    /**
     * Non-null from the first startSensorManager call until stopSensorManager runs, so it also
     * serves as the started flag.
     */
    private SensorManager sensorMgr;
    /**
     * Set only on the fallback path. gravitySEL holds either the orientation-sensor listener or
     * the gravity listener, depending on which path startSensorManager took.
     */
    private SensorEventListener magneticSEL;
    private SensorEventListener gravitySEL;

    /** Float.MIN_VALUE in values[0] means no reading yet */
    private float[] accelerometerValues = new float[] { Float.MIN_VALUE, Float.MIN_VALUE, Float.MIN_VALUE };
    /** Float.MIN_VALUE in values[0] means no reading yet */
    private float[] magneticFieldValues = new float[] { Float.MIN_VALUE, Float.MIN_VALUE, Float.MIN_VALUE };
    protected long lastTm;
    /**
     * Heading in degrees, written by both sensor paths. It stays at Float.MAX_VALUE until the
     * first reading arrives.
     */
    protected float lastOrientation = Float.MAX_VALUE;

    /**
     * Repeated calls do nothing while it is started. It prefers the single orientation sensor and
     * combines magnetic field with gravity only when the device lacks one. If either of those two
     * sensors is also missing, no listener is registered, yet sensorMgr stays set, so later calls
     * return early until stopSensorManager runs.
     */
    protected void startSensorManager() {
        if (sensorMgr != null) { // 已经开启
            return;
        }
        sensorMgr = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor orientationSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (orientationSensor != null) {
            gravitySEL = new SensorEventListener() {

                @Override
                public void onSensorChanged(SensorEvent event) {
                    Sensor sensor = event.sensor;
                    if (sensor.getType() == Sensor.TYPE_ORIENTATION) {
                        // The framework may reuse an event's values array, so a copy is taken
                        // before reading it.
                        float[] values = event.values.clone();
                        if (values[0] != Float.MIN_VALUE) {
                            // The orientation sensor reports azimuth directly in degrees from 0 to
                            // 360, so no conversion is applied on this path.
                            lastOrientation = values[0];
                            moveCameraAccordingToOrientation(false);
                        }
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };
            sensorMgr.registerListener(gravitySEL, orientationSensor, android.hardware.SensorManager.SENSOR_DELAY_GAME);
            return;
        }
        // Fall back to computing the orientation from magnetic field and gravity
        Sensor magneticFieldSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor gravitySensor = sensorMgr.getDefaultSensor(Sensor.TYPE_GRAVITY);
        // A rotation matrix needs both readings, so the fallback registers nothing unless both
        // sensors exist.
        if (magneticFieldSensor != null && gravitySensor != null) {
            magneticSEL = new SensorEventListener() {

                @Override
                public void onSensorChanged(SensorEvent event) {
                    Sensor sensor = event.sensor;
                    if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                        magneticFieldValues = event.values.clone();
                        // The heading is computed only after the other sensor has also reported.
                        // The first event of the pair just stores its values; from then on, every
                        // event from either sensor recomputes the heading.
                        if (accelerometerValues[0] != Float.MIN_VALUE) {
                            calculateOrientation();
                        }
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };
            sensorMgr.registerListener(magneticSEL, magneticFieldSensor, android.hardware.SensorManager.SENSOR_DELAY_GAME);
            gravitySEL = new SensorEventListener() {

                @Override
                public void onSensorChanged(SensorEvent event) {
                    Sensor sensor = event.sensor;
                    if (sensor.getType() == Sensor.TYPE_GRAVITY) {
                        accelerometerValues = event.values.clone();
                        if (magneticFieldValues[0] != Float.MIN_VALUE) {
                            calculateOrientation();
                        }
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };
            sensorMgr.registerListener(gravitySEL, gravitySensor, android.hardware.SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Turns the latest gravity and magnetic vectors into a rotation matrix, then into azimuth,
     * pitch and roll in radians, and keeps only the azimuth in degrees. For example, 1.5708 rad
     * becomes 90. getOrientation gives azimuth from -π to π, so this path yields -180 to 180
     * degrees rather than the 0 to 360 of the orientation sensor.
     */
    private void calculateOrientation() {
        /**
         * orientation[0] float: Rotation around -z axis<br>
         * orientation[1] float: Rotation around -x axis<br>
         * orientation[2] float: Rotation around -y axis<br>
         */
        float[] orientation = new float[3];
        float[] rotationMatrix = new float[9];
        // No inclination matrix is needed, so null is passed in its place.
        SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magneticFieldValues);
        SensorManager.getOrientation(rotationMatrix, orientation);

        // 换单位
        orientation[0] = (float)Math.toDegrees(orientation[0]);
        // 用方位角作为方向，弧度转换为角度
        lastOrientation = orientation[0];
        moveCameraAccordingToOrientation(false);
    }

    /**
     * Clears all three fields even if nothing was started, so a following startSensorManager
     * registers its listeners from scratch.
     */
    protected void stopSensorManager() {
        if (sensorMgr != null) {
            sensorMgr.unregisterListener(magneticSEL);
            sensorMgr.unregisterListener(gravitySEL);
        }
        sensorMgr = null;
        magneticSEL = null;
        gravitySEL = null;
    }

    // ---------------------------------------------------------------------------------------------------------------------------

    public abstract void mapViewOnResume();

    public abstract void mapViewOnStart();

    public abstract void mapViewOnPause();

    public abstract void mapViewOnStop();

    public abstract void mapViewOnSaveInstanceState(Bundle outState);

    public abstract void mapViewOnDestroy();

    public abstract void mapViewOnLowMemory();

    /**
     * Every map this factory makes is a GCMap built with the given context.
     */
    public static GCBaseMap newMap(Context context) {
        return new GCMap(context);
    }

    /**
     * 切换地图类型
     * 
     * @param mapType 欲切换至的地图类型
     */
    public abstract void changeMapType(int mapType);

    public int getMapType() {
        return mapType;
    }

    public GCBaseMapService.Coordinate2D getMapVisualCenter() {
        return mapVisualCenter;
    }

    /**
     * 地图调试时快速定位到指定位置
     * 
     * @param locationStr
     *
     */
    public abstract void setDebugLocation(String locationStr);

    public void setNearestAnnotationId(String annotationId) {
        nearestAnnotationId = annotationId;
    }

    /**
     * 画面居中到某坐标
     * 
     * @param center
     */
    public abstract void centerMapView(GCBaseMapService.Coordinate2D center);

    /**
     * 画面居中到某坐标
     * 
     * @param center
     * @param imd 是否立即居中
     */
    public abstract void centerMapView(GCBaseMapService.Coordinate2D center, boolean imd);

    /**
     * Add map annotation for map
     * 
     * @param annotation MapAnnotation object
     * @param clickListener On map annotation clicked listener
     */
    public abstract void addMapAnnotation(MapAnnotation annotation, OnMapListener clickListener);

    /**
     * Add multiple map annotations for map
     * 
     * @param annotations MapAnnotation objects
     * @param clickListener On map annotation clicked listener
     */
    public abstract void addMapAnnotations(List<GCBaseMap.MapAnnotation> annotations, OnMapListener clickListener);

    /**
     * A plain mutable holder passed to addMapAnnotation, addMapAnnotations and addMapMarkers.
     * Nothing here checks that id or coord has been set.
     */
    public static class MapAnnotation {
        private String id;
        private GCBaseMapService.Coordinate2D coord;
        private Bitmap iconBitmap;
        private Bitmap selectedIconBitmap;
        private boolean clickRepeatEnabled;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public GCBaseMapService.Coordinate2D getCoord() {
            return coord;
        }

        public void setCoord(GCBaseMapService.Coordinate2D coord) {
            this.coord = coord;
        }

        public Bitmap getIconBitmap() {
            return iconBitmap;
        }

        public void setIconBitmap(Bitmap iconBitmap) {
            this.iconBitmap = iconBitmap;
        }

        public Bitmap getSelectedIconBitmap() {
            return selectedIconBitmap;
        }

        public void setSelectedIconBitmap(Bitmap selectedIconBitmap) {
            this.selectedIconBitmap = selectedIconBitmap;
        }

        public boolean isClickRepeatEnabled() {
            return clickRepeatEnabled;
        }

        public void setClickRepeatEnabled(boolean clickRepeatEnabled) {
            this.clickRepeatEnabled = clickRepeatEnabled;
        }
    }

    /**
     * 从地图上移除注释
     * 
     * @param annotationId 注释的id
     *
     */
    public abstract void removeMapAnnotation(String annotationId);

    public abstract void clearMapAnnotations();

    public abstract void addMapMarkers(List<MapAnnotation> annotations);

    public abstract void clearMapMarkers();

    public abstract void removeMapMarker(String id);

    public abstract void addEnclosureOntoMapView(String enclosureId);

    protected abstract void addEnclosureOntoMapView(List<String> enclosureIds);

    public abstract void clearRoutesFromMapView();

    public abstract void addRouteOntoMapView(List<GCBaseMapService.Coordinate2D> path, Bitmap segBitmap);

    public abstract void addRouteOntoMapView(String encodedPathData);
}
