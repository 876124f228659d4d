/*
 * Reads a report submission response whose "result" object holds counts of received and accepted
 * entries plus the entries rejected as bad data.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReportDataResponse extends JSONEntityBase {
    @SerializedName("result")
    private ReportDataResponseResult result;


    /**
     * Each getter delegates to result, which must be present in the JSON.
     */
    public int getReceivedEntriesCount() {
        return result.getReceived();
    }


    public int getAcceptedEntriesCount() {
        return result.getAccepted();
    }


    public List<String> getBadDataEntries() {
        return result.getBadData();
    }
}
