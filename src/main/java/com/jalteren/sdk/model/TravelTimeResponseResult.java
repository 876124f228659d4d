package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target for the Routes array of a travel time result.
 */
final class TravelTimeResponseResult {
    @SerializedName("Routes")
    private List<TripInformation.RouteTravelTime> routes;

    List<TripInformation.RouteTravelTime> getRoutes() {
        return routes;
    }

    TripInformation.RouteTravelTime getRoute() {
        // Only the first route is used; an empty or absent list gives null.
        return routes != null && !routes.isEmpty() ? routes.get(0) : null;
    }
}
