/*
 * Holds three raw strings read from the "Location", "DepartureAlert" and "CustomRoute" keys. They
 * are returned unparsed, and each is null when its key is missing.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

class Result {
    @SerializedName("Location")
    private String lastLocationsUpdateStr;
    @SerializedName("DepartureAlert")
    private String lastDepartureAlertsUpdateStr;
    @SerializedName("CustomRoute")
    private String lastCustomRoutesUpdateStr;


    public String getLastLocationsUpdateStr() {
        return lastLocationsUpdateStr;
    }


    public String getLastDepartureAlertsUpdateStr() {
        return lastDepartureAlertsUpdateStr;
    }


    public String getLastCustomRoutesUpdateStr() {
        return lastCustomRoutesUpdateStr;
    }
}
