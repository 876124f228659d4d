/*
 * Holds the user report id and polling settings for ReportWrongTrafficColorConfig, under the same
 * JSON keys whether read from a response or built in code. The package-private constructor sets
 * three of the four fields, so an instance created in code reports an accepted count of 0.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 *
 * Works with "ReportWrongTrafficColorConfig"
 *
 */
class ReportWrongTrafficColorResult {
    @SerializedName("AcceptedCount")
    private int accepted;

    /**
     * Both polling values are in seconds, as the getter names state.
     */
    @SerializedName("PollingIntervalInSeconds")
    private int pollingInterval;

    @SerializedName("PollingLengthInSeconds")
    private int pollingLength;

    @SerializedName("UserReportId")
    private String userReportId;


    ReportWrongTrafficColorResult(String userReportId,
            int pollingInterval,
            int pollingLength) {

        this.userReportId = userReportId;
        this.pollingInterval = pollingInterval;
        this.pollingLength = pollingLength;

    }

    /**
     * Only set from JSON; the constructor leaves it at 0.
     */
    public int getAccepted(){
        return accepted;
    }


    public String getUserReportId(){
        return userReportId;
    }


    public int getPollingIntervalInSeconds(){
        return pollingInterval;
    }


    public int getPollingLengthInSeconds(){
        return pollingLength;
    }
}
