/*
 * Holds one parking lot parsed from JSON by Gson, with its identity and coordinates at the top and
 * the rest split into a static part (address, photos, capacity, gates, hours, payment, prices) and
 * a dynamic part (current occupancy). Fields that may be absent start at a sentinel,
 * Integer.MIN_VALUE or Double.NaN, so a caller can tell "not sent" from a real zero. Integer codes
 * from the JSON are kept raw and mapped to the nested enums only when read, through each enum's
 * fromValue, which falls back to Unknown. ParkingLotCollection drops lots whose id kept its
 * sentinel.
 */
package com.jalteren.sdk.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.GeoUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ParkingLot {

    /**
     * Stays Integer.MIN_VALUE when the JSON has no "Id"; ParkingLotCollection.preFilter compares
     * against exactly this value to leave such lots out.
     */
    @SerializedName("Id")
    private int id = Integer.MIN_VALUE;
    @SerializedName("Name")
    private String name;
    /**
     * NaN marks a missing coordinate; getGeoPoint checks both coordinates for NaN rather than
     * treating 0.0 as missing, since 0.0 is a valid latitude or longitude.
     */
    @SerializedName("latitude")
    private double latitude = Double.NaN;
    @SerializedName("longitude")
    private double longitude = Double.NaN;

    /**
     * Either part is null when its key is missing from the JSON, so callers must check before
     * reading nested values.
     */
    @SerializedName("StaticContent")
    private StaticContent staticContent;
    @SerializedName("DynamicContent")
    private DynamicContent dynamicContent;


    public final int getId() { return id; }

    public final String getName() { return name; }

    public final double getLatitude() { return latitude; }
    public final double getLongitude() { return longitude; }

    /**
     * Returns null unless both coordinates were sent; for example a lot with latitude 52.1 and no
     * longitude gives null, not a point at longitude NaN.
     */
    public final GeoPoint getGeoPoint() {

        GeoPoint retval = null;
        if (!Double.isNaN(this.latitude) && !Double.isNaN(this.longitude)) {
            retval = new GeoPoint(this.latitude, this.longitude);
        }
        return retval;
    }

    /**
     * The point argument must be non-null because its coordinates are read directly; the lot's own
     * coordinates are passed even when they are still NaN, so check getGeoPoint first if a usable
     * distance is needed.
     */
    public double getDistance(GeoPoint point) {
        return GeoUtils.distance(point.getLatitude(), point.getLongitude(), this.latitude, this.getLongitude());
    }

    public final StaticContent getStaticContent() { return staticContent; }

    public final DynamicContent getDynamicContent() {
        return dynamicContent;
    }


    //region StaticContent

    public static final class StaticContent {
        /**
         * Geometry is kept as the raw JSON string and is not parsed here.
         */
        @SerializedName("Geometry")
		private String geometry;
        @SerializedName("ParkingInfo")
		private Information information;
        @SerializedName("ParkingSpecification")
		private Specification specification;
        @SerializedName("OpeningHours")
		private OpeningHours openingHours;
        @SerializedName("PaymentMethods")
        private PaymentMethods paymentMethods;
        /**
         * Each entry pairs a duration with an amount, so one lot can carry several tariffs.
         */
        @SerializedName("PricingPayments")
        private List<PricingPayment> pricing;

        public final String getGeometry() { return geometry; }

        public final Information getInformation() { return information; }

        public final Specification getSpecification() { return specification; }

        public final OpeningHours getOpeningHours() { return openingHours; }

        public final PaymentMethods getPaymentMethods() { return paymentMethods; }

        public final List<PricingPayment> getPricingPayment() { return pricing; }
    }

    /**
     * Operators are plain strings and photos are mime type plus source pairs; either list is null
     * when its key is absent.
     */
    public static final class Information {
        @SerializedName("name")
        private String name;
        @SerializedName("address")
        private Address address;
        @SerializedName("operator")
        private List<String> operators;
        @SerializedName("photo")
        private List<Photo> photos;

        public final String getName() { return  name; }

        public final Address getAddress() { return address; }

        public final List<String> getOperators() { return operators; }

        public final List<Photo> getPhotos() { return photos; }
    }

    public static final class Address {

        @SerializedName("street")
        private String street;
        @SerializedName("city")
        private String city;
        @SerializedName("state")
        private String state;
        @SerializedName("zipCode")
        private String zipCode;
        @SerializedName("country")
        private String country;
        @SerializedName("phoneNumber")
        private String phoneNumber;

        public final String getStreet() { return  street; }

        public final String getCity() { return  city; }

        public final String getState() { return  state; }

        public final String getZipCode() { return  zipCode; }

        public final String getCountry() { return  country; }

        public final String getPhoneNumber() { return  phoneNumber; }
    }

    public static final class Photo {

        @SerializedName("mimeType")
        private String mimeType;
        @SerializedName("src")
        private String src;

        public final String getMimeType() { return  mimeType; }

        public final String getSource() { return  src; }
    }

    /**
     * Type and capacity start at Integer.MIN_VALUE, so a missing capacity reads as that sentinel,
     * not 0.
     */
    public static final class Specification {

        @SerializedName("type")
        private int type = Integer.MIN_VALUE;
        @SerializedName("capacity")
        private int capacity = Integer.MIN_VALUE;
        @SerializedName("gateInfo")
        private List<GateInformation> gateInfo;

        public final List<GateInformation> getGateInformation() { return gateInfo; }

        /**
         * The raw type is mapped on every call; an absent type keeps the sentinel, which matches
         * no constant and yields ParkingType.Unknown.
         */
        public final ParkingType getType() { return ParkingType.fromValue(type); }

        public final int getCapacity() { return capacity; }
    }

    /**
     * Unlike the other codes, type has no sentinel and defaults to 0, which also maps to
     * GateType.Unknown; the gate coordinates use NaN like the lot's own.
     */
    public static final class GateInformation {

        @SerializedName("type")
        private int type;
        @SerializedName("latitude")
        private double latitude = Double.NaN;
        @SerializedName("longitude")
        private double longitude = Double.NaN;

        public final GateType getType() { return GateType.fromValue(type); }

        public final double getLatitude() { return latitude; }

        public final double getLongitude() { return longitude; }
    }

    /**
     * An absent openingHoursType leaves type at 0, which fromValue maps to
     * OpeningHoursType.Unknown.
     */
    public static final class OpeningHours {

        @SerializedName("openingHoursType")
        private int type;
        @SerializedName("notes")
        private String notes;

        public final OpeningHoursType getType() { return OpeningHoursType.fromValue(type); }

        public final String getNotes() { return notes; }
    }

    public static final class PaymentMethods {

        @SerializedName("paymentMethod")
        private int[] methods;

        /**
         * Maps each raw code in order into a new array of the same length, keeping duplicates;
         * codes with no matching constant become PaymentMethodType.Unknown, so {1, 42} gives
         * [Cash, Unknown].
         */
        public PaymentMethodType[] getMethods() {
            List<PaymentMethodType> types = new LinkedList<PaymentMethodType>();

            for (int method : methods) {
                PaymentMethodType type = PaymentMethodType.fromValue(method);
                types.add(type);
            }
            return types.toArray(new PaymentMethodType[ 0 ]);
        }
    }

    public static final class PricingPayment {
        @SerializedName("time")
        private ParkingTime time;
        /**
         * The sentinel Integer.MIN_VALUE is widened to the float -2147483648.0f, which is what
         * getAmount returns when no amount was sent.
         */
        @SerializedName("amount")
        private float amount = Integer.MIN_VALUE;
        @SerializedName("currencyType")
        private String currency;
        @SerializedName("notes")
        private String notes;

        public final ParkingTime getTime() { return time; }
        public final float getAmount() { return amount; }
        public final String getCurrency() { return currency; }
        public final String getNotes() { return notes; }
    }

    /**
     * The duration is nested one level deeper than the price, so reaching the hours takes
     * getTime().getDuration().getHours(), and each step can be null.
     */
    public static final class ParkingTime {

        @SerializedName("duration")
        private ParkingDuration duration;

        public final ParkingDuration getDuration() { return duration; }
    }

    public static final class ParkingDuration {

        /**
         * Whole hours only; an absent value reads as 0.
         */
        @SerializedName("hours")
        private int hours;

        public final int getHours() { return hours; }
    }

    //#endregion

    //region DynamicContent

    public static final class DynamicContent {
        /**
         * Null when the JSON carries no "currentCapacity", which callers must check before reading
         * occupancy.
         */
        @SerializedName("currentCapacity")
		private CurrentCapacity currentCapacity;

        public final CurrentCapacity getCurrentCapacity() {
            return currentCapacity;
        }
    }

    public static final class CurrentCapacity {

        /**
         * Kept as the raw string and parsed only in getTimestamp.
         */
        @SerializedName("timestampDataAquisition")
		private String timestamp;
        /**
         * All the counters and codes below start at Integer.MIN_VALUE so a missing value is
         * distinguishable from a reported 0 spaces or 0 percent.
         */
        @SerializedName("availableSpaces")
		private int availableSpaces = Integer.MIN_VALUE;
        @SerializedName("parkingOccupancyPercentage")
		private int occupancyPercentage = Integer.MIN_VALUE;
        @SerializedName("fillState")
		private int fillState = Integer.MIN_VALUE;
        @SerializedName("fillStateRate")
		private int fillStateRate = Integer.MIN_VALUE;
        @SerializedName("tendency")
		private int tendency = Integer.MIN_VALUE;
        @SerializedName("reservability")
		private int reservability = Integer.MIN_VALUE;

        /**
         * The pattern has no zone field, so the text is read in the device's default time zone.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        /**
         * Returns null for a null or empty string and also when parsing fails, after printing the
         * stack trace. DateFormat.parse(String) may stop before the end of the text, so trailing
         * content after the seconds does not cause a failure.
         */
        public final Date getTimestamp() {

            Date retval = null;
            if (!TextUtils.isEmpty(this.timestamp)) {
                try {
                    retval = dateFormat.parse(this.timestamp);
                } catch (ParseException pe) {
                    pe.printStackTrace();
                }
            }
            return retval;
        }

        public final int getAvailableSpaces() { return availableSpaces; }

        public final int getOccupancyPercentage() { return occupancyPercentage; }

        /**
         * The sentinel and any unlisted code both come back as ParkingStatus.Unknown.
         */
        public final ParkingStatus getFillState() { return ParkingStatus.fromValue(fillState); }

        public final int getFillStateRate() { return fillStateRate; }

        /**
         * Same fallback as the other codes: an absent tendency maps to Tendency.Unknown.
         */
        public final Tendency getTendency() { return Tendency.fromValue(tendency); }

        public final Reservability getReservability() { return Reservability.fromValue(reservability); }
    }


    //#endregion

    //region ENUMs

    public enum ParkingType {

        /**
         * Each constant carries its numeric JSON code; fromValue matches on this value, not on the
         * ordinal, so reordering the constants keeps decoding intact as long as the numbers stay.
         */
        Unknown(0),
        Special(1),
        OpenSpace(2),
        MultiStorey(3),
        Underground(4),
        Covered(5),
        Nested(6),
        Field(7),
        Roadside(8),
        DropoffWithValet(9),
        DropoffMechanical(10),
        Highway(11),
        ParkAndRide(12),
        Carpool(13),
        Campground(14),
        ParkingZone(15),
        Downtown(16),
        Temporary(17),
        KissAndRide(18);

        private final int value;

        ParkingType(int value) {
            this.value = value;
        }

        public int getValue() { return value; }

        /**
         * Linear scan over values(); for example 3 gives MultiStorey, while 99 or the
         * Integer.MIN_VALUE sentinel gives Unknown, so the result is never null.
         */
        public static final ParkingType fromValue(int value) {
            for (ParkingType type : ParkingType.values()) {
                if (type.getValue() == value)
                    return type;
            }
            return ParkingType.Unknown;
        }
    }

    public enum ParkingStatus {

        Unknown(0),
        Full(1),
        Busy(2),
        Vacant(3),
        Closed(4),
        NoParkingAllowed(5),
        SpecialConditionsApply(6);

        private final int value;

        ParkingStatus(int value) {
            this.value = value;
        }

        public int getValue() { return value; }

        /**
         * Same scan as ParkingType.fromValue: 1 gives Full, anything unlisted gives Unknown.
         */
        public static final ParkingStatus fromValue(int value) {
            for (ParkingStatus status : ParkingStatus.values()) {
                if (status.getValue() == value)
                    return status;
            }
            return ParkingStatus.Unknown;
        }
    }

    public enum GateType {

        Unknown(0),
        VehicleEntrance(1),
        VehicleExit(2),
        VehicleRentalReturn(3),
        VehicleExitAndEntrance(4),
        PedestrianEntrance(5),
        PedestrianExit(6);

        private final int value;

        GateType(int value) {
            this.value = value;
        }

        public int getValue() { return value; }

        /**
         * Unmatched codes, including the default 0, give GateType.Unknown.
         */
        public static final GateType fromValue(int value) {
            for (GateType type : GateType.values()) {
                if (type.getValue() == value)
                    return type;
            }
            return GateType.Unknown;
        }
    }

    public enum OpeningHoursType {

        Unknown(0),
        EntryHours(1),
        ExitHours(2),
        MaximumStayTime(3);

        private final int value;

        OpeningHoursType(int value) { this.value = value; }

        public int getValue() { return value; }

        /**
         * 3 gives MaximumStayTime; anything outside 0 to 3 gives Unknown.
         */
        public static final OpeningHoursType fromValue(int value) {
            for (OpeningHoursType type : OpeningHoursType.values()) {
                if (type.getValue() == value)
                    return type;
            }
            return OpeningHoursType.Unknown;
        }
    }

    public enum PaymentMethodType {

        Unknown(0),
        Cash(1),
        CreditCard(2),
        ElectronicSettlement(3),
        Ticket(4),
        Token(5),
        DirectCashTransfer(6),
        RFID(7),
        PrepayCard(8),
        MobilePhone(9),
        Smartcard(10);

        private final int value;

        PaymentMethodType(int value) { this.value = value; }

        public int getValue() { return value; }

        /**
         * Used by PaymentMethods.getMethods for each raw code; unlisted codes give Unknown.
         */
        public static final PaymentMethodType fromValue(int value) {
            for (PaymentMethodType type : PaymentMethodType.values()) {
                if (type.getValue() == value)
                    return type;
            }
            return PaymentMethodType.Unknown;
        }
    }

    public enum Reservability {
        Unknown(0),
        PartlyReservable(1),
        Reservable(2),
        NotReservable(3),
        ReservationRequired(4);

        private final int value;

        Reservability(int value) { this.value = value; }

        public int getValue() { return value; }

        /**
         * 4 gives ReservationRequired; the Integer.MIN_VALUE sentinel gives Unknown.
         */
        public static final Reservability fromValue(int value) {
            for (Reservability reservability : Reservability.values()) {
                if (reservability.getValue() == value)
                    return reservability;
            }
            return Reservability.Unknown;
        }
    }

    public enum Tendency {

        Unknown(0),
        FfillingQuickly(1),
        Filling(2),
        FillingSlowly(3),
        Unchanging(4),
        EmptyingSlowly(5),
        Emptying(6),
        EmptyingQuickly(7);

        private final int value;

        Tendency(int value) { this.value = value; }

        public int getValue() { return value; }

        /**
         * Unmatched values, including the sentinel, give Tendency.Unknown.
         */
        public static final Tendency fromValue(int value) {
            for (Tendency tendency : Tendency.values()) {
                if (tendency.getValue() == value)
                    return tendency;
            }
            return Tendency.Unknown;
        }
    }

    //#endregion
}
