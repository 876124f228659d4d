/*
 * Stand-in for the Google Play Services interface of this name (Play Services can't be had here).
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
