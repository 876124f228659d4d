/*
 * Reads travel times from result.Routes, using only the first route; both getters return a default
 * when the result or the route is missing.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A wrapper class for travel times response.
 * All routes are stored internally
 *
 */
public class TravelTimeResponse extends JSONEntityBase {
    @SerializedName("result")
    private TravelTimeResponseResult result;

    /**
     * {@inheritDoc}
     */
    @Override
    public final String toString() {
        String s;

        try {
            final Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
            s = gson.toJson(this);
        } catch (Exception ex) {
            s = String.format("Failed to serialize %s to JSON. Reason: %s.",
                    this.getClass().getSimpleName(),
                    ex.toString());
        }

        return s;
    }

    public List<TripInformation.TravelTime> getTravelTimes() {
        // Null when there is no result or no route; otherwise the first route's list as parsed.
        return result != null && result.getRoute() != null ? result.getRoute().getTravelTimes() : null;
    }

    public int getUncongestedTravelTime() {
        // Zero stands for missing data here, so it cannot be told apart from a parsed zero.
        return result != null && result.getRoute() != null ? result.getRoute().getUncongestedTravelTime() : 0;
    }

}
