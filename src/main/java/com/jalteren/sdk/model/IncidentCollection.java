/*
 * Maps a JSON response whose "result" array becomes a list of incidents, next to the status id and
 * text inherited from JSONEntityBase, and writes the whole object back to JSON for toString.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IncidentCollection extends JSONEntityBase {
    /**
     * List of incidents.
     */
    @SerializedName("result")
    private List<Incident> incidents;
    
    
    /**
     * The list has no initial value, so it stays null until deserialization fills it.
     */
    public List<Incident> getIncidents() {
        return incidents;
    }
    
    @Override
    public final String toString() {
        try {
            // serializeSpecialFloatingPointValues lets NaN or infinite doubles be written rather
            // than making Gson throw.
            Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
            return gson.toJson(this);
        } catch (Exception ex) {
            return String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), ex.toString());
        }
    }
}
