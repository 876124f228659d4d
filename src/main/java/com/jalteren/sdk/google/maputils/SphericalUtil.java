package com.jalteren.sdk.google.maputils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Great-circle geometry on a spherical earth.
 */
public final class SphericalUtil {

    /**
     * Mean earth radius in metres.
     */
    static final double EARTH_RADIUS = 6371009;

    private SphericalUtil() {
    }

    /**
     * Returns the great-circle distance between two points in metres (haversine formula).
     */
    public static double computeDistanceBetween(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double sinLat = Math.sin((lat2 - lat1) / 2);
        double sinLng = Math.sin(Math.toRadians(to.longitude - from.longitude) / 2);
        double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
        // min(1, ...) keeps asin's argument in range when rounding pushes sqrt(h) just above 1.
        // Example: one degree of latitude gives about 111195 m.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
