/*
 * Holds the "Received", "Accepted" and "BadData" values of a report response; the counts read 0
 * and the list null when their keys are missing.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

class ReportDataResponseResult {
    @SerializedName("Received")
    private int received;

    @SerializedName("Accepted")
    private int accepted;

    @SerializedName("BadData")
    private List<String> badData;


    public int getReceived() {
        return received;
    }


    public int getAccepted() {
        return accepted;
    }


    public List<String> getBadData() {
        return badData;
    }
}
