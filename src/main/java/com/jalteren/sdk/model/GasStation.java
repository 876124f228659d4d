/*
 * Gson model of a gas station, holding an id, a name and a position. Only the id can be read back
 * from outside.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one gas station.
 */
public class GasStation {

    /**
     * The JSON keys match the field names, so renaming a field does not change the wire format.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;

    public GasStation(String id, String name, double latitude, double longitude) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getID() {
        return id;
    }
}
