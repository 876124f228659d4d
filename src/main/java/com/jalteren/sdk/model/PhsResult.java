/*
 * Carries the "AcceptedCount" value for PhsDataResponse; 0 when the key is absent.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

class PhsResult {
    @SerializedName("AcceptedCount")
    private int accepted;

    public int getAccepted() {
        return accepted;
    }
}
