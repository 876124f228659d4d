/*
 * Stand-in for the Google Play Services class of this name (Play Services can't be had here):
 * only the members this project calls.
 */
package com.google.android.gms.common;

/**
 * The outcome of connecting a Play Services client.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
