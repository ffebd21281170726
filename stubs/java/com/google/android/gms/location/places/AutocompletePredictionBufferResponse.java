/*
 * Holds one query's predictions in a list; after close() it reads as empty.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.data.DataBuffer;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Places API's AutocompletePredictionBufferResponse: the predictions of one query. */
public class AutocompletePredictionBufferResponse implements DataBuffer<AutocompletePrediction> {
    private List<AutocompletePrediction> predictions;

    AutocompletePredictionBufferResponse(List<AutocompletePrediction> predictions) {
        this.predictions = predictions;
    }

    @Override
    public int getCount() {
        return predictions.size();
    }

    @Override
    public AutocompletePrediction get(int position) {
        return predictions.get(position);
    }

    @Override
    public void close() {
        predictions = new ArrayList<>();
    }
}
