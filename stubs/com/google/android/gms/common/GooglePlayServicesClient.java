/*
 * Stand-in for the Google Play Services interface of this name (Play Services can't be had here):
 * only the members this project calls.
 */
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Callbacks of a Play Services client.
 */
public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
