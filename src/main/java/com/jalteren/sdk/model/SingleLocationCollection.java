/*
 * Wraps a single Location read from the response's result key; toString gives its JSON form.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

/**
 * Wrapper for a single location response
 *
 */
public class SingleLocationCollection extends JSONEntityBase {
    @SerializedName("result")
    private Location location;

    public Location getLocation() {
        // Null until parsing assigns result.
        return location;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String toString() {
        String s;

        try {
            // Any exception from Gson is turned into a message naming the class and the exception.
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
