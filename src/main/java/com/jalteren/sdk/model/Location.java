package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.UserPreferences;

/**
 * Represents an JALTEREN location.
 */
public class Location {
    
    /**
     * Gets the name.
     *
     * @return
     *      The name.
     */
    public String getName() {
        return name;
    }
    
    /**
     * Gets the order.
     *
     * @return
     *      The order.
     */
    public int getOrder() {
        return order;
    }
    
    /**
     * Gets the {@link GeoPoint}.
     *
     * @return
     *      The {@link GeoPoint}.
     */
    public GeoPoint getGeoPoint() {
        // Builds a new GeoPoint each call, so callers never share an instance and any LatLng cache
        // is rebuilt.
        return new GeoPoint(latitude, longitude);
    }
    
    /**
     * Gets the custom data.
     *
     * @return
     *      The custom data.
     */
    public String getCustomData() {
        return customData;
    }
    
    /**
     * Gets the location type.
     *
     * @return
     *      The location type.
     */
    public int getLocationType() {
        return locationType;
    }
    
    
    /**
     * Gets the street address.
     *
     * @return
     *      The street address.
     */
    public String getAddress() {
        return address;
    }
    
    /**
     * Gets the location id.
     *
     * @return
     *      The location id.
     */
    public long getLocationId() {
        return locationId;
    }
    
    /**
     * Field names match the JSON keys of the service; Gson fills these directly without calling
     * the constructor.
     */
    @SerializedName("LocationId")
    private long locationId;
    @SerializedName("Name")
    private String name;
    @SerializedName("LocationType")
    private int locationType;
    @SerializedName("Address")
    private String address;
    @SerializedName("ConsumerId")
    private String consumerId;
    @SerializedName("CustomData")
    private String customData;
    @SerializedName("Latitude")
    private double latitude;
    @SerializedName("Longitude")
    private double longitude;
    /**
     * The JSON key is "Ordering" while the getter is getOrder.
     */
    @SerializedName("Ordering")
    private int order;

    /**
     * Initializes a new instance of the {@link Location} class.
     *
     * @param locationId
     *      The location id.
     * @param name
     *      The name.
     * @param locationType
     *      The location type.
     * @param address
     *      The street address.
     * @param customData
     *      The custom data.
     * @param latitude
     *      The latitude.
     * @param longitude
     *      The lingitude.
     * @param order
     *      The order.
     */
    public Location(long locationId, String name, int locationType, String address, String customData, double latitude, double longitude, int order) {
        // Location has no superclass besides Object, so this call has no effect.
        super();
        this.name = name;
        this.locationId = locationId;
        this.locationType = locationType;
        this.address = address;
        // The consumer id is always taken from the device, not passed by the caller, so every
        // location built locally belongs to this device.
        this.consumerId = UserPreferences.getDeviceId();
        this.customData = customData;
        this.latitude = latitude;
        this.longitude = longitude;
        this.order = order;
    }

}
