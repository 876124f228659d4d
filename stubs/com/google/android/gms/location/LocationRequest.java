/*
 * Stand-in for the Google Play Services class of this name (Play Services can't be had here):
 * only the members this project calls.
 */
package com.google.android.gms.location;

/**
 * How often and how precisely a LocationClient is to report fixes.
 */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * The stand-in client forwards every platform fix, so intervals are not kept.
     */
    public LocationRequest setInterval(long millis) {
        return this;
    }

    /**
     * Ignored here; Play Services keeps it.
     */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
