/*
 * Feeds Places autocomplete predictions to a filterable text field. The Filter's background step
 * blocks on a GeoDataClient query for the typed text, biased to mBounds. publishResults then swaps
 * the returned list into mResultList, which getCount and getItem read instead of ArrayAdapter's
 * own storage. Each row shows the prediction's primary text with matched parts in bold, and
 * choosing a row puts its full text into the field.
 */
package com.solrazo.cycle.android.libmap;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBufferResponse;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class GCPlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    /**
     * A single shared span, passed to getPrimaryText to style the matched substrings.
     */
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);
    private GeoDataClient mGeoDataClient;

    private LatLngBounds mBounds;
    private AutocompleteFilter mPlaceFilter;
    /**
     * Replaced as a whole by publishResults and never changed in place.
     */
    private ArrayList<AutocompletePrediction> mResultList = new ArrayList<>();

    public GCPlaceAutocompleteAdapter(Context context, GeoDataClient client) {
        // ArrayAdapter fills tv_name in item_map_search by default; getView then overwrites that
        // text.
        super(context, R.layout.item_map_search, R.id.tv_name);
        mGeoDataClient = client;
        // The default bias area runs from southwest (-15, 85) to northeast (30, 145).
        mBounds = new LatLngBounds(new LatLng(-15,85), new LatLng(30, 145));
        // A null filter places no restriction on prediction types.
        mPlaceFilter = null;
    }

    /**
     * Affects only queries started after this call.
     */
    public void setBounds(LatLngBounds bounds) {
        mBounds = bounds;
    }

    @Override
    public int getCount() {
        return mResultList.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return mResultList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        AutocompletePrediction item = getItem(position);
        TextView textView = row.findViewById(R.id.tv_name);
        textView.setText(item.getPrimaryText(STYLE_BOLD));

        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                ArrayList<AutocompletePrediction> filterData = new ArrayList<>();
                // A null constraint gives an empty list without sending a query.
                if (charSequence != null) {
                    filterData = getAutocomplete(charSequence);
                }

                results.values = filterData;
                // getAutocomplete returns null on failure, which is counted as zero results.
                if (filterData != null) {
                    results.count = filterData.size();
                } else {
                    results.count = 0;
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // An empty or failed result keeps the old mResultList and only invalidates the
                // view. For example, if "ab" gave 5 predictions and "abq" gives none, the 5 remain
                // in the list.
                if (results != null && results.count > 0) {
                    mResultList = (ArrayList<AutocompletePrediction>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof AutocompletePrediction) {
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }
        };
    }

    private ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        Task<AutocompletePredictionBufferResponse> results =
                mGeoDataClient.getAutocompletePredictions(constraint.toString(), mBounds,
                        mPlaceFilter);

        try {
            // Blocks for up to 60 seconds; exceptions are only logged because the next step turns
            // an unfinished or failed task into null.
            Tasks.await(results, 60, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
        }

        try {
            // freezeAndClose copies the predictions out and releases the buffer, so the items stay
            // usable. A failed or unfinished task yields null, which counts as zero results.
            return  DataBufferUtils.freezeAndClose(results.getResult());
        } catch (RuntimeExecutionException | IllegalStateException e) {
            return null;
        }
    }
}
