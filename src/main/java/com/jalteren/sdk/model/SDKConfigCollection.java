/*
 * Holds the SDK configuration parsed from the response's result key and prints itself as JSON for
 * debugging.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

/**
 * A wrapper class for SDK configuration response.
 *
 */
public class SDKConfigCollection extends JSONEntityBase {

    /**
     * SDK configuration.
     */
    @SerializedName("result")
    private SDKConfig sdkConfig;

    /**
     * Return SDK configuration info.
     */
    public SDKConfig getSdkConfig() {
        return sdkConfig;
    }

    public SDKConfigCollection setSdkConfig(SDKConfig sdkConfig) {
        this.sdkConfig = sdkConfig;
        // Returns this so the setter can be chained.
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String toString() {
        String s;

        try {
            // Writes Gson output with NaN and infinity allowed, or a failure message with the
            // exception text, the same way the other models do.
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
