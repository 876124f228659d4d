/*
 * Part of the stand-in gateway (see StandInGateway): distances and points.
 */
package com.jalteren.standin;

final class Geo {
    static final double EARTH_RADIUS_KM = 6371.0;
    static final double KM_PER_MILE = 1.609344;

    private Geo() {
    }

    /**
     * Great-circle distance in kilometres.
     */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /**
     * A distance in kilometres from one in the request's units (0 miles, 1 kilometres).
     */
    static double toKm(double distance, String units) {
        return "1".equals(units) ? distance : distance * KM_PER_MILE;
    }

    /**
     * Reads "latitude,longitude".
     */
    static double[] point(String text) throws StandInGateway.Refusal {
        String[] parts = text.split("[,|]");
        try {
            return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (RuntimeException e) {
            throw new StandInGateway.Refusal(StandInGateway.INVALID_PARAMETER, "Invalid point " + text);
        }
    }
}
