/*
 * Outer envelope of the composite-tile metadata reply: Gson reads the "result" object into a
 * CompositeTileMetadata, and toString writes the whole envelope back as JSON.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

/**
 * Class for storing server response in json format for composite tiles metadata requests.
 */
public class CompositeTileMetadataResponse extends JSONEntityBase {

    @SerializedName("result")
    private CompositeTileMetadata result;

    public CompositeTileMetadata getResult() {
        return result;
    }

    @SuppressWarnings("nls")
    @Override
    public final String toString() {
        // This local result shadows the field; gson.toJson still reads the field by reflection.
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
