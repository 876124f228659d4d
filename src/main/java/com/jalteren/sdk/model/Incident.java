package com.jalteren.sdk.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.JalterenDateUtils;

import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Public model for incident api results.
 */
public class Incident implements Parcelable {

    /* this is used to regenerate your object. All Parcelables must have a CREATOR that implements these two methods */
    public static final Creator<Incident> CREATOR = new Creator<Incident>() {
        @Override
        public Incident createFromParcel(final Parcel in) {
            return new Incident(in);
        }

        @Override
        public Incident[] newArray(final int size) {
            return new Incident[size];
        }
    };

    /**
     * The field is transient, so Gson skips the logger both when parsing incidents and when
     * toString serializes them.
     */
    transient Logger logger = LoggerFactory.getLogger(Incident.class);

    /**
     * The default stays at -1 when the JSON has no Id, because Gson keeps field initializers when
     * it uses the no-argument constructor.
     */
    @SerializedName("Id")
    private long id = -1;

    /**
     * Double.MIN_VALUE is the smallest positive double, not a negative number. It marks the
     * distance as not yet computed or set, and it can only be recognised by an exact comparison.
     */
    private double distance = Double.MIN_VALUE;

    @SerializedName("Version")
    private int version;

    @SerializedName("Type")
    private int type;

    @SerializedName("Severity")
    private int severity;

    @SerializedName("Latitude")
    private double latitude;

    @SerializedName("Longitude")
    private double longitude;

    /**
     * The boxed type lets a missing EventCode stay null instead of becoming 0.
     */
    @SerializedName("EventCode")
    private Integer eventCode;

    @SerializedName("Impacting")
    private boolean impacting;

    /**
     * This is a lazily filled cache for the parsed start time. It is not mapped to JSON; the JSON
     * value arrives in startTime.
     */
    private Date startTimeDate;

    /**
     * This is the lazily filled cache for the parsed end time, filled from endTime.
     */
    private Date endTimeDate;

    @SerializedName("Source")
    private String source;

    @SerializedName("ShortDesc")
    private String shortDescription;

    @SerializedName("FullDesc")
    private String fullDescription;

    @SerializedName("DelayImpact")
    private DelayImpact delayImpact;

    @SerializedName("Community")
    private Community community;

    @SerializedName("Head")
    private GeoPoint head;

    @SerializedName("Tails")
    private List<GeoPoint> tails;

    @SerializedName("LastDetourPoints")
    private List<GeoPoint> lastDetourPoints;

    @SerializedName("IncidentParameterizedDescription")
    private ParameterizedDescription parameterizedDescription;

    /**
     * Internal format for start time field json.
     */
    @SerializedName("StartTime")
    private String startTime;

    /**
     * Internal format for end time field in json.
     */
    @SerializedName("EndTime")
    private String endTime;

    /**
     * Empty constructor.
     */
    public Incident() {

    }

    /**
     * Required data constructor.
     *
     * @param id         identifier for this incident
     * @param version    version of incident
     * @param type       type classification
     * @param severity   severity classification
     * @param latitude   location spec.
     * @param longitude  location spec.
     * @param eventCode  event code
     * @param impacting  is impacting to traffic or not
     * @param startTime  the time the incident starts
     * @param endTime    the time the incident ends
     * @param source     source of info
     * @param shortDesc  short description of the incident
     * @param longDesc   long description of the incident
     */
    public Incident(final long id, final int version, final int type, final int severity, final double latitude, final double longitude, final Integer eventCode,
                    final boolean impacting, final Date startTime, final Date endTime, final String source,
                    final String shortDesc, final String longDesc) {
        // Times are stored as Date objects here and, in the server's UTC form, in the JSON string
        // fields that the parcel carries and equals and hashCode compare.
        this.id = id;
        this.version = version;
        this.type = type;
        this.severity = severity;
        this.latitude = latitude;
        this.longitude = longitude;
        this.eventCode = eventCode;
        this.impacting = impacting;
        this.startTimeDate = startTime;
        this.endTimeDate = endTime;
        this.startTime = JalterenDateUtils.getStringFromDateUtc(startTime);
        this.endTime = JalterenDateUtils.getStringFromDateUtc(endTime);
        this.source = source;
        this.shortDescription = shortDesc;
        this.fullDescription = longDesc;
    }

