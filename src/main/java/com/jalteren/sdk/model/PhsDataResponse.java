/*
 * Exposes the accepted-entries count from the nested "result" object of a JSON response.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

public class PhsDataResponse extends JSONEntityBase {
    @SerializedName("result")
    private PhsResult result;


    /**
     * Requires "result" to have been present in the JSON.
     */
    public int getAcceptedEntriesCount() {
        return result.getAccepted();
    }
}
