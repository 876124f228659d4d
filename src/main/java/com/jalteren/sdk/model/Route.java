/*
 * Models one route from a JSON response: distance, travel times, summary, bounding box, speed
 * buckets and incident ids, plus a compressed polyline. The polyline is decoded lazily into points
 * by decodePoints, which Bucket reuses for its own segment. Incident ids come from the JSON, while
 * full Incident objects must be attached afterwards through setIncidents.
 */
package com.jalteren.sdk.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Route {
    @SerializedName("StatusId")
    private int statusId;

    @SerializedName("TotalDistance")
    private double totalDistance;

    /**
     * Encoded point string; getPolyline returns it as is, and getPoints decodes it.
     */
    @SerializedName("CompressionPoints")
    private String compressionPoints;

    @SerializedName("TravelTimeMinutes")
    private int travelTimeMinutes;

    @SerializedName("UncongestedTravelTimeMinutes")
    private int uncongestedTravelTimeMinutes;

    @SerializedName("AbnormalityMinutes")
    private int abnormalityMinutes;

    @SerializedName("HasClosures")
    private boolean hasClosures;

    @SerializedName("Id")
    private String id;

    @SerializedName("Summary")
    private Summary summary;

    @SerializedName("BoundingBox")
    private BoundingBox boundingBox;

    @SerializedName("TrafficConsidered")
    private boolean trafficConsidered;

    /**
     * Only the numeric ids are parsed here; the matching Incident objects are supplied later
     * through setIncidents.
     */
    @SerializedName("Incidents")
    private List<Long> incidentsList;

    @SerializedName("AverageSpeed")
    private double averageSpeed;

    @SerializedName("SpeedBuckets")
    private List<Bucket> speedBuckets;

    @SerializedName("RouteQuality")
    private int routeQuality;

    /**
     * Starts as an empty list so getIncidents does not return null before incidents are attached.
     */
    private List<Incident> incidents = new ArrayList<Incident>();

    /**
     * Null until the first successful decode in getPoints, or until setPoints is called.
     */
    private List<GeoPoint> points;


    /**
     * The id arrives as a string and is parsed on every call; a missing or non-numeric id throws
     * NumberFormatException.
     */
    public long getId() {
        return Long.parseLong(id);
    }


    List<Long> getIncidentIds() {
        return incidentsList;
    }


    public List<Incident> getIncidents() {
        return incidents;
    }


    public void setIncidents(List<Incident> incidents) {
        this.incidents = incidents;
    }


    /**
     * Decodes on first use and caches the result. When the encoded string is empty or absent
     * nothing is stored, so this returns null and retries the decode on each call.
     */
    public List<GeoPoint> getPoints() {
        if (points == null) {
            decodeCompressedPoints();
        }

        return points;
    }


    void setPoints(List<GeoPoint> points) {
        this.points = points;
    }


    /**
     * Skips null and empty input, which leaves points unchanged.
     */
    void decodeCompressedPoints() {
        if (!TextUtils.isEmpty(compressionPoints)) {
            List<GeoPoint> points = decodePoints(compressionPoints);
            setPoints(points);
        }
    }


    public List<Bucket> getSpeedBuckets() {
        return speedBuckets;
    }


    public double getTotalDistance() {
        return totalDistance;
    }


    public double getAverageSpeed() {
        return averageSpeed;
    }


    public int getAbnormalityMinutes() {
        return abnormalityMinutes;
    }


    public int getTravelTimeMinutes() {
        return travelTimeMinutes;
    }

    public int getUncongestedTravelTimeMinutes() {
        return uncongestedTravelTimeMinutes;
    }


    public int getStatusId() {
        return statusId;
    }


    public int getRouteQuality() {
        return routeQuality;
    }


    public boolean hasClosures() {
        return hasClosures;
    }


    public boolean isTrafficConsidered() {
        return trafficConsidered;
    }


    public Summary getSummary() {
        return summary;
    }


    public final BoundingBox getBoundingBox() {
        return boundingBox;
    }


    public String getPolyline() {
        return compressionPoints;
    }

    /**
     * Returns points decoded from the json "CompressionPoints" value.
     * On malformed input the points decoded so far are returned.
     */
    public static List<GeoPoint> decodePoints(String rawPoints) {
        // Returns an empty list for empty input; a null string throws inside the try and also
        // yields an empty list.
        List<GeoPoint> points = new ArrayList<GeoPoint>();
        // Coordinates are encoded as integers scaled by 100000, so dividing gives degrees with
        // five decimals.
        int geoDivider = 100000;
        try {
            int len = rawPoints.length();
            int index = 0;
            int lat = 0, lng = 0;
            // Each pass reads one latitude delta then one longitude delta; both are running
            // totals, so each point is relative to the previous one.
            while (index < len) {
                int b, shift = 0, result = 0;
                // Each character minus '?' (63) gives six bits: the low five are value bits, added
                // least significant first, and 0x20 means another character follows. For example
                // 'A' gives 2, with no continuation, so result is 2.
                do {
                    b = rawPoints.charAt(index++) - '?';
                    result = result | (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The lowest bit holds the sign: result 2 gives 1, and result 3 gives ~1, which is
                // -2.
                int dlat = (((result & 1) != 0) ? ~(result >> 1) :
                        (result >> 1));
                lat += dlat;

                shift = 0;
                result = 0;
                do {
                    b = rawPoints.charAt(index++) - '?';
                    result = result | (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                int dlng = (((result & 1) != 0) ? ~(result >> 1) :
                        (result >> 1));
                lng += dlng;
                // Continuing the example, the string "AB" yields one point at latitude 0.00001 and
                // longitude -0.00002; a string ending after a latitude chunk throws in charAt, and
                // that half pair adds no point.
                GeoPoint p = new GeoPoint((double) lat / geoDivider, (double) lng/geoDivider);
                points.add(p);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return points;
    }

    /**
     * One speed segment of the route, with offsets and its own encoded points; bucketStart has no
     * JSON key and is set only through setBucketStart.
     */
    public static class Bucket {
        @SerializedName("SpeedBucketID")
        private int speedBucketID;

        @SerializedName("endOffset")
        private double endOffset;

        @SerializedName("startOffset")
        private double startOffset;

        private float bucketStart;

        @SerializedName("CompressionPoints")
        private String compressionPoints;

        public void setSpeedBucketID(int speedBucketID) {
            this.speedBucketID = speedBucketID;
        }

        public int getSpeedBucketID() {
            return this.speedBucketID;
        }

        public void setStartOffset(double startOffset) {
            this.startOffset = startOffset;
        }

        public double getStartOffset() {
            return this.startOffset;
        }

        public void setEndOffset(double endOffset) {
            this.endOffset = endOffset;
        }

        public double getEndOffset() {
            return this.endOffset;
        }

        /**
         * Decodes again on every call, unlike Route.getPoints, and returns an empty list rather
         * than null when no points were sent.
         */
        public List<GeoPoint> getSpeedBucketPoints() {
            List<GeoPoint> result;
            if (!TextUtils.isEmpty(compressionPoints)) {
                result = Route.decodePoints(compressionPoints);
            }
            else {
                result = new ArrayList<GeoPoint>();
            }
            return result;
        }

        public float getBucketStart() {
            return this.bucketStart;
        }

        public void setBucketStart(float bucketStart) {
            this.bucketStart = bucketStart;
        }
    }

    public static class Summary {
        @SerializedName("Text")
        private String text;

        @SerializedName("roads")
        private List<Road> roads;


        /**
         * Trims surrounding whitespace; text must be present in the JSON.
         */
        public String getText() {
            return text.trim();
        }


        public List<Road> getRoads() {
            return roads;
        }
    }

    public static class Road {
        @SerializedName("Name")
  	    private String name;

        @SerializedName("roadClass")
        private String roadClass;


        /**
         * roadClass arrives as a string and is parsed on each call, throwing NumberFormatException
         * when it is not an integer.
         */
        public int getRoadClass() { return Integer.parseInt(roadClass); }


        /**
         * Trims surrounding whitespace; name must be present in the JSON.
         */
        public String getName() {
            return name.trim();
        }
    }

}
