package com.jalteren.sdk.geolocation;

/**
 * A provider of device positions; while active it hands every fix to its listener.
 */
public interface IGeolocationSource {
    /**
     * Delivers every fix to listener until deactivate() is called.
     */
    void activate(IOnGeolocationChangeListener listener);

    void deactivate();
}
