package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.ValueConverter;

import java.security.InvalidParameterException;

/**
 * Represents geo point entity. Consists of two double values: Latitude and Longitude.
 */
public final class GeoPoint implements Parcelable {
    /** Separtor: pipe. */
    public static final String SEPARTOR_PIPE = "|";
    /** Separtor: comma. */
    public static final String SEPARTOR_COMMA = ",";
    /** Max latitude. */
    public static final double MAX_LATITUDE = 90;
    /** Min latitude. */
    public static final double MIN_LATITUDE = -90;
    /** Max longitude. */
    public static final double MAX_LONGITUDE = 180;
    /** Min longitude. */
    public static final double MIN_LONGITUDE = -180;

    /**
     * Checks whether the geopoint is valid.
     *
     * @param geopoint Geopoint to validate.
     * @return True if geopoint is valid; otherwise, false.
     */
    public static boolean isValid(final GeoPoint geopoint) {
        // Written as negated range checks so that NaN is rejected only by the explicit isNaN
        // tests; bounds are inclusive, so (90, -180) is valid.
        return
            geopoint != null &&
            !Double.isNaN(geopoint.getLatitude()) &&
            !Double.isNaN(geopoint.getLongitude()) &&
            !(geopoint.getLatitude() < GeoPoint.MIN_LATITUDE) &&
            !(geopoint.getLatitude() > GeoPoint.MAX_LATITUDE) &&
            !(geopoint.getLongitude() < GeoPoint.MIN_LONGITUDE) &&
            !(geopoint.getLongitude() > GeoPoint.MAX_LONGITUDE);
    }

    /**
     * Checks whether the current geopoint is valid.
     *
     * @return
     *      True if geopoint is valid; otherwise, false.
     */
    public final boolean isValid() {
        return isValid(this);
    }

    /** 
     * Latitude value. 
     */
    @SerializedName("Latitude")
    private double latitude;

    /** 
     * Longitude value. 
     */
    @SerializedName("Longitude")
    private double longitude;

    /**
     * Transient so Gson and equals ignore it; it is only a cache built by toLatLng or set by
     * fromLatLng.
     */
    private transient LatLng latLng;

    /**
     * Initializes new instance of the {@link GeoPoint} class.
     */
    GeoPoint() {
        // NaN marks the point as unset, so an instance built here and never filled by
        // deserialization fails isValid.
        this.latitude = Double.NaN;
        this.longitude = Double.NaN;
    }

