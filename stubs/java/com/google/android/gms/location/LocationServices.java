package com.google.android.gms.location;

import android.content.Context;

/** Stand-in for Play services' LocationServices (the real one needs the Play services app). */
public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
