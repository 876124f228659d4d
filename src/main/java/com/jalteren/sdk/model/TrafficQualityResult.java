/*
 * A package-private holder that Gson fills from the traffic quality JSON. Each field maps one
 * named key and is only read through the getters, which TrafficQuality calls.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

final class TrafficQualityResult {


    /**
     * Keys absent from the JSON leave the numbers at zero and the strings and the date at null.
     */
    @SerializedName("OverallDelayTime")
    private float delayTime;

    @SerializedName("TrafficQualityValue")
    private int value;

    @SerializedName("TrafficQualityBucket")
    private int bucket;

    @SerializedName("TrafficQualityText")
    private String text;

    @SerializedName("CityName")
    private String cityName;

    @SerializedName("CollectionTime")
    private Date collectionTime;

    public TrafficQualityResult() {
    }

    public final float getDelayTime(){
        return delayTime;
    }
    public final int getValue(){
        return value;
    }
    public final int getBucket(){
        return bucket;
    }
    public final String getText(){
        return text;
    }
    public final String getCityName(){
        return cityName;
    }
    public final Date getCollectionTime(){
        return collectionTime;
    }

}