    /**
     * Parcel constructor.
     *
     * @param in parcel to read from
     */
    public Incident(final Parcel in) {
        // Fields must be read in exactly the order and with the same types that writeToParcel
        // writes them. Adding, removing or reordering a field on one side alone shifts every later
        // read.
        this.id = in.readLong();
        this.version = in.readInt();
        this.type = in.readInt();
        this.severity = in.readInt();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        // readValue is paired with writeValue, which records a type tag, so a null event code
        // survives the round trip. Reading with a plain readInt would not.
        this.eventCode = (Integer) in.readValue(null);
        // The boolean is carried as an int, 1 for true and 0 for false, to match writeToParcel.
        this.impacting = in.readInt() == 1;
        // Only the raw time strings cross the parcel; the Date fields are not written. After
        // unparcelling, getStartTime and getEndTime rebuild the Dates from these strings on first
        // use.
        this.startTime = (String) in.readValue(null);
        this.endTime = (String) in.readValue(null);
        this.source = (String) in.readValue(null);
        this.shortDescription = (String) in.readValue(null);
        this.fullDescription = (String) in.readValue(null);
        // Nested Parcelables are read with their own class loader so their CREATOR can be found. A
        // null nested object comes back as null.
        this.delayImpact = (DelayImpact) in.readValue(DelayImpact.class.getClassLoader());
        this.community = (Community) in.readValue(Community.class.getClassLoader());
        this.head = (GeoPoint) in.readValue(GeoPoint.class.getClassLoader());
        // The lists come back as ArrayList even when they were LinkedList before writing. A null
        // list is written and read back as null.
        this.tails = in.readArrayList(GeoPoint.class.getClassLoader());
        this.lastDetourPoints = in.readArrayList(GeoPoint.class.getClassLoader());
        this.parameterizedDescription = (ParameterizedDescription) in.readValue(ParameterizedDescription.class
                .getClassLoader());
    }

    /**
     * Full constructor.
     *
     * @param id                       id
     * @param version                  version
     * @param type                     type
     * @param severity                 severity
     * @param latitude                 latitude
     * @param longitude                longitude
     * @param eventCode                eventCode
     * @param impacting                impacting
     * @param startTime                startTime
     * @param endTime                  endTime
     * @param source                   source
     * @param shortDesc                shortDesc
     * @param longDesc                 longDesc
     * @param delayImpact              delayImpact
     * @param community                community
     * @param head                     head
     * @param tails                    collection
     * @param lastDetourPoints         collection
     * @param parameterizedDescription parameterized description
     */
    public Incident(final long id, final int version, final int type, final int severity, final double latitude, final double longitude, final Integer eventCode,
                    final boolean impacting, final Date startTime, final Date endTime, final String source,
                    final String shortDesc, final String longDesc, final DelayImpact delayImpact, final Community community,
                    final GeoPoint head, final Collection<GeoPoint> tails, final Collection<GeoPoint> lastDetourPoints,
                    final ParameterizedDescription parameterizedDescription) {
        // This delegates the scalar fields to the shorter constructor. Only the nested objects and
        // point lists are set below.
        this(id, version, type, severity, latitude, longitude, eventCode, impacting, startTime, endTime, source,
                shortDesc, longDesc);
        this.delayImpact = delayImpact;
        this.community = community;
        this.head = head;
        // The caller's collections are copied, so later changes to them do not reach this
        // incident. A null argument stays null rather than becoming an empty list.
        this.tails = tails == null ? null : new LinkedList<GeoPoint>(tails);
        this.lastDetourPoints = lastDetourPoints == null ? null : new LinkedList<GeoPoint>(
                lastDetourPoints);
        this.parameterizedDescription = parameterizedDescription;
    }

