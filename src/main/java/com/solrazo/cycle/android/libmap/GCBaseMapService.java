/*
 * Declares the location, reverse-geocoding, routing and distance service, along with the value
 * types it returns. Callers obtain the implementation through getMapService, which delegates to
 * GCMapService.getInstance. Each asynchronous call takes an OnMapServiceListener, and results or
 * errors come back through its callbacks, with the caller's requestId echoed for geocoding and
 * routing. The latest fix, the filtered fix with its timestamp, the last location error and the
 * country code are kept as fields and read through getters. The data source sits in a static field
 * shared by all instances.
 */
package com.solrazo.cycle.android.libmap;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base class for map service
 *
 */
public abstract class GCBaseMapService {

    /**
     * Changed through setCurLocation, which is package-private, or directly by subclasses and
     * classes in this package.
     */
    protected Coordinate2D curLocation;
    /**
     * There is no setter, so only subclasses or classes in this package write this field and its
     * timestamp.
     */
    protected Coordinate2D filteredCurLocation;
    protected long filteredCurLocationTimestamp;
    protected Error curLocationError;

    /**
     * Starts as an empty string rather than null, so getCountryCode returns a non-null value until
     * setCountryCode is given null.
     */
    protected String countryCode = "";

    /** 当前正在进行的逆向地理编码的请求Id */
    protected List<String> regeocodeRequestIdList = new ArrayList<>();

    /** 当前正在进行的路径规划的请求Id */
    protected List<String> searchRouteRequestIdList = new ArrayList<>();

    /**
     * Static, so one data source serves every instance. getMapDataSource returns null until this
     * field is assigned.
     */
    protected static GCMapDataSource mMapDataSource;

    public abstract void initialize(Context context, GCMapDataSource dataSource);

    /**
     * The mutable code and message pair that the onErrorOccured callbacks receive. The codes 1, 2,
     * 4 and 8 are distinct powers of two.
     */
    public static class Error {
        public static final int NO_DATA = 1;
        public static final int SYS = 2;

        public static final String NO_DATA_MSG = "没得到数据哎...";

        public static final int LOCATING = 4;
        public static final int LOCATING_AUTH = 8;

        public static final String UPDATE_LOCATION_MODULE = "单次定位";
        public static final String REQUEST_LOCATION_MODULE = "持续定位";
        public static final String REGEOCODE_MODULE = "逆向地理编码";
        public static final String GEOCODE_MODULE = "地理编码";
        public static final String ROUTE_SEARCH_MODULE = "路径规划";
        public static final String INPUTTIPS_MODULE = "输入建议";

        public static final String NAVI_ROUTE_TOOSHORT = "导航路径过短";

        public Error(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

        private int errorCode;
        private String errorMsg;

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }

    // Location services
    // -------------------------------------------------------------------------------------------------------------------------------------------
    public abstract void getLastLocationAndCountry(OnMapServiceListener mapServiceListener);

    /**
     * Pairs with stopUpdatingLocation, which ends the updates started here.
     */
    public abstract void startUpdatingLocation(OnMapServiceListener mapServiceListener, long refreshInterval);

    public abstract void stopUpdatingLocation();

    // -------------------------------------------------------------------------------------------------------------------------------------------
    public abstract void searchRegeocode(Context context, String requestId, GCBaseMapService.Coordinate2D location, OnMapServiceListener mapServiceListener);

    public abstract void searchRoute(Context context, String requestId, GCBaseMapService.Coordinate2D startCoord, GCBaseMapService.Coordinate2D endCoord, OnMapServiceListener mapServiceListener);

    public abstract double calculateDistance(GCBaseMapService.Coordinate2D coordA, GCBaseMapService.Coordinate2D coordB);

    public Coordinate2D getCurLocation() {
        return curLocation;
    }

    /**
     * Package-private, so only code in this package can replace the fix that getCurLocation
     * returns.
     */
    void setCurLocation(Coordinate2D curLocation) {
        this.curLocation = curLocation;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public Error getCurLocationError() {
        return curLocationError;
    }

    void setCurLocationError(Error curLocationError) {
        this.curLocationError = curLocationError;
    }

    public Coordinate2D getFilteredCurLocation() {
        return filteredCurLocation;
    }

    public long getFilteredCurLocationTimestamp() {
        return filteredCurLocationTimestamp;
    }

    /**
     * Each call delegates to GCMapService.getInstance, and the result is typed as the base class.
     */
    public static GCBaseMapService getMapService() {
        return GCMapService.getInstance();
    }

    public static GCMapDataSource getMapDataSource() {
        return mMapDataSource;
    }

    public interface GCMapDataSource {
        Map<String, String> getEnclosureMap();

        /**
         * @return max location accuracy
         */
        int getMaxAccuracyThreshold();
    }

    /**
     * A concrete class with empty methods, so a caller overrides only the callbacks it needs. The
     * two onErrorOccured overloads separate errors tied to a requestId from errors that are not.
     */
    public static class OnMapServiceListener {
        /**
         * 错误回调
         *
         * @param error
         *            错误对象
         */
        public void onErrorOccured(Error error) {

        }

        /**
         * 错误回调
         *
         * @param requestId
         *            本次请求的id
         * @param error
         *            错误对象
         */
        public void onErrorOccured(String requestId, Error error) {

        }

        /**
         * 当更新定位完成之后的回调
         *
         */
        public void onUpdateLocationFinished(Coordinate2D coord) {

        }

        /**
         * 当逆向地理编码完成之后的回调，返回地址描述字符串
         *
         * @param requestId
         *            本次请求的id
         * @param address
         *            地址描述字符串
         */
        public void onRegeocodeSearched(String requestId, String address) {

        }

        /**
         * 当路径规划完成之后的回调
         *
         * @param requestId
         *            本次请求的Id
         */
        public void onRouteSearched(String requestId, RouteModel route) {

        }
    }

    public static class RouteModel {
        /** 路径总长度 */
        private long distance;

        /** 路径交通总花费时间 */
        private long time;

        /** 路径序列 */
        private List<Coordinate2D> paths;

        /**
         * Stores the given list itself, not a copy, so later changes to that list show through
         * getPaths.
         */
        public RouteModel(long distance, long time, List<Coordinate2D> paths) {
            this.distance = distance;
            this.time = time;
            this.paths = paths;
        }

        public long getDistance() {
            return distance;
        }

        public void setDistance(long distance) {
            this.distance = distance;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public List<Coordinate2D> getPaths() {
            return paths;
        }

        public void setPaths(List<Coordinate2D> paths) {
            this.paths = paths;
        }
    }

    /**
     * Longitude and Latitude representation
     * 
     */
    public static class Coordinate2D {
        private double longitude;
        private double latitude;

        /**
         * Longitude comes first, then latitude: Coordinate2D(116.4, 39.9) has longitude 116.4 and
         * latitude 39.9. Swapping the arguments moves the point without any error.
         */
        public Coordinate2D(double longitude, double latitude) {
            this.longitude = longitude;
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }
    }
}
