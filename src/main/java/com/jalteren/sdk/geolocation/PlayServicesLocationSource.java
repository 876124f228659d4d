/*
 * Wraps a LocationClient whose connection is asynchronous. activate stores the listener and either
 * requests updates at once or connects and lets onConnected request them. deactivate clears the
 * listener, then removes updates and disconnects. setPriority re-requests only while a listener is
 * set and the client is connected. Every request rebuilds its LocationRequest from the SDK's
 * location-source config, so interval values are read anew each time.
 */
package com.jalteren.sdk.geolocation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.model.SDKConfig.LocationSourceConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default location source: a Google Play Services location client. While active it hands every
 * fix to its listener. The priority is a LocationRequest.PRIORITY_* value; null means the source's
 * own accuracy, the high one used while driving.
 */
public class PlayServicesLocationSource implements IGeolocationSource, LocationListener,
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

    private static final Logger logger = LoggerFactory.getLogger(PlayServicesLocationSource.class);

    private final LocationClient locationClient;
    private final String tag;
    /**
     * Non-null exactly between activate and deactivate; onConnected, setPriority and
     * onLocationChanged use it as the "active" flag.
     */
    private IOnGeolocationChangeListener listener;
    private Integer priority;

    public PlayServicesLocationSource(Context context, String tag) {
        this.tag = tag;
        // This object serves as both the connection callbacks and the failure listener, so
        // onConnected and onConnectionFailed below receive the results of connect().
        this.locationClient = new LocationClient(context, this, this);
    }

    @Override
    public synchronized void activate(IOnGeolocationChangeListener listener) {
        logger.debug("{}: activate", tag);
        this.listener = listener;
        // When the client is still connecting, onConnected will make the request once the
        // connection is up.
        if (locationClient.isConnected()) {
            requestUpdates();
        } else {
            locationClient.connect();
        }
    }

    @Override
    public synchronized void deactivate() {
        logger.debug("{}: deactivate", tag);
        // Cleared before disconnecting, so an onConnected that arrives afterwards requests nothing
        // and late fixes are dropped in onLocationChanged.
        listener = null;
        if (locationClient.isConnected()) {
            locationClient.removeLocationUpdates(this);
            locationClient.disconnect();
        }
    }

    /**
     * Sets the LocationRequest.PRIORITY_* value, or null for the source's own accuracy, and asks
     * for updates again while active.
     */
    public synchronized void setPriority(Integer priority) {
        this.priority = priority;
        // While inactive or still connecting, the value is only stored and is picked up by the
        // next requestUpdates.
        if (listener != null && locationClient.isConnected()) {
            requestUpdates();
        }
    }

    private void requestUpdates() {
        LocationSourceConfig config = JalterenCore.getSDKConfigManager().getLocationsSourceConfig();
        // A null priority becomes PRIORITY_HIGH_ACCURACY. For example, setPriority(null) followed
        // by activate requests high accuracy with the config's intervals.
        LocationRequest request = LocationRequest.create()
                .setPriority(priority == null ? LocationRequest.PRIORITY_HIGH_ACCURACY : priority)
                .setInterval(config.getUpdateInterval())
                .setFastestInterval(config.getMaxInterval());
        logger.debug("{}: request updates, priority {}", tag, request.getPriority());
        // The same LocationListener is passed on every call, so a later request made by
        // setPriority replaces the earlier one on this listener.
        locationClient.requestLocationUpdates(request, this);
    }

    @Override
    public synchronized void onConnected(Bundle connectionHint) {
        if (listener != null) {
            requestUpdates();
        }
    }

    @Override
    public void onDisconnected() {
        logger.debug("{}: disconnected", tag);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only logged. The listener receives no fixes, and nothing reconnects until activate calls
        // connect() again.
        logger.error("{}: connection failed: {}", tag, result.getErrorCode());
    }

    @Override
    public void onLocationChanged(Location location) {
        // The field is read once into a local, so a deactivate on another thread between the check
        // and the call cannot turn it into null mid-way.
        IOnGeolocationChangeListener current = listener;
        if (current != null) {
            current.onGeolocationChange(location);
        }
    }
}