    @Override
    public final int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        // The write order here is the contract that the Parcel constructor reads back. Keep both
        // in step.
        dest.writeLong(id);
        dest.writeInt(version);
        dest.writeInt(type);
        dest.writeInt(severity);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeValue(eventCode);
        // true is written as 1 and false as 0; the Parcel constructor treats only 1 as true.
        dest.writeInt(impacting ? 1 : 0);
        // Only the string forms of the times are written. The cached Date fields are left out of
        // the parcel.
        dest.writeValue(startTime);
        dest.writeValue(endTime);
        dest.writeValue(source);
        dest.writeValue(shortDescription);
        dest.writeValue(fullDescription);
        dest.writeValue(delayImpact);
        dest.writeValue(community);
        dest.writeValue(head);
        // writeList stores each GeoPoint through writeValue, so the Parcel constructor must use
        // readArrayList with the GeoPoint class loader.
        dest.writeList(tails);
        dest.writeList(lastDetourPoints);
        dest.writeValue(parameterizedDescription);
    }

    /**
     * Gets the last computed or set distance of the incident.
     *
     * @return distance
     */
    public final double getDistance() {
        return distance;
    }

    /**
     * Sets the distance of the incident.
     *
     * @param distance the distance
     */
    public final void setDistance(final double distance) {
        this.distance = distance;
    }

    /**
     * Computes and stores the distance from the given point to the incident.
     *
     * @param point the GeoPoint
     * @return the distance
     */
    public final double getDistance(final GeoPoint point) {
        // This call stores the computed distance as a side effect, so a later getDistance()
        // returns this value until it is set again. The point must not be null.
        this.distance = GeoUtils.distance(point.getLatitude(), point.getLongitude(), getLatitude(), getLongitude());
        return distance;
    }

    /**
     * Gets id.
     *
     * @return id
     */
    public final long getId() {
        return id;
    }

    /**
     * Gets version.
     *
     * @return version
     */
    public final int getVersion() {
        return version;
    }

    /**
     * Gets type.
     *
     * @return type
     */
    public final int getType() {
        return type;
    }

    /**
     * Gets event code.
     *
     * @return event code
     */
    public final Integer getEventCode() {
        return eventCode;
    }

    /**
     * Gets severity.
     *
     * @return severity
     */
    public final int getSeverity() {
        return severity;
    }

    /**
     * Gets latitude.
     *
     * @return latitude
     */
    public final double getLatitude() {
        return latitude;
    }

    /**
     * Gets longitude.
     *
     * @return longitude
     */

    public final double getLongitude() {
        return longitude;
    }

    /**
     * Gets the geo location.
     *
     * @return geo location of incident
     */

    public final GeoPoint getLocation() {
        // A new GeoPoint is built on every call, so changing it does not affect this incident.
        return new GeoPoint(latitude, longitude);
    }

    /**
     * Gets whether incident is impacting.
     *
     * @return true if impacting, false if not
     */
    public final boolean isImpacting() {
        return impacting;
    }

    /**
     * Gets a start time object.
     *
     * @return date of start time, or null if it cannot be parsed
     */
    public Date getStartTime() {
        // The string is parsed only once, and the result is cached in startTimeDate. If parsing
        // fails, the cache stays null, the failure is logged at debug level, and the next call
        // tries to parse again.
        if (startTimeDate == null) {
            try {
                startTimeDate = JalterenDateUtils.getDateFromString(startTime);
            } catch (final ParseException e) {
                logger.debug("Unable to parse incident start time: {}", startTime);//$NON-NLS-1$
            }
        }
        return startTimeDate;
    }

    /**
     * Gets an end time object.
     *
     * @return date for end time, or null if it cannot be parsed
     */

    public Date getEndTime() {
        // This works like getStartTime: the string is parsed once and the Date cached. A parse
        // failure returns null and is retried on the next call.
        if (endTimeDate == null) {
            try {
                endTimeDate = JalterenDateUtils.getDateFromString(endTime);
            } catch (final ParseException e) {
                logger.debug("Unable to parse incident end time: {}", endTime);//$NON-NLS-1$
            }
        }
        return endTimeDate;
    }

    /**
     * Gets a short description.
     *
     * @return short description
     */
    public final String getShortDescription() {
        return shortDescription;
    }

    /**
     * Gets long description.
     *
     * @return long description
     */
    public final String getFullDescription() {
        return fullDescription;
    }

    /**
     * Gets a description. Returns short description if its available. If short
     * description is empty, then returns long description. If both are empty,
     * then null.
     *
     * @return short description, long description, or null
     */

    public final String getDescription() {
        // An empty or null short description falls back to the full description. For example,
        // short "" and full "Crash" gives "Crash", while both empty gives null rather than an
        // empty string.
        return TextUtils.isEmpty(getShortDescription()) ? TextUtils.isEmpty(getFullDescription()) ? null : getFullDescription() : getShortDescription();
    }

    /**
     * Gets Parameterized description, if it exists.
     *
     * @return the parameterized description
     */
    public final ParameterizedDescription getParameterizedDescription() {
        return parameterizedDescription;
    }

    /**
     * Gets delay impact, if exist.
     *
     * @return the delay
     */
    public final DelayImpact getDelayImpact() {
        return delayImpact;
    }

    /**
     * Gets the head.
     *
     * @return the head
     */
    public final GeoPoint getHead() {
        return head;
    }

    /**
     * Gets the "tails" of the incident point.
     *
     * @return the tails
     */
    public final List<GeoPoint> getTails() {
        // Callers get a read-only view of the internal list. It reflects later internal changes
        // but cannot be modified through it. Null is returned as null, not as an empty list.
        return tails == null ? null : Collections.unmodifiableList(tails);
    }

    /**
     * Gets the last detour points.
     *
     * @return the detour points
     */
    public final List<GeoPoint> getLastDetourPoints() {
        // This is a read-only view like getTails, and null stays null.
        return lastDetourPoints == null ? null : Collections.unmodifiableList(lastDetourPoints);
    }

    /**
     * Gets the incident source.
     *
     * @return source
     */
    public final String getSource() {
        return source;
    }

    /**
     * Gets the community data.
     *
     * @return community data
     */
    public final Community getCommunity() {
        return community;
    }

    /**
     * Gets if this incident reported by a crowd source.
     *
     * @return true if UGI (user generated incident), false otherwise
     */
    public boolean isUGI() {
        // Each step is checked for null, so an incident without community or contributor data
        // counts as not user generated. An empty contributor name also counts as not user
        // generated.
        return getCommunity() != null && getCommunity().getContributor() != null && !TextUtils.isEmpty(getCommunity().getContributor().getName());
    }

    /**
     * Gets angular difference between the incident bearing from the user's position and the direction the user is heading.
     *
     * @param currentLocation the current location
     * @param userBearing     direction user is heading
     * @return the bearing angle
     */
    public final double getBearingAngle(final Location currentLocation, final double userBearing) {

        // The incident position is turned into a platform Location so the platform's bearingTo can
        // give the bearing from the current position to the incident. The provider name passed
        // here is empty because only the coordinates are used.
        Location inLoc = getLocation().toLocation("");
        double incidentBearing = currentLocation.bearingTo(inLoc);
        // bearingTo answers in (-180, 180] while headings run in [0, 360): bring the bearing into
        // the heading's range first, so -90 (west) compares as 270.
        if (incidentBearing < 0) {
            incidentBearing += 360;
        }
        double headingDeg = userBearing;
        // A heading derived from two fixes comes from bearingTo too, so it is brought into range
        // the same way.
        if (headingDeg < 0) {
            headingDeg += 360;
        }

        // Headings wrap at 360, so a plain difference across north is misleading. For example,
        // heading 350 and incident bearing 10 would give 340 without adjustment. Adding 360 to the
        // bearing gives 370, so the result is |350 - 370| = 20.
        if (headingDeg > 270 && incidentBearing < 90) {
            incidentBearing = incidentBearing + 360;
        } else if (incidentBearing > 270 && headingDeg < 90) {
            headingDeg = headingDeg + 360;
        }

        // The result is an absolute angle between heading and incident bearing. It is 0 when the
        // incident lies straight ahead.
        return Math.abs(headingDeg - incidentBearing);
    }

    /**
     * equals compares the JSON-mapped fields, including the raw time strings. It leaves out
     * distance and the cached Date fields, so computing a distance or parsing a time never changes
     * equality.
     */
    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Incident other = (Incident) obj;
        if (community == null) {
            if (other.community != null) {
                return false;
            }
        } else if (!community.equals(other.community)) {
            return false;
        }
        if (delayImpact == null) {
            if (other.delayImpact != null) {
                return false;
            }
        } else if (!delayImpact.equals(other.delayImpact)) {
            return false;
        }
        if (endTime == null) {
            if (other.endTime != null) {
                return false;
            }
        } else if (!endTime.equals(other.endTime)) {
            return false;
        }
        if (eventCode == null) {
            if (other.eventCode != null) {
                return false;
            }
        } else if (!eventCode.equals(other.eventCode)) {
            return false;
        }
        if (fullDescription == null) {
            if (other.fullDescription != null) {
                return false;
            }
        } else if (!fullDescription.equals(other.fullDescription)) {
            return false;
        }
        if (head == null) {
            if (other.head != null) {
                return false;
            }
        } else if (!head.equals(other.head)) {
            return false;
        }
        // The primitive fields are compared directly. The doubles are compared further down by
        // their bit patterns.
        if (id != other.id) {
            return false;
        }
        if (impacting != other.impacting) {
            return false;
        }
        if (lastDetourPoints == null) {
            if (other.lastDetourPoints != null) {
                return false;
            }
        } else if (!lastDetourPoints.equals(other.lastDetourPoints)) {
            return false;
        }
        // Comparing bit patterns makes NaN equal to NaN and 0.0 different from -0.0. This keeps
        // equals consistent with hashCode, which hashes the same bits.
        if (Double.doubleToLongBits(latitude) != Double.doubleToLongBits(other.latitude)) {
            return false;
        }
        if (Double.doubleToLongBits(longitude) != Double.doubleToLongBits(other.longitude)) {
            return false;
        }
        // Ignoring distance
        if (parameterizedDescription == null) {
            if (other.parameterizedDescription != null) {
                return false;
            }
        } else if (!parameterizedDescription.equals(other.parameterizedDescription)) {
            return false;
        }
        if (severity != other.severity) {
            return false;
        }
        if (shortDescription == null) {
            if (other.shortDescription != null) {
                return false;
            }
        } else if (!shortDescription.equals(other.shortDescription)) {
            return false;
        }
        if (source == null) {
            if (other.source != null) {
                return false;
            }
        } else if (!source.equals(other.source)) {
            return false;
        }
        if (startTime == null) {
            if (other.startTime != null) {
                return false;
            }
        } else if (!startTime.equals(other.startTime)) {
            return false;
        }
        if (tails == null) {
            if (other.tails != null) {
                return false;
            }
        } else if (!tails.equals(other.tails)) {
            return false;
        }
        if (type != other.type) {
            return false;
        }
        if (version != other.version) {
            return false;
        }
        return true;
    }

    /**
     * This hashes the same fields that equals compares, in a fixed order, each step multiplied by
     * 31. Distance and the Date caches are left out to match equals.
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (community == null ? 0 : community.hashCode());
        result = prime * result + (delayImpact == null ? 0 : delayImpact.hashCode());
        result = prime * result + (endTime == null ? 0 : endTime.hashCode());
        result = prime * result + (eventCode == null ? 0 : eventCode.hashCode());
        result = prime * result + (fullDescription == null ? 0 : fullDescription.hashCode());
        result = prime * result + (head == null ? 0 : head.hashCode());
        // The 64-bit id is folded into 32 bits by XOR-ing its high half into its low half. For
        // example, id 1L<<32 gives 1.
        result = prime * result + ((int) (id ^ (id >>> 32)));
        // The constants 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (impacting ? 1231 : 1237);
        result = prime * result + (lastDetourPoints == null ? 0 : lastDetourPoints.hashCode());
        long temp;
        // Doubles are hashed through their bit patterns, the same way equals compares them.
        temp = Double.doubleToLongBits(latitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + (parameterizedDescription == null ? 0 : parameterizedDescription.hashCode());
        result = prime * result + severity;
        result = prime * result + (shortDescription == null ? 0 : shortDescription.hashCode());
        result = prime * result + (source == null ? 0 : source.hashCode());
        result = prime * result + (startTime == null ? 0 : startTime.hashCode());
        result = prime * result + (tails != null ? tails.hashCode() : 0);
        result = prime * result + type;
        result = prime * result + version;
        return result;
    }

    @Override
    public final String toString() {
        // Special float values are allowed because Gson otherwise throws on NaN or Infinity. The
        // distance field can hold such a value once it has been set. A new Gson is built on each
        // call.
        return new GsonBuilder().serializeSpecialFloatingPointValues().create().toJson(this);
    }

    /**
     * Parcelable Contributor class. Provides contributor properties.
     */
    public static final class Contributor implements Parcelable {

        /**
         * The JSON keys here are lower or camel case, unlike the capitalised keys in Incident.
         * Gson matches names case-sensitively.
         */
        @SerializedName("displayName")
        private String name;

        @SerializedName("trustLevel")
        private String trustLevel;

        /**
         * True if the contributor is the reporter, false otherwise.
         */
        @SerializedName("isreporter")
        private boolean isReporter;


        /* this is used to regenerate your object. All Parcelables must have a CREATOR that implements these two methods */
        public static final Creator<Contributor> CREATOR = new Creator<Contributor>() {
            @Override
            public Contributor createFromParcel(final Parcel in) {
                return new Contributor(in);
            }

            @Override
            public Contributor[] newArray(final int size) {
                return new Contributor[size];
            }
        };

        /**
         * Empty constructor.
         */
        public Contributor() {

        }

        /**
         * Convenience constructor with required fields only.
         *
         * @param name       name of source
         * @param trustLevel trust level of source
         * @param isReporter true if the contributor is the reporter
         */
        public Contributor(final String name, final String trustLevel, final boolean isReporter) {
            this.name = name;
            this.trustLevel = trustLevel;
            this.isReporter = isReporter;
        }

        /**
         * Parcel constructor.
         *
         * @param in parcel to read from
         */
        public Contributor(final Parcel in) {
            // The read order must match writeToParcel: name, trust level, then the reporter flag
            // as an int.
            this.name = in.readString();
            this.trustLevel = in.readString();
            this.isReporter = in.readInt() == 1;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(final Parcel dest, final int flags) {
            // Strings are written with writeString, which keeps null values. The Parcel
            // constructor must read them back in this same order.
            dest.writeString(name);
            dest.writeString(trustLevel);
            dest.writeInt(isReporter ? 1 : 0);
        }

        /**
         * Gets name.
         *
         * @return name
         */
        public final String getName() {
            return name;
        }

        /**
         * Gets trust level.
         *
         * @return trust level
         */
        public final String getTrustLevel() {
            return trustLevel;
        }

        /**
         * Gets whether the contributor is the reporter.
         *
         * @return true if the contributor is the reporter, false otherwise
         */
        public final boolean isReporter() {
            return isReporter;
        }

        /**
         * The hash covers the same three fields that equals compares.
         */
        @Override
        public final int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + (isReporter ? 1231 : 1237);
            result = prime * result + (name == null ? 0 : name.hashCode());
            result = prime * result + (trustLevel != null ? trustLevel.hashCode() : 0);
            return result;
        }

        @Override
        public final boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            Contributor other = (Contributor) obj;
            if (isReporter != other.isReporter) {
                return false;
            }
            if (name == null) {
                if (other.name != null) {
                    return false;
                }
            } else if (!name.equals(other.name)) {
                return false;
            }
            if (trustLevel == null) {
                if (other.trustLevel != null) {
                    return false;
                }
            } else if (!trustLevel.equals(other.trustLevel)) {
                return false;
            }
            return true;
        }

    }

    /**
     * Parcelable Community class. Provides properties for community data.
     */
    public static final class Community implements Parcelable {

        @SerializedName("accuracy")
        private String accuracy;

        @SerializedName("Contributor")
        private Contributor contributor;

        /* this is used to regenerate your object. All Parcelables must have a CREATOR that implements these two methods */
        public static final Creator<Community> CREATOR = new Creator<Community>() {
            @Override
            public Community createFromParcel(final Parcel in) {
                return new Community(in);
            }

            @Override
            public Community[] newArray(final int size) {
                return new Community[size];
            }
        };

        /**
         * Empty Constructor.
         */
        public Community() {

        }

        /**
         * Convenience constructor.
         *
         * @param accuracy    accuracy
         * @param contributor contributor data
         */
        public Community(final String accuracy, final Contributor contributor) {
            this.accuracy = accuracy;
            this.contributor = contributor;
        }

        /**
         * Parcel constructor.
         *
         * @param in parcel to read from
         */
        public Community(final Parcel in) {
            this.accuracy = in.readString();
            // The contributor was written with writeValue, so null is kept. The Contributor class
            // loader is needed to find its CREATOR.
            this.contributor = (Contributor) in.readValue(Contributor.class.getClassLoader());
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(accuracy);
            dest.writeValue(contributor);

        }

        /**
         * Gets accuracy.
         *
         * @return accuracy
         */
        public final String getAccuracy() {
            return accuracy;
        }

        /**
         * Gets contributor.
         *
         * @return contributor
         */
        public final Contributor getContributor() {
            return contributor;
        }

        @Override
        public final int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + (accuracy == null ? 0 : accuracy.hashCode());
            result = prime * result + (contributor != null ? contributor.hashCode() : 0);
            return result;
        }

        @Override
        public final boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            Community other = (Community) obj;
            if (accuracy == null) {
                if (other.accuracy != null) {
                    return false;
                }
            } else if (!accuracy.equals(other.accuracy)) {
                return false;
            }
            if (contributor == null) {
                if (other.contributor != null) {
                    return false;
                }
            } else if (!contributor.equals(other.contributor)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Parcelable Delay Impact class. Provides properties for delay impact data.
     */
    public static final class DelayImpact implements Parcelable {

        /**
         * This key starts with a lower-case letter while the others here are capitalised. Gson
         * matches only this exact spelling.
         */
        @SerializedName("fromTypicalMinutes")
        private double typicalMinutes;

        @SerializedName("FromFreeFlowMinutes")
        private double freeFlowMinutes;

        @SerializedName("Distance")
        private double distance;

        @SerializedName("Abnormal")
        private boolean abnormal;

        /* this is used to regenerate your object. All Parcelables must have a CREATOR that implements these two methods */
        public static final Creator<DelayImpact> CREATOR = new Creator<DelayImpact>() {
            @Override
            public DelayImpact createFromParcel(final Parcel in) {
                return new DelayImpact(in);
            }

            @Override
            public DelayImpact[] newArray(final int size) {
                return new DelayImpact[size];
            }
        };

        /**
         * Empty constructor.
         */
        public DelayImpact() {

        }

        /**
         * Convenience constructor.
         *
         * @param typicalMinutes  typicalMinutes
         * @param freeFlowMinutes freeFlowMinutes
         * @param distance        distance
         * @param abnormal        abnormal flag
         */
        public DelayImpact(final double typicalMinutes, final double freeFlowMinutes, final double distance, final boolean abnormal) {
            this.typicalMinutes = typicalMinutes;
            this.freeFlowMinutes = freeFlowMinutes;
            this.distance = distance;
            this.abnormal = abnormal;
        }

        /**
         * Parcel constructor.
         *
         * @param in parcel to read from
         */
        public DelayImpact(final Parcel in) {
            // The read order must match writeToParcel: typical minutes, free-flow minutes,
            // distance, then the flag as an int.
            this.typicalMinutes = in.readDouble();
            this.freeFlowMinutes = in.readDouble();
            this.distance = in.readDouble();
            this.abnormal = in.readInt() == 1;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(final Parcel dest, final int flags) {
            dest.writeDouble(typicalMinutes);
            dest.writeDouble(freeFlowMinutes);
            dest.writeDouble(distance);
            dest.writeInt(abnormal ? 1 : 0);

        }

        /**
         * Gets typicalMinutes.
         *
         * @return the typical minutes
         */
        public final double getTypicalMinutes() {
            return typicalMinutes;
        }

        /**
         * Gets freeFlowMinutes.
         *
         * @return the free flow minutes
         */

        public final double getFreeFlowMinutes() {
            return freeFlowMinutes;
        }

        /**
         * Gets distance.
         *
         * @return the distance
         */
        public final double getDistance() {
            return distance;
        }

        /**
         * Gets abnormal.
         *
         * @return the abnormal
         */
        public final boolean isAbnormal() {
            return abnormal;
        }

        @Override
        public final int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + (abnormal ? 1231 : 1237);
            long temp;
            // The doubles are hashed through their bit patterns, matching the bit comparison in
            // equals.
            temp = Double.doubleToLongBits(distance);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(freeFlowMinutes);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(typicalMinutes);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            return result;
        }

        @Override
        public final boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            DelayImpact other = (DelayImpact) obj;
            if (abnormal != other.abnormal) {
                return false;
            }
            // Bit comparison treats NaN as equal to itself and keeps equals consistent with
            // hashCode.
            if (Double.doubleToLongBits(distance) != Double.doubleToLongBits(other.distance)) {
                return false;
            }
            if (Double.doubleToLongBits(freeFlowMinutes) != Double.doubleToLongBits(other.freeFlowMinutes)) {
                return false;
            }
            if (Double.doubleToLongBits(typicalMinutes) != Double.doubleToLongBits(other.typicalMinutes)) {
                return false;
            }
            return true;
        }

    }

    /**
     * Parcelable Parameterized Description class. Provides properties for
     * parameterized description data.
     */
    public static final class ParameterizedDescription implements Parcelable {

        /**
         * This is a primitive int, so a missing value becomes 0. It is mapped from "eventCode",
         * which differs in case from Incident's "EventCode".
         */
        @SerializedName("eventCode")
        private int eventCode;

        @SerializedName("EventText")
        private String eventText;

        @SerializedName("RoadName")
        private String roadName;

        @SerializedName("Direction")
        private String direction;

        @SerializedName("FromLocation")
        private String fromLocation;

        @SerializedName("ToLocation")
        private String toLocation;

        /**
         * Crossroads are nested Parcelables. They are written with writeValue so null ones survive
         * the parcel.
         */
        @SerializedName("Crossroad1")
        private CrossRoad crossroad1;

        @SerializedName("Crossroad2")
        private CrossRoad crossroad2;

        @SerializedName("Position1")
        private String position1;

        @SerializedName("Position2")
        private String position2;

        /* this is used to regenerate your object. All Parcelables must have a CREATOR that implements these two methods */
        public static final Creator<ParameterizedDescription> CREATOR = new Creator<ParameterizedDescription>() {
            @Override
            public ParameterizedDescription createFromParcel(final Parcel in) {
                return new ParameterizedDescription(in);
            }

            @Override
            public ParameterizedDescription[] newArray(final int size) {
                return new ParameterizedDescription[size];
            }
        };

        /**
         * Empty constructor.
         */
        public ParameterizedDescription() {

        }

        /**
         * Convenience constructor.
         *
         * @param eventCode    eventCode
         * @param eventText    eventText
         * @param roadName     roadName
         * @param direction    direction
         * @param fromLocation fromLocation
         * @param toLocation   toLocation
         * @param crossroad1   crossroad1
         * @param crossroad2   crossroad2
         * @param position1    position1
         * @param position2    position2
         */
        public ParameterizedDescription(final int eventCode, final String eventText, final String roadName, final String direction,
                                        final String fromLocation, final String toLocation, final CrossRoad crossroad1, final CrossRoad crossroad2, final String position1,
                                        final String position2) {
            this.eventCode = eventCode;
            this.eventText = eventText;
            this.roadName = roadName;
            this.direction = direction;
            this.fromLocation = fromLocation;
            this.toLocation = toLocation;
            this.crossroad1 = crossroad1;
            this.crossroad2 = crossroad2;
            this.position1 = position1;
            this.position2 = position2;
        }

        /**
         * Parcel constructor.
         *
         * @param in parcel to read from
         */
        public ParameterizedDescription(final Parcel in) {
            // The read order must match writeToParcel field for field, including the two
            // crossroads between toLocation and position1.
            this.eventCode = in.readInt();
            this.eventText = in.readString();
            this.roadName = in.readString();
            this.direction = in.readString();
            this.fromLocation = in.readString();
            this.toLocation = in.readString();
            // The CrossRoad class loader lets readValue find the CREATOR, and a null crossroad is
            // read back as null.
            this.crossroad1 = (CrossRoad) in.readValue(CrossRoad.class.getClassLoader());
            this.crossroad2 = (CrossRoad) in.readValue(CrossRoad.class.getClassLoader());
            this.position1 = in.readString();
            this.position2 = in.readString();
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(final Parcel dest, final int flags) {
            dest.writeInt(eventCode);
            dest.writeString(eventText);
            dest.writeString(roadName);
            dest.writeString(direction);
            dest.writeString(fromLocation);
            dest.writeString(toLocation);
            dest.writeValue(crossroad1);
            dest.writeValue(crossroad2);
            dest.writeString(position1);
            dest.writeString(position2);
        }

        /**
         * Gets event code.
         *
         * @return the event code
         */
        public final int getEventCode() {
            return eventCode;
        }

        /**
         * Gets event text.
         *
         * @return the event text
         */
        public final String getEventText() {
            return eventText;
        }

        /**
         * Gets road name.
         *
         * @return the road name.
         */
        public final String getRoadName() {
            return roadName;
        }

        /**
         * Gets direction.
         *
         * @return the direction.
         */
        public final String getDirection() {
            return direction;
        }

        /**
         * Gets from location.
         *
         * @return the from location.
         */
        public final String getFromLocation() {
            return fromLocation;
        }

        /**
         * Gets to location.
         *
         * @return the to location.
         */
        public final String getToLocation() {
            return toLocation;
        }

        /**
         * Gets Position1.
         *
         * @return the position1.
         */
        public final String getPosition1() {
            return position1;
        }

        /**
         * Gets Position2.
         *
         * @return the position2.
         */
        public final String getPosition2() {
            return position2;
        }

        /**
         * The hash covers every field compared in equals.
         */
        @Override
        public final int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + (crossroad1 == null ? 0 : crossroad1.hashCode());
            result = prime * result + (crossroad2 == null ? 0 : crossroad2.hashCode());
            result = prime * result + (direction == null ? 0 : direction.hashCode());
            result = prime * result + eventCode;
            result = prime * result + (eventText == null ? 0 : eventText.hashCode());
            result = prime * result + (fromLocation == null ? 0 : fromLocation.hashCode());
            result = prime * result + (position1 == null ? 0 : position1.hashCode());
            result = prime * result + (position2 == null ? 0 : position2.hashCode());
            result = prime * result + (roadName == null ? 0 : roadName.hashCode());
            result = prime * result + (toLocation != null ? toLocation.hashCode() : 0);
            return result;
        }

        @Override
        public final boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            ParameterizedDescription other = (ParameterizedDescription) obj;
            if (crossroad1 == null) {
                if (other.crossroad1 != null) {
                    return false;
                }
            } else if (!crossroad1.equals(other.crossroad1)) {
                return false;
            }
            if (crossroad2 == null) {
                if (other.crossroad2 != null) {
                    return false;
                }
            } else if (!crossroad2.equals(other.crossroad2)) {
                return false;
            }
            if (direction == null) {
                if (other.direction != null) {
                    return false;
                }
            } else if (!direction.equals(other.direction)) {
                return false;
            }
            if (eventCode != other.eventCode) {
                return false;
            }
            if (eventText == null) {
                if (other.eventText != null) {
                    return false;
                }
            } else if (!eventText.equals(other.eventText)) {
                return false;
            }
            if (fromLocation == null) {
                if (other.fromLocation != null) {
                    return false;
                }
            } else if (!fromLocation.equals(other.fromLocation)) {
                return false;
            }
            if (position1 == null) {
                if (other.position1 != null) {
                    return false;
                }
            } else if (!position1.equals(other.position1)) {
                return false;
            }
            if (position2 == null) {
                if (other.position2 != null) {
                    return false;
                }
            } else if (!position2.equals(other.position2)) {
                return false;
            }
            if (roadName == null) {
                if (other.roadName != null) {
                    return false;
                }
            } else if (!roadName.equals(other.roadName)) {
                return false;
            }
            if (toLocation == null) {
                if (other.toLocation != null) {
                    return false;
                }
            } else if (!toLocation.equals(other.toLocation)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Parcelable CrossRoad class. Provides properties for crossroad data.
     */
    public static final class CrossRoad implements Parcelable {

        /**
         * The JSON keys are "tmcCodeField" and "valueField"; the value is exposed here as the
         * crossroad name.
         */
        @SerializedName("tmcCodeField")
        private String tmcCodeField;

        @SerializedName("valueField")
        private String crossRoadName;

        /* this is used to regenerate your object. All Parcelables must have a CREATOR that implements these two methods */
        public static final Creator<CrossRoad> CREATOR = new Creator<CrossRoad>() {
            @Override
            public CrossRoad createFromParcel(final Parcel in) {
                return new CrossRoad(in);
            }

            @Override
            public CrossRoad[] newArray(final int size) {
                return new CrossRoad[size];
            }
        };

        /**
         * Empty constructor.
         */

        public CrossRoad() {

        }

        /**
         * Parcel constructor.
         *
         * @param in parcel to read from
         */
        public CrossRoad(final Parcel in) {
            // The read order must match writeToParcel: the code field first, then the name.
            this.tmcCodeField = in.readString();
            this.crossRoadName = in.readString();
        }

        @Override
        public final void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(tmcCodeField);
            dest.writeString(crossRoadName);
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        /**
         * The hash covers the same two fields that equals compares.
         */
        @Override
        public final int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + (crossRoadName == null ? 0 : crossRoadName.hashCode());
            result = prime * result + (tmcCodeField != null ? tmcCodeField.hashCode() : 0);
            return result;
        }

        @Override
        public final boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            CrossRoad other = (CrossRoad) obj;
            if (crossRoadName == null) {
                if (other.crossRoadName != null) {
                    return false;
                }
            } else if (!crossRoadName.equals(other.crossRoadName)) {
                return false;
            }
            if (tmcCodeField == null) {
                if (other.tmcCodeField != null) {
                    return false;
                }
            } else if (!tmcCodeField.equals(other.tmcCodeField)) {
                return false;
            }
            return true;
        }
    }

}
