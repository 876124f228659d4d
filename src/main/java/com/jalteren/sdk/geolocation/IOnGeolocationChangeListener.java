/*
 * Callback that PlayServicesLocationSource calls with each fix, and JalterenURLFetcher implements.
 */
package com.jalteren.sdk.geolocation;

import android.location.Location;

/**
 * Receives device positions.
 */
public interface IOnGeolocationChangeListener {
    void onGeolocationChange(Location location);
}
