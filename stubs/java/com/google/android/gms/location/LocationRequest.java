package com.google.android.gms.location;

/** Stand-in for Play services' LocationRequest: the priority and interval handed on to LocationManager. */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    /** Balanced power and accuracy, the default. */
    private static final int PRIORITY_BALANCED = 102;

    int priority = PRIORITY_BALANCED;
    long interval = 60 * 60 * 1000;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    /** LocationManager has no fastest rate: updates come at the interval. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
