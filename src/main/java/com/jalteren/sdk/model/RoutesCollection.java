/*
 * Parses a routes response and then links each route to its incident bodies. After
 * deserialization, postParse decodes each route's compressed points, builds an id-to-incident map
 * from the response's Incidents list, and replaces each route's incident list with the bodies its
 * ids name. The map must exist before matching, so postParse calls initIncidentsMap before
 * matchIncidents.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A wrapper class for routes response.
 * All routes are stored internally
 *
 */
public class RoutesCollection extends JSONEntityBase {

    /**
     * Routes response.
     */
    @SerializedName("result")
    private RoutesResponse response;


    /**
     * {@inheritDoc}
     */
    @Override
    public void postParse() {
        // manually decode all points
        if (response != null) {
            // Routes come from result.Trip.Routes; a missing Trip gives null here, and the check
            // below skips it.
            List<Route> routes = response.getRoutes();
            if (routes != null && routes.size() != 0) {
                for (Route r : routes) {
                    r.decodeCompressedPoints();
                }
            }
            // Runs even when there are no routes, so the map exists before matchIncidents reads
            // it.
            response.initIncidentsMap();
            response.matchIncidents();
        }
    }

    public List<Route> getRoutes() {
        // Delegates to the inner response, so it reads routes only after parsing has set response.
        return response.getRoutes();
    }

    /**
     * Wrapper for routes collection.
     */
    public static class RoutesResponse {

        /**
         * Mirrors the nested JSON object that holds the Routes array.
         */
        static class Trip {
            @SerializedName("Routes")
            private List<Route> routes;

            public List<Route> getRoutes() {
                return routes;
            }
        }

        // Body of all routes
        @SerializedName("Trip")
        private Trip trip;

        @SerializedName("Incidents")
        private List<Incident> incidents = new ArrayList<>();

        // Map between incident id and its body
        private Map<Long, Incident> incidentBodiesMap;

        public List<Route> getRoutes() {
            return trip == null ? null : trip.getRoutes();
        }

        /**
         * An internal function, which fills up the map: incident id - incident body.
         */
        private void initIncidentsMap() {
            // A fresh map is built on each call; when two incidents share an id, the later one in
            // the list wins.
            incidentBodiesMap = new HashMap<>();
            if (incidents != null && !incidents.isEmpty()) {
                for (Incident i : incidents) {
                    incidentBodiesMap.put(i.getId(), i);
                }
            }
        }

        /**
         * An internal function which goes through all routes and match incidents to them.
         */
        private void matchIncidents() {
            // Ids without a matching body are dropped, a repeated id adds the same body twice, and
            // routes with no ids keep their incidents untouched. Example: ids [7, 9] with only 7
            // in the map give a list holding incident 7 alone.
            if (getRoutes() != null) {
                for (Route r : getRoutes()) {
                    if (r.getIncidentIds() != null && !r.getIncidentIds().isEmpty()) {
                        ArrayList<Incident> newIncidents = new ArrayList<>();
                        for (Long incId : r.getIncidentIds()) {
                            if (incidentBodiesMap.containsKey(incId)) {
                                newIncidents.add(incidentBodiesMap.get(incId));
                            }
                        }
                        r.setIncidents(newIncidents);
                    }
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final String toString() {
            String s;

            try {
                // serializeSpecialFloatingPointValues lets NaN and infinite float fields be
                // written instead of failing; any exception Gson still raises becomes a message
                // string, so toString returns text rather than throwing.
                final Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
                s = gson.toJson(this);
            } catch (Exception ex) {
                s = String.format("Failed to serialize %s to JSON. Reason: %s.",
                        this.getClass().getSimpleName(),
                        ex.toString());
            }

            return s;
        }
    }
}
