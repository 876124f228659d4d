/*
 * Exposes the fields of a traffic quality result parsed from the result key, forwarding each
 * getter to the inner TrafficQualityResult. When no result was parsed, the numeric getters return
 * MIN_VALUE sentinels and the object getters return null.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A wrapper class for traffic quality response.
 *
 */
public final class TrafficQuality extends JSONEntityBase {

    /**
     * Result data object for traffic quality request.
     */
    @SerializedName("result")
    private TrafficQualityResult result;

    public final float getDelayTime(){
        // Float.MIN_VALUE is the smallest positive float, so the no-result value is a tiny
        // positive number, not a negative one.
        return result == null ? Float.MIN_VALUE:  result.getDelayTime();
    }
    public final int getValue(){
        // Integer.MIN_VALUE stands for no result here, as it does in getBucket.
        return result == null? Integer.MIN_VALUE: result.getValue();
    }
    public final int getBucket(){
        return result == null ? Integer.MIN_VALUE: result.getBucket();
    }
    public final String getText(){
        return result == null? null: result.getText();
    }
    public final String getCityName(){
        return result == null? null: result.getCityName();
    }
    public final Date getCollectionTime(){
        return result == null? null: result.getCollectionTime();
    }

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
}
