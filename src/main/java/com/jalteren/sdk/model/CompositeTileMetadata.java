/*
 * Maps a composite-tile metadata reply that Gson fills: a trip holding alternative routes, images
 * that name a route by id, and incidents that routes list by numeric id. The nested types only
 * expose getters over fields Gson sets by reflection. The list getters wrap the stored lists in
 * unmodifiable views, so callers can read entries but not add or remove them. Nothing in this
 * class resolves a route's incident ids or an image's route id to the matching object.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Class for storing server response in json format for composite tiles metadata request.
 */
public class CompositeTileMetadata extends JSONEntityBase {

    /**
     * Package-private wrapper, so outside code reaches the summary text only through
     * Route.getSummary.
     */
    static final class Summary {
        @SerializedName("Text")
        private String text;

        public final String getText() {
            return text;
        }
    }

    public static final class Route {
        @SerializedName("Id")
        private String id;

        public final String getId() {
            return id;
        }

        @SerializedName("Summary")
        private Summary summary;

        /**
         * Returns an empty string when the reply had no Summary, but null when a Summary came
         * without Text.
         */
        public final String getSummary() {
            return summary == null ? "" : summary.getText();
        }

        /**
         * Whole minutes; a missing key leaves this primitive at 0, as with the other numeric
         * fields here.
         */
        @SerializedName("TravelTimeMinutes")
        private int travelTime;

        public final int getTravelTime() {
            return travelTime;
        }

        @SerializedName("TotalDistance")
        private double totalDistance;

        public final double getTotalDistance() {
            return totalDistance;
        }

        /**
         * Incident ids of the same long type as Incident.getId; this field has no initializer, so
         * it is null when the key is missing.
         */
        @SerializedName("Incidents")
        private List<Long> incidentRefIds;

        public final List<Long> getIncidentRefIds() {
            return incidentRefIds;
        }
    }

    static final class Trip {
        @SerializedName("Id")
        private String id;

        public final String getId() {
            return id;
        }

        /**
         * Starts as an empty Vector because Gson creates the object through its default
         * constructor, so a reply without Routes gives an empty list rather than null.
         */
        @SerializedName("Routes")
        private List<Route> _routes = new Vector<Route>();

        public final List<Route> getRoutes() {
            return Collections.unmodifiableList(_routes);
        }
    }

    @SerializedName("Trip")
    private Trip trip;

    public static final class ImageInfo {
        @SerializedName("ImageKey")
        private String imageKey;

        public final String getImageKey() {
            return imageKey;
        }

        @SerializedName("Url")
        private String imageUrl;

        public final String getImageUrl() {
            return imageUrl;
        }

        @SerializedName("Width")
        private int width;

        public final int getWidth() {
            return width;
        }

        @SerializedName("Height")
        private int height;

        public final int getHeight() {
            return height;
        }

        @SerializedName("RouteId")
        private String routeId;

        public final String getRouteId() {
            return routeId;
        }
    }

    /**
     * Same default as the routes list: no Images key leaves an empty list.
     */
    @SerializedName("Images")
    private List<ImageInfo> _images = new Vector<ImageInfo>();

    public final List<ImageInfo> getImages() {
        return Collections.unmodifiableList(_images);
    }

    public static final class Incident {
        @SerializedName("Id")
        private long id;

        public final long getId() {
            return id;
        }

        @SerializedName("Type")
        private int type;

        public final int getType() {
            return type;
        }

        @SerializedName("Version")
        private int version;

        public final int getVersion() {
            return version;
        }

        @SerializedName("EventCode")
        private int eventCode;

        public final int getEventCode() {
            return eventCode;
        }

        @SerializedName("Latitude")
        private double latitude;

        public final double getLatitude() {
            return latitude;
        }

        @SerializedName("Longitude")
        private double longitude;

        public final double getLongitude() {
            return longitude;
        }

        @SerializedName("ShortDesc")
        private String shortDescription;

        public final String getShortDescription() {
            return shortDescription;
        }

        @SerializedName("FullDesc")
        private String fullDescription;

        public final String getFullDescription() {
            return fullDescription;
        }

        @SerializedName("StartTime")
        private String startTime;

        public final String getStartTime() {
            return startTime;
        }

        @SerializedName("EndTime")
        private String endTime;

        public final String getEndTime() {
            return endTime;
        }

        /**
         * Fully qualified because inside this class the simple name Incident means the nested
         * class, not the top-level model type whose DelayImpact is reused here.
         */
        @SerializedName("DelayImpact")
        private com.jalteren.sdk.model.Incident.DelayImpact delayImpact;

        public final com.jalteren.sdk.model.Incident.DelayImpact getDelayImpact() {
            return delayImpact;
        }
    }

    @SerializedName("Incidents")
    private List<Incident> _incidents = new Vector<Incident>();

    public final List<Incident> getIncidents() {
        return Collections.unmodifiableList(_incidents);
    }

    public final List<Route> getRoutes() {
        // Unlike getImages and getIncidents, this returns null rather than an empty list when the
        // reply had no Trip.
        return trip == null ? null : Collections.unmodifiableList(trip.getRoutes());
    }

    @SuppressWarnings("nls")
    @Override
    public final String toString() {
        String result = null;
        try {
            // Output uses the SerializedName keys, so it has the reply's own key names; NaN or
            // infinite doubles are written rather than rejected.
            Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
            result = gson.toJson(this);
        } catch (Exception e) {
            result = String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), e.toString());
        }
        return result;
    }
}
