package com.google.android.gms.location.places;

/** Stand-in for the Places API's AutocompleteFilter; the Geocoder behind the stand-in has no filters. */
public final class AutocompleteFilter {
}
