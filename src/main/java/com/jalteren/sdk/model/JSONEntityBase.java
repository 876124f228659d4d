package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * The base class for all JSON entities.
 */
public class JSONEntityBase implements IEntity {
    /**
     * JALTEREN response status id.
     */
    @SerializedName("StatusId")
    private int statusId = Integer.MIN_VALUE;
    
    /**
     * Status text.
     */
    @SerializedName("StatusText")
    private String statusText = "";
    
    /**
     * Stays Integer.MIN_VALUE when the response carried no StatusId, which distinguishes a missing
     * status from any real one.
     */
    @Override
    public int getStatusId() {
        return this.statusId;
    }
    
    @Override
    public String getStatusText() {
        return this.statusText;
    }
    
    /**
     * No-op by default; subclasses override it to finish setup after parsing.
     */
    @Override
    public void postParse() {
    }
}
