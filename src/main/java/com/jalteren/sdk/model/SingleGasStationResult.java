/*
 * Wraps a single gas station read from the result key, starting from a default station so the
 * getter has a value before parsing.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class SingleGasStationResult extends JSONEntityBase {

    public SingleGasStationResult() {
        super();

        // Gson creates this class through the no-argument constructor, so this station stays
        // unless the parsed JSON assigns result.
        this.gasStation = new GasStation("11111", "UNKNOWN", 0.0, 0.0);
    }

    @SerializedName("result")
    private GasStation gasStation;

    /**
     *
     * @return point of interest (gas station)
     */
    public GasStation getGasStation() {
        return gasStation;
    }

    @Override
    public final String toString() {
        String s;

        try {
            // A serialization failure becomes a message naming the class rather than an exception.
            final Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
            s = gson.toJson(this);
        } catch (Exception ex) {
            s = String.format("Failed to serialize %s to JSON. Reason: %s.",
                    this.getClass().getSimpleName(),
                    ex.toString());
        }

        return s;
    }
}
