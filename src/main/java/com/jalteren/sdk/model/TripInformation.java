/*
 * Models a trip for travel time requests: the top-level attributes and the Origin, Destination and
 * Route elements are read by Simple XML, while the nested route and travel time types carry Gson
 * key names. RouteTravelTime holds the uncongested minutes and a list of TravelTime entries. Each
 * TravelTime parses its UTC time strings on every getter call and classifies congestion by
 * comparing its minutes with the uncongested minutes passed in. That classification is cached in
 * the entry after the first call.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.JalterenDateUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Trip information used when requesting travel times
 *
 */

@Root(strict = false)
public class TripInformation {

    @Attribute
    private long id;

    @Attribute
    private int statusId;

    @Attribute
    private String voiceTag;

    @Attribute
    private String description;

    @Element(name = "Origin")
    private TravelPoint origin;

    @Element(name = "Destination")
    private TravelPoint destination;

    @Element(name = "Route")
    private RouteTravelTime route;

    /**
     * Class that represents point in trip: origin or destination.
     */
    public static class TravelPoint {
        @Attribute
        private double latitude;

        @Attribute
        private double longitude;

        /**
         * The no-argument constructor lets the XML reader create a point and then set its
         * attributes.
         */
        public TravelPoint() {
            latitude = 0.0;
            longitude = 0.0;
        }

