package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class represents BoundingBox - rectangle represented by two corner points.
 */
public final class BoundingBox {
    /**
     * Constructor.
     *
     * @param corner1 corner point 1.
     * @param corner2 corner point 2.
     */
    public BoundingBox(GeoPoint corner1, GeoPoint corner2) {
        this.corner1 = corner1;
        this.corner2 = corner2;
    }

    /**
     * Corner 1.
     */
    @SerializedName("Corner1")
    private GeoPoint corner1;

    public final GeoPoint getCorner1() {
        return corner1;
    }

    /**
     * Corner 2.
     */
    @SerializedName("Corner2")
    private GeoPoint corner2;

    public final GeoPoint getCorner2() {
        return corner2;
    }

    public static final boolean isValid(BoundingBox value) {
        // bounding box can be created with null corner points. Thus both are checked here.
        return (value != null) && (value.getCorner1() != null) && (value.getCorner2() != null) && value.getCorner1().isValid() && value.getCorner2().isValid();
    }

    public final boolean isValid() {
        return BoundingBox.isValid(this);
    }

    @SuppressWarnings("nls")
    @Override
    public final String toString() {
        // A missing corner prints as an empty string, so a box without corners prints as ",".
        String corner1Value = getCorner1() == null ? "" : getCorner1().toString();
        String corner2Value = getCorner2() == null ? "" : getCorner2().toString();
        return corner1Value + "," + corner2Value;
    }
}
