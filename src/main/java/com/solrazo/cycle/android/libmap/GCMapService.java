/*
 * Wraps the fused location provider and a geocoder behind one shared map-service instance.
 * initialize must run first, because it creates the location client that the start and
 * last-location calls use, and it stores the data source in a static field. startUpdatingLocation
 * registers a callback that writes the current location, the accuracy-filtered location and its
 * timestamp into inherited fields, then passes each fix to the listener; stopUpdatingLocation
 * unregisters that callback. getLastLocationAndCountry takes the cached fix, reverse-geocodes it
 * off the main thread to set the country code, and reports success only when both the location and
 * the country are known.
 */
package com.solrazo.cycle.android.libmap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GCMapService extends GCBaseMapService {
    /**
     * Created eagerly; the private constructor keeps this the only instance, reached through the
     * package-private getInstance.
     */
    private static final GCMapService mInstance = new GCMapService();

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    private Geocoder geocoder;

    /**
     * Set when a last-location lookup starts and cleared by its completion handlers, so
     * overlapping calls are dropped while one is in flight.
     */
    private boolean isGettingLastLocationAndCountry = false;



    private GCMapService() {
    }

    static GCMapService getInstance() {
        return mInstance;
    }

    /**
     * The location client is made once and kept, but the geocoder and data source are replaced on
     * every call. The geocoder is fixed to Locale.US; only the country code is read from its
     * results.
     */
    @Override
    public void initialize(Context context, GCMapDataSource mapDataSource) {
        if (mFusedLocationClient == null) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        }
        geocoder = new Geocoder(context, Locale.US);

        GCMapService.mMapDataSource = mapDataSource;
    }

    /**
     * Copies both points into Location objects and uses Location.distanceTo, which gives metres as
     * a float that is widened to double. The provider names "from" and "to" are only labels.
     */
    @Override
    public double calculateDistance(Coordinate2D point1, Coordinate2D point2) {
        Location fromLocation = new Location("from");
        fromLocation.setLatitude(point1.getLatitude());
        fromLocation.setLongitude(point1.getLongitude());
        Location toLocation = new Location("to");
        toLocation.setLatitude(point2.getLatitude());
        toLocation.setLongitude(point2.getLongitude());
        return fromLocation.distanceTo(toLocation);
    }

    /**
     * Keeps a fix only when its reported accuracy is non-negative and strictly below the
     * threshold. For example, with a threshold of 1000, an accuracy of 1000 is rejected and 999.5
     * is kept.
     */
    private boolean filterLocation(Location location, int accuracy) {
        return (location.getAccuracy() >= 0 && location.getAccuracy() < accuracy);
    }

    /**
     * Lint's permission check is silenced, so the caller must already hold location permission.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void startUpdatingLocation(final OnMapServiceListener listener, long interval) {
        // The request is built on the first call only, so the interval passed on later calls has
        // no effect while this instance lives.
        if (mLocationRequest == null) {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(interval);
            // The fastest interval equals the normal one, so fixes are not delivered more often
            // than asked.
            mLocationRequest.setFastestInterval(interval);
        }

        // The callback captures this call's listener. It is built again after each stop, so a
        // start after a stop notifies its own listener.
        if (mLocationCallback == null) {
            mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);

                    // Results with no last location are ignored, and the listener is not called
                    // for them.
                    if (locationResult != null && locationResult.getLastLocation() != null) {
                        Location location = locationResult.getLastLocation();
                        // Coordinate2D is given longitude first, then latitude.
                        Coordinate2D point = new Coordinate2D(location.getLongitude(), location.getLatitude());
                        // The threshold is in metres, like getAccuracy, and falls back to 1000
                        // when no data source is set.
                        int accuracy = (getMapDataSource() != null
                                ? getMapDataSource().getMaxAccuracyThreshold() : 1000);

                        // Only accurate fixes replace the filtered location, and its timestamp
                        // only moves forward. For example, with a stored time of 5000 and a fix
                        // time of 4000, the point is replaced but the timestamp stays 5000.
                        if (filterLocation(location, accuracy)) {
                            GCMapService.this.filteredCurLocation = point;
                            if (location.getTime() > getFilteredCurLocationTimestamp()) {
                                GCMapService.this.filteredCurLocationTimestamp = location.getTime();
                            }
                        }

                        // The plain current location takes every fix, accurate or not, and any
                        // earlier location error is cleared.
                        GCMapService.this.curLocation = point;
                        GCMapService.this.curLocationError = null;

                        // The listener hears every fix, including those the accuracy filter
                        // rejected.
                        if (listener != null) {
                            listener.onUpdateLocationFinished(point);
                        }
                    }
                }
            };
        }

        // With a null looper, callbacks arrive on the calling thread's looper.
        // mFusedLocationClient is null until initialize has run.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
    }

    @Override
    public void stopUpdatingLocation() {
        // A second stop in a row finds no callback and does nothing.
        if (mFusedLocationClient != null && mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            mLocationCallback = null;
        }
    }

    /**
     * Has an empty body, so the listener is never called.
     */
    @Override
    public void searchRoute(Context context, String routeId, Coordinate2D from, Coordinate2D to, OnMapServiceListener listener) {

    }

    @SuppressLint("MissingPermission")
    @Override
    public void getLastLocationAndCountry(final OnMapServiceListener listener) {
        // A call made while a lookup is running returns at once, and its listener is never
        // notified.
        if (isGettingLastLocationAndCountry) {
            return;
        }
        isGettingLastLocationAndCountry = true;

        // getLastLocation can succeed with null when no fix is cached, which is handled by the
        // else branch.
        mFusedLocationClient.getLastLocation().addOnSuccessListener(location -> {
            if (location != null){
                Coordinate2D point = new Coordinate2D(location.getLongitude(), location.getLatitude());
                getMapService().setCurLocation(point);
                getMapService().setCurLocationError(null);

                // Reverse geocoding blocks on I/O, so it runs in doInBackground; onPostExecute
                // then runs on the main thread.
                new AsyncTask<Coordinate2D, Void, Void>() {
                    @Override
                    protected Void doInBackground(Coordinate2D... points) {
                        try {
                            if (points != null && points.length > 0) {
                                // Asks for at most one address.
                                List<Address> addresses = geocoder.getFromLocation(points[0].getLatitude(), points[0].getLongitude(), 1);
                                // A missing or empty country code leaves any code set by an
                                // earlier call in place.
                                if (addresses != null && addresses.size() != 0 && !TextUtils.isEmpty(addresses.get(0).getCountryCode())) {
                                    getMapService().setCountryCode(addresses.get(0).getCountryCode());
                                }
                            }
                        } catch (IOException e) {
                            // An I/O failure is only logged; the check in onPostExecute then
                            // decides between success and error.
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // Only return after getting country from geoCoding
                        if (getMapService().getCurLocation() != null && !TextUtils.isEmpty(getMapService().getCountryCode())) {
                            if (listener != null) {
                                listener.onUpdateLocationFinished(point);
                            }
                        } else {
                            if (listener != null) {
                                listener.onErrorOccured(null);
                            }
                        }
                        // Cleared only after the listener has been told, so a call made from
                        // inside the listener is still dropped.
                        isGettingLastLocationAndCountry = false;
                    }
                }.execute(point);
            } else {
                // No cached fix is reported as an error with a null argument.
                if (listener != null) {
                    listener.onErrorOccured(null);
                }
                isGettingLastLocationAndCountry = false;
            }

        }).addOnFailureListener(e -> {
            // A failed task is reported the same way as a missing fix.
            if (listener != null) {
                listener.onErrorOccured(null);
            }
            isGettingLastLocationAndCountry = false;
        });

    }

    /**
     * Has an empty body, so the listener is never called.
     */
    @Override
    public void searchRegeocode(Context context, String requestId, Coordinate2D point, OnMapServiceListener listener) {

    }
}
