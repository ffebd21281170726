package com.google.android.gms.location.places;

import android.location.Address;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import com.google.android.gms.common.data.Freezable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Stand-in for the Places API's AutocompletePrediction: a place the Geocoder found for a query. */
public final class AutocompletePrediction implements Freezable<AutocompletePrediction> {
    private final String query;
    private final String primaryText;
    private final String fullText;

    AutocompletePrediction(String query, Address address) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            lines.add(address.getAddressLine(i));
        }
        this.query = query;
        this.fullText = String.join(", ", lines);
        this.primaryText = address.getFeatureName() != null ? address.getFeatureName() : lines.isEmpty() ? "" : lines.get(0);
    }

    /** The place's name; where it holds the query, that part carries the style. */
    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return styled(primaryText, matchStyle);
    }

    /** The whole address; where it holds the query, that part carries the style. */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        return styled(fullText, matchStyle);
    }

    @Override
    public AutocompletePrediction freeze() {
        return this;
    }

    private CharSequence styled(String text, CharacterStyle style) {
        int start = text.toLowerCase(Locale.US).indexOf(query.toLowerCase(Locale.US));
        if (style == null || query.isEmpty() || start < 0) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(CharacterStyle.wrap(style), start, start + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
