package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Places API's GeoDataClient (the real one needs the Play services app):
 * predictions are the places android.location.Geocoder finds by name, within the bounds if given.
 * The lookup blocks, so call it off the main thread.
 */
public class GeoDataClient {
    private static final int MAX_RESULTS = 5;
    private final Geocoder geocoder;

    public GeoDataClient(Context context) {
        geocoder = new Geocoder(context);
    }

    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(String query, LatLngBounds bounds, AutocompleteFilter filter) {
        try {
            List<Address> addresses = bounds == null ? geocoder.getFromLocationName(query, MAX_RESULTS)
                    : geocoder.getFromLocationName(query, MAX_RESULTS, bounds.southwest.latitude, bounds.southwest.longitude,
                    bounds.northeast.latitude, bounds.northeast.longitude);
            List<AutocompletePrediction> predictions = new ArrayList<>();
            if (addresses != null) {
                for (Address address : addresses) {
                    predictions.add(new AutocompletePrediction(query, address));
                }
            }
            return Tasks.forResult(new AutocompletePredictionBufferResponse(predictions));
        } catch (IOException | IllegalArgumentException e) {
            return Tasks.forException(e);
        }
    }
}
