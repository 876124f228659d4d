/*
 * Maps a JSON response whose "result" object becomes a single incident, alongside the inherited
 * status id and text, and renders itself as JSON for toString.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

/**
 * Describes the IncidentReportResult response.
 */
public class IncidentReportResult extends JSONEntityBase {
    /**
     * IncidentReportResult result.
     */
    @SerializedName("result")
    private Incident incident;
    
    
    /**
     * The field has no initial value, so this returns null until deserialization fills it.
     */
    public Incident getIncident() {
        return incident;
    }
    
    @Override
    public final String toString() {
        try {
            // NaN or infinite doubles are written out instead of causing a Gson failure.
            Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
            return gson.toJson(this);
        } catch (Exception ex) {
            // Any serialization failure becomes a message string, so toString never throws from
            // this block.
            return String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), ex.toString());
        }
    }
}
