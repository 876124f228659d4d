/*
 * Wraps the "result" array of parking lots from a JSON response. Reading the lots returns a
 * freshly built list that leaves out entries without an id, and toString turns the whole object
 * back into JSON for logging or inspection.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class ParkingLotCollection extends JSONEntityBase {

    @SerializedName("result")
    private List<ParkingLot> parkingLots;

    /**
     * Each call builds a new list, so changes to the returned list do not alter the stored lots.
     */
    public List<ParkingLot> getParkingLots() {
        return preFilter(parkingLots);
    }

    private List<ParkingLot> preFilter(List<ParkingLot> list) {
        List<ParkingLot> retval = new LinkedList<ParkingLot>();

        // A lot keeps id Integer.MIN_VALUE only when its JSON had no "Id", so these are the
        // entries skipped; order of the rest is preserved.
        for (ParkingLot lot : list) {
            if (lot.getId() != Integer.MIN_VALUE) {
                retval.add(lot);
            }
        }
        return retval;
    }

    @Override
    public final String toString() {
        String retval;
        try {
            GsonBuilder builder = new GsonBuilder();
            // Without this option Gson rejects NaN, and ParkingLot uses NaN for missing
            // coordinates, so serializing such a lot would fail.
            builder.serializeSpecialFloatingPointValues();

            Gson gson = builder.create();

            retval = gson.toJson(this);
        } catch (Exception ex) {
            // Any failure becomes a readable message instead of an exception, so toString always
            // returns a string.
            retval = String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), ex.toString());
        }
        return retval;
    }
}