        public TravelPoint(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    public static class RouteTravelTime {
        @SerializedName("Id")
        private long id;

        @SerializedName("UncongestedTravelTimeMinutes")
        private int uncongestedTravelTimeMinutes;

        @SerializedName("TravelTimes")
        private List<TravelTime> travelTimes;

        public long getRouteID() {
            return id;
        }

        public int getUncongestedTravelTime() {
            return uncongestedTravelTimeMinutes;
        }

        public List<TravelTime> getTravelTimes() {
            return travelTimes;
        }

        /**
         * Minutes between the first two entries, using each entry's departure time or, when that
         * is null, its arrival time. Example: 08:00 and 08:15 give 900000 ms, and dividing by
         * 60000 gives 15. Returns 0 with fewer than two entries or when either time is missing;
         * the division truncates, and out-of-order entries give a negative value.
         */
        public int getTravelTimesInterval() {
            int i = 0;
            long MS_PER_MINUTE = 60000;
            if (travelTimes != null && travelTimes.size() > 1) {
                Date date0, date1;
                TravelTime travelTimeZero = travelTimes.get(0);
                TravelTime travelTimeOne = travelTimes.get(1);
                if (travelTimeZero.getDepartureTime() == null) {
                    date0 = travelTimeZero.getArrivalTime();
                } else {
                    date0 = travelTimeZero.getDepartureTime();
                }
                if (travelTimeOne.getDepartureTime() == null) {
                    date1 = travelTimeOne.getArrivalTime();
                } else {
                    date1 = travelTimeOne.getDepartureTime();
                }
                if (date0 != null && date1 != null) {
                    long timeDiffMS = date1.getTime() - date0.getTime();
                    i = (int) (timeDiffMS / MS_PER_MINUTE);
                }
            }

            return i;
        }
    }

    public static class TravelTime {
        /**
         * Times are kept as strings and parsed on each get, so a malformed time surfaces as a null
         * Date rather than as a parsing failure.
         */
        @SerializedName("DepartureTime")
        private String departureTimeStringUtc;

        @SerializedName("ArrivalTime")
        private String arrivalTimeStringUtc;

        @SerializedName("TravelTimeMinutes")
        private int travelTimeMinutes = 0;

        @SerializedName("AbnormalityMinutes")
        private int abnormalityMinutes = 0;

        @SerializedName("AverageSpeed")
        private double averageSpeed;

        @SerializedName("RouteHasClosures")
        private boolean routeHasClosures;

        @SerializedName("RouteRestricted")
        private boolean routeRestricted;

        /**
         * Each constant carries a numeric id; Closed and Unknown sit outside the 0 to 3 congestion
         * scale.
         */
        public enum RouteQuality {
            StopAndGo(0),
            Heavy(1),
            Moderate(2),
            FreeFlow(3),
            Closed(255),
            Unknown(-1);

            public int routeQualityId;

            RouteQuality(int pRouteQualityId) {
                routeQualityId = pRouteQualityId;
            }
        }

        /**
         * Unknown marks that no quality has been computed yet.
         */
        private RouteQuality routeQuality = RouteQuality.Unknown;

        public Date getDepartureTime() {
            Date returnDate = null;
            try {
                // Parsed anew on every call; the result is not stored.
                returnDate = JalterenDateUtils.getDateFromString(departureTimeStringUtc);

            } catch (ParseException exception) {
                // an unparseable time is reported as null
            }


            return returnDate;
        }

        public Date getArrivalTime() {
            Date returnDate = null;
            try {
                returnDate = JalterenDateUtils.getDateFromString(arrivalTimeStringUtc);
            } catch (ParseException exception) {
                // an unparseable time is reported as null
            }

            return returnDate;

        }

        public int getTravelTime() {
            return travelTimeMinutes;
        }

        public int getAbnormailtyMinutes() {
            return abnormalityMinutes;
        }

        public double getAverageSpeed() {
            return averageSpeed;
        }

        public boolean doesRouteHaveClosures() {
            return routeHasClosures;
        }

        public boolean isRouteRestricted() {
            return routeRestricted;
        }

        /**
         * Computes the quality on first use only; later calls return the stored value even if a
         * different uncongestedMinutes is passed.
         */
        public RouteQuality getRouteQuality(int uncongestedMinutes) {
            if (routeQuality == RouteQuality.Unknown) {
                determineRouteQualityFromUncongestedMinutes(uncongestedMinutes);
            }

            return routeQuality;
        }

        private void determineRouteQualityFromUncongestedMinutes(int uncongestedMinutes) {
            // Closures or restrictions take precedence over any timing comparison.
            if (doesRouteHaveClosures() || isRouteRestricted()) {
                this.routeQuality = RouteQuality.Closed;
                return;
            }

            // A zero on either side counts as free flow, which also keeps the division below from
            // dividing by zero.
            if (uncongestedMinutes == 0 || getTravelTime() == 0) {
                this.routeQuality = RouteQuality.FreeFlow;
            } else {
                // Percentage of extra time over uncongested travel. Example: 30 minutes against 20
                // uncongested gives 100 * (1.5 - 1) = 50, which is not below 50, so the result is
                // Heavy. A trip faster than uncongested gives a negative value and counts as free
                // flow.
                double qualityMetric = (100 * ((double) getTravelTime() / uncongestedMinutes - 1));

                if (qualityMetric < 25) {
                    this.routeQuality = RouteQuality.FreeFlow;
                } else if (qualityMetric < 50) {
                    this.routeQuality = RouteQuality.Moderate;
                } else if (qualityMetric < 75) {
                    this.routeQuality = RouteQuality.Heavy;
                } else {
                    this.routeQuality = RouteQuality.StopAndGo;
                }
            }
        }
    }

    public int getStatusId() {
        return statusId;
    }

    public long getTripID() {
        return id;
    }

    /**
     * @return  trip's voice tag
     */
    public String getVoiceTag() {
        return voiceTag;
    }

    public String getDescription() {
        return description;
    }

    public GeoPoint getOrigin() {
        // Copies the coordinates into a new GeoPoint on each call, or returns null when no Origin
        // was read.
        return origin != null ? new GeoPoint(origin.getLatitude(), origin.getLongitude()) : null;
    }

    public GeoPoint getDestination() {
        return destination != null ? new GeoPoint(destination.getLatitude(), destination.getLongitude()) : null;
    }

    public RouteTravelTime getRoute() {
        return route;
    }
}
