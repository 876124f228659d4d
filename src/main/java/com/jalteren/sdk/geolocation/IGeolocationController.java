/*
 * Contract for the component that owns the device position: a replaceable source feeds it,
 * tracking is started and stopped on it, and it keeps the last location and bearing for callers
 * and listeners.
 */
package com.jalteren.sdk.geolocation;

import android.location.Location;

/**
 * Keeps the device position from a location source and hands it to listeners.
 */
public interface IGeolocationController {
    void setLocationSource(IGeolocationSource source);

    IGeolocationSource getLocationSource();

    /**
     * Boxed so that null can be passed, which PlayServicesLocationSource treats as high accuracy.
     */
    void setPriority(Integer priority);

    Integer getPriority();

    void startLocationTracking();

    void stopLocationTracking();

    void updateCurrentLocation(Location location);

    Location getLastKnownLocation();

    float getLastKnownBearing();

    void resetLastKnownLocation();

    boolean isActive();

    void addOnFixListener(IOnGeolocationChangeListener callback);

    void removeOnFixListener(IOnGeolocationChangeListener callback);

    void setDriving(boolean isDriving);

    boolean isDriving();

    void shutdown();

    void addOnGeolocationChangeListener(IOnGeolocationChangeListener listener);

    void removeOnGeolocationChangeListener(IOnGeolocationChangeListener listener);
}
