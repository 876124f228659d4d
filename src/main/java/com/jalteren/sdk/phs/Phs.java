/*
 * Immutable location sample built from an Android Location or from raw values, with speed
 * converted to miles per hour and heading truncated to whole degrees. The controller compares each
 * new sample to the last kept one with hasMinDistanceTo, dropping samples closer than 10 meters.
 * Kept samples are serialised with toQueryString, which joins fields with '|' so that several
 * samples can be comma-joined into one payload. Equality and hashing cover every field except
 * time.
 */
package com.jalteren.sdk.phs;

import android.location.Location;

import com.jalteren.sdk.utils.JalterenDateUtils;

@SuppressWarnings("UnusedDeclaration")
public final class Phs {

    /**
     * Meters, because distanceBetween reports meters; a sample closer than this to the previous
     * one counts as too close.
     */
    private static final double MIN_COLLECT_DISTANCE = 10.0;

    private static final char SEPARATOR = '|';
    /**
     * Multiplier from the meters per second that Location reports to miles per hour: 10 m/s is
     * stored as about 22.37.
     */
    private static final float METERS_PER_SEC_OVER_MPH = 2.2369363f;

    private final double latitude;
    private final double longitude;
    private final int heading;
    private final float speed;
    private final float horizontalAccuracy;
    private final long time;
    private final String anonymousVehicleId;

    public Phs(Location location, String anonymousVehicleId) {
        this(location.getLatitude(), location.getLongitude(), location.getBearing(), location.getSpeed(), location
                .getAccuracy(), location.getTime(), anonymousVehicleId);
    }

    public Phs(double latitude, double longitude, float heading, float speed, float horizontalAccuracy, long time,
            String anonymousVehicleId) {
        this.latitude = latitude;
        this.longitude = longitude;
        // The cast truncates toward zero, so a bearing of 359.7 is stored as 359.
        this.heading = (int) heading;
        this.speed = speed * METERS_PER_SEC_OVER_MPH;
        this.horizontalAccuracy = horizontalAccuracy;
        this.time = time;
        this.anonymousVehicleId = anonymousVehicleId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Only element 0, the distance in meters filled in by distanceBetween, is read by
     * hasMinDistanceTo; a null other sample yields a distance of 0.
     */
    public float[] distanceTo(Phs otherPhs) {
        float[] distanceResults;
        if (otherPhs == null) {
            distanceResults = new float[] { 0 };
        } else {
            // Initial value is above the minimum distance;
            // android distanceBetween then overwrites it with the real distance.

            distanceResults = new float[] { (float) MIN_COLLECT_DISTANCE + 0.1f };
            Location.distanceBetween(getLatitude(), getLongitude(), otherPhs.getLatitude(), otherPhs.getLongitude(),
                    distanceResults);
        }
        return distanceResults;
    }

    public boolean hasMinDistanceTo(Phs otherPhs) {
        float[] results = distanceTo(otherPhs);
        // A null other sample gives a distance of 0, so this returns false; callers that want a
        // first point accepted must skip the check when there is no previous sample, as
        // trackLocation does.
        return results[0] >= MIN_COLLECT_DISTANCE;
    }

    /**
     * Field order is latitude|longitude|heading|speed|time|vehicleId|accuracy, and the vehicle id
     * slot with its separator appears only when requested, so a reader of the string must know
     * which form was built.
     */
    public String toQueryString(boolean withAnonymousVehicleId) {

        // Convert time to needed format
        String formattedTime = JalterenDateUtils.getCsTimeFormatFromMs(this.time);

        StringBuilder builder = new StringBuilder();

        builder.append(this.latitude);
        builder.append(SEPARATOR);

        builder.append(this.longitude);
        builder.append(SEPARATOR);

        builder.append(this.heading);
        builder.append(SEPARATOR);

        builder.append(this.speed);
        builder.append(SEPARATOR);

        builder.append(formattedTime);
        builder.append(SEPARATOR);

        if (withAnonymousVehicleId) {
            builder.append(this.anonymousVehicleId);
            builder.append(SEPARATOR);
        }

        // Accuracy always comes last with no trailing separator, so comma-joined payloads contain
        // no empty fields.
        builder.append(horizontalAccuracy);
        return builder.toString();
    }

    /**
     * Shorter four-field form that omits time, accuracy and the vehicle id.
     */
    public String toQueryStringAsGeoPointSubstitute() {
        StringBuilder builder = new StringBuilder();

        builder.append(this.latitude);
        builder.append(SEPARATOR);

        builder.append(this.longitude);
        builder.append(SEPARATOR);

        builder.append(this.heading);
        builder.append(SEPARATOR);

        builder.append(this.speed);

        return builder.toString();
    }

    /**
     * Time is left out of the hash, as it is in equals, so two samples with the same position,
     * motion and accuracy but taken at different times hash and compare equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        result = prime * result + ((anonymousVehicleId == null) ? 0 : anonymousVehicleId.hashCode());

        result = prime * result + heading;
        result = prime * result + Float.floatToIntBits(horizontalAccuracy);
        long temp;
        temp = Double.doubleToLongBits(latitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + Float.floatToIntBits(speed);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        Phs other = (Phs) obj;
        if (anonymousVehicleId == null) {
            if (other.anonymousVehicleId != null) {
                return false;
            }
        } else if (!anonymousVehicleId.equals(other.anonymousVehicleId)) {
            return false;
        }

        if (heading != other.heading) {

            return false;
        } else if (Float.floatToIntBits(horizontalAccuracy) != Float.floatToIntBits(other.horizontalAccuracy)) {

            return false;
        } else if (Double.doubleToLongBits(latitude) != Double.doubleToLongBits(other.latitude)) {

            return false;
        } else if (Double.doubleToLongBits(longitude) != Double.doubleToLongBits(other.longitude)) {

            return false;
        } else if (Float.floatToIntBits(speed) != Float.floatToIntBits(other.speed)) {

            return false;
        }
        return true;
    }

    /**
     * Uses the form without the vehicle id, the same form the controller prints in its debug log.
     */
    @Override
    public String toString() {
        return toQueryString(false);
    }
}
