/*
 * Gives access to the user report id and the polling interval and length held in a
 * ReportWrongTrafficColorResult, whether the object came from JSON or from the constructor. Every
 * getter delegates to that nested result.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

public class ReportWrongTrafficColorConfig extends JSONEntityBase {

    /**
     * Works with "ReportWrongTrafficColorResult"
     */
    @SerializedName("result")
    private ReportWrongTrafficColorResult result;

    /**
     * Builds the nested result directly, so an instance made here needs no JSON and serializes
     * with the same "result" shape.
     */
    public ReportWrongTrafficColorConfig(String userReportId,
            int pollingInterval,
            int pollingLength) {

        result = new ReportWrongTrafficColorResult(userReportId,
                pollingInterval,
                pollingLength);
    }

    public String getUserReportId() {
        return result.getUserReportId();
    }


    public int getPollingIntervalInSeconds() {
        return result.getPollingIntervalInSeconds();
    }


    public int getPollingLengthInSeconds() {
        return result.getPollingLengthInSeconds();
    }
}
