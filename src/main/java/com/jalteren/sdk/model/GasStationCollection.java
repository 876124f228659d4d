package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity for holding the results of Gas Prices.
 */
public class GasStationCollection extends JSONEntityBase {
    /**
     * List of {@link GasStation} objects.
     */
    @SerializedName("result")
    private List<GasStation> gasStations = new ArrayList<GasStation>();


    /**
     * Gets the gas stations.
     *
     * @return A list of {@link GasStation}
     */
    public List<GasStation> getGasStations() {
        // Returns the live list, so callers' changes alter this collection.
        return gasStations;
    }


    @SuppressWarnings("nls")
    @Override
    public final String toString() {
        String result = null;
        try {
            Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
            result = gson.toJson(this);
        } catch (Exception e) {
            result = String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), e.toString());
        }
        return result;
    }
}