    /** 
     * Initializes new instance of the {@link GeoPoint} class.
     *
     * @param latitude 
     * 		Latitude value.
     * @param longitude 
     * 		Longitude value.
     */
    public GeoPoint(final double latitude, final double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Creates new {@link GeoPoint} instance from Parcel.
     * 
     * @param in 
     * 		Parcel to read GeoPoint from.
     */
    private GeoPoint(final Parcel in) {
        // Reads latitude then longitude, matching the write order in writeToParcel; changing
        // either side alone swaps the coordinates.
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    /**
     * Parcelable creator.
     */
    public static final Parcelable.Creator<GeoPoint> CREATOR = new Parcelable.Creator<GeoPoint>() {
        @Override
        public GeoPoint createFromParcel(final Parcel in) {
            return new GeoPoint(in);
        }

        @Override
        public GeoPoint[] newArray(final int size) {
            return new GeoPoint[size];
        }
    };

    /**
     * Gets Latitude value.
     * 
     * @return
     *      The latitude value.
     */
    public final double getLatitude() {
        return this.latitude;
    }

    /**
     * Gets Longitude value.
     * 
     * @return
     *      The longitude value.
     */
    public final double getLongitude() {
        return this.longitude;
    }

    /**
     * Converts current GeoPoint to Location instance.
     * 
     * @param provider
     *      The provider that generated the location.
     *      
     * @return
     *      {@link android.location.Location} instance.
     */
    public final android.location.Location toLocation(final String provider) {
        final android.location.Location location = new android.location.Location(provider);
        location.setLatitude(this.latitude);
        location.setLongitude(this.longitude);
        return location;
    }

    /**
     * Converts {@link android.location.Location} instance to {@link GeoPoint} instance.
     *
     * @param value
     *      {@link android.location.Location} instance to convert to {@link GeoPoint}.
     *
     * @return
     *      Converted {@link GeoPoint} instance or null if value is null.
     */
    public static final GeoPoint fromLocation(final android.location.Location value) {
        return value == null ? null : new GeoPoint(value.getLatitude(), value.getLongitude());
    }

    /**
     * Converts current point to query param value, for example 47.0|-122.0
     *
     * @return
     *      String representation of current {@link GeoPoint} instance.
     */
    public final String toQueryParam() {
        // Pipe-separated, for example 47.0|-122.0, unlike toString which uses a comma;
        // parse(value, SEPARTOR_PIPE) reads this form back.
        return String.valueOf(this.latitude) + GeoPoint.SEPARTOR_PIPE + String.valueOf(this.longitude);
    }

    /**
     * Creates {@link GeoPoint} instance from String using "," as coordinate point separator.
     *
     * @param value
     *      String representation of coordinates.
     *
     * @throws InvalidParameterException
     *      Throws exception if failed to parse string.
     *
     * @return
     *      {@link GeoPoint} instance.
     */
    public static final GeoPoint parse(final String value) {
        return GeoPoint.parse(value, GeoPoint.SEPARTOR_COMMA);
    }

    /**
     * Creates {@link GeoPoint} instance from String.
     *
     * @param value
     *      String representation of coordinates.
     * @param pointSeparator
     *      The point separator or default point separator (comma) if NUL or empty.
     *
     * @throws InvalidParameterException
     *      Throws exception if failed to parse string.
     *
     * @return
     *      {@link GeoPoint} instance.
     */
    public static final GeoPoint parse(final String value, final String pointSeparator) {
        // Rejects both null and "" with the same exception.
        if (TextUtils.isEmpty(value)) {
            throw new InvalidParameterException("Value can't be null.");
        }
        // The separator is escaped with a backslash because split takes a regex and "|" would
        // otherwise match the empty string; this only works for single-character separators. Extra
        // chunks beyond two are ignored, so "47.0,-122.0,5" parses as (47.0, -122.0).
        String[] chunks = value.split("\\".concat(TextUtils.isEmpty(pointSeparator) ? GeoPoint.SEPARTOR_COMMA : pointSeparator));
        // Catches input such as "47.0" or ",-122.0", where a coordinate is missing.
        if ((chunks.length < 2) ||
            TextUtils.isEmpty(chunks[0]) ||
            TextUtils.isEmpty(chunks[1])) {
            throw new InvalidParameterException("Invalid geopoint string value.");
        }
        Double latitude = ValueConverter.tryParseDouble(chunks[0]);
        Double longitude = ValueConverter.tryParseDouble(chunks[1]);
        // tryParseDouble yields null on unparsable text, which is turned into the same exception
        // as a malformed string.
        if (latitude == null || longitude == null) {
            throw new InvalidParameterException("Invalid geopoint string value.");
        }
        // The parsed values are not range-checked, so "200,0" yields a point for which isValid is
        // false.
        return new GeoPoint(latitude.doubleValue(), longitude.doubleValue());
    }
    
    @Override
    public final String toString() {
        return String.valueOf(this.latitude) + "," + String.valueOf(this.longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }
    
    /**
     * Gets the {@link LatLng} version of the geo point.
     *
     * @return
     *      The {@link LatLng} version of the geo point
     */
    public LatLng toLatLng() {
        // Built lazily once; the fields are never reassigned after construction, so the cached
        // value stays in step.
        if (this.latLng == null) {
            this.latLng = new LatLng(this.latitude, this.longitude);
        }
        return this.latLng;
    }
    
    /**
     * Converts Google Maps LatLng instance into GeoPoint.
     *
     * @param source
     *      Google Maps LatLng instance.
     *
     * @return
     *      Converted GeoPoint instance.
     */
    public static GeoPoint fromLatLng(final LatLng source) {
        // Throws NullPointerException when source is null, unlike fromLocation which returns null.
        GeoPoint result = new GeoPoint(source.latitude, source.longitude);
        result.latLng = source;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        GeoPoint other = (GeoPoint) obj;
        // Compares bit patterns so that two NaN points are equal and 0.0 differs from -0.0,
        // keeping equals consistent with hashCode.
        if (Double.doubleToLongBits(this.latitude) != Double.doubleToLongBits(other.latitude)) {
            return false;
        } else if (Double.doubleToLongBits(this.longitude) != Double.doubleToLongBits(other.longitude)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp = Double.doubleToLongBits(this.latitude);
        // Folds the 64-bit pattern into 32 bits by XOR of its high and low halves, the same scheme
        // Double.hashCode uses.
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(this.longitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
