package com.jalteren.sdk;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.ParkingLot;
import com.jalteren.sdk.model.ParkingLotCollection;
import com.jalteren.sdk.model.SDKConfig;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.UserPreferences;
import com.jalteren.sdk.utils.UserPreferences.UNIT;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulates functionality of getting on/off street and off street parking facilities.
 */
public final class ParkingManager implements IRefreshableActions<ParkingManager.ACTIONS> {
    private final RequestFactory factory;
    private final SDKConfigManager configManager;
    private final Logger logger = LoggerFactory.getLogger(ParkingManager.class);

    /**
     * Returns basic information about the parking lot or segment: ID, entity type, names, address, region, website and phone.
     * [Static Property]
     */
    public final static int PARKING_OUTPUT_FIELD_BASIC = 1;
    /**
     * Returns information about the costs for daily, hourly, monthly, and event parking.
     * [Static Property]
     */
    public final static int PARKING_OUTPUT_FIELD_PRICING =  2;
    /**
     * Returns the parking geometry array (a GeoRSS-formatted array containing the parking polygon).
     * [Static Property]
     */
    public final static int PARKING_OUTPUT_FIELD_GEOMETRY = 4;
    /**
     * Returns information about current parking occupancy.
     * [Dynamic Property]
     */
    public final static int PARKING_OUTPUT_FIELD_DYNAMIC = 8;
    /**
     * Returns off street parking static properties: status, capacities, etc.
     * [Static Property]
     */
    public final static int PARKING_OUTPUT_FIELD_STATIC = 16;
    /**
     * Returns all output fields.
     * [Static Property]
     */
    public final static int PARKING_OUTPUT_FIELD_ALL = 255;

    /**
     * Specifies sort order.
     *
     */
    public enum SortBy {
        /** Return an arbitrary ordering. */
        NONE,
        /** Return in ascending order by distance. */
        DISTANCE,
    }

    /**
     * Initializes instance of {@link ParkingManager} class.
     */
    ParkingManager()
    {
        // The default constructor wires the real factory and the shared configuration singleton;
        // the second constructor allows other instances to be supplied.
        this(new RequestFactory(), SDKConfigManager.getInstance());
    }

    /**
     * Initializes instance of {@link ParkingManager} class.
     */
    ParkingManager(RequestFactory factory, SDKConfigManager configManager)
    {
        this.factory = factory;
        this.configManager = configManager;
    }

    /**
     * Returns obtained from server configuration refresh interval for current {@link ACTIONS}.
     * @param action {@link ACTIONS} instance.
     * @return Refresh data interval.
     */
    @Override
    public int getRefreshInterval(ACTIONS action)
    {
        // A null action is rejected before the switch, which would otherwise throw a
        // NullPointerException on the enum.
        if (action == null)
        {
            throw JalterenException.getParameterNullException("action").as(ParkingManagerException.class);
        }

        final SDKConfig.ParkingConfig config = this.configManager.getParkingConfig();
        int interval;

        // Only GET_PARKINGLOTS uses the list refresh interval; every other action, including any
        // constant added to ACTIONS later, falls back to the data refresh interval.
        switch (action)
        {
            case GET_PARKINGLOTS:
                interval = config.getRefreshList();
                break;
            default:
                interval = config.getRefreshData();
        }

        return interval;
    }

    /**
     * Get parking facilities within a radius.
     *
     * @param options the options passed to get parking facilities within a radius. {@link ParkingRadiusOptions}.
     * @param callback callback to pass result of request in case of success or callback for error in case of error.
     * @return Cancellable request, which may be used for cancellation pending request.
     * @throws JalterenException When {@code options} or {@code callback} is {@code null}.
     * @see ParkingRadiusOptions
     * @see IParkingResponseListener
     */
    public final ICancellable getParkingLotsInRadius(final ParkingRadiusOptions options, final IParkingResponseListener callback)
            throws JalterenException
    {
        // Options are checked before the callback, so when both are null the options error is the
        // one thrown.
        if (options == null)
        {
            throw JalterenException.getOptionsRequiredException().as(ParkingManagerException.class);
        } else if (callback == null)
        {
            throw JalterenException.getCallbackRequiredException().as(ParkingManagerException.class);
        }

        this.logger.debug("Get parking lots in radius: {}.", options);
        // The request is built and executed at once; the returned handle only allows cancelling a
        // request already in flight.
        return this.factory.createGetParkingLotsInRadiusRequest(
                        options.getCenter(),
                        options.getRadius(),
                        options.getArrivalDate(),
                        options.getUnits(),
                        options.getOutputFieldsAsString(),
                        options.getSortByAsString(),
                        new Response.Listener<ParkingLotCollection>() {
                            @Override
                            public final void onResponse(ParkingLotCollection response) {
                                logger.trace("Response: {}.", response);
                                // The response listener hands on only the list of parking lots,
                                // not the collection wrapper.
                                callback.onResult(response.getParkingLots());
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public final void onErrorResponse(VolleyError error) {
                                // Volley errors are wrapped in the SDK's own Error type so callers
                                // never see Volley classes.
                                callback.onError(new com.jalteren.sdk.Error(error));
                            }
                        }).execute();
    }

    /**
     * Get parking facilities within a bounding rectangle.
     *
     * @param options the options passed to Get parking facilities within a bounding rectangle. {@link ParkingBoxOptions}.
     * @param callback Callback to pass result of request in case of success or callback for error in case of error.
     * @return Cancellable request, which may be used for cancellation pending request.
     * @throws JalterenException When {@code options} or {@code callback} is {@code null}.
     * @see ParkingBoxOptions
     * @see IParkingResponseListener
     */
    public final ICancellable getParkingLotsInBox(final ParkingBoxOptions options, final IParkingResponseListener callback)
            throws JalterenException
    {
        if (options == null)
        {
            throw JalterenException.getOptionsRequiredException().as(ParkingManagerException.class);
        } else if (callback == null)
        {
            throw JalterenException.getCallbackRequiredException().as(ParkingManagerException.class);
        }

        this.logger.debug("Get parking log in box: {}.", options);
        return this.factory.createGetParkingLotsInBoxRequest(
                        options.getCorner1(),
                        options.getCorner2(),
                        options.getArrivalDate(),
                        options.getUnits(),
                        options.getOutputFieldsAsString(),
                        options.getSortByAsString(),
                        new Response.Listener<ParkingLotCollection>() {
                            @Override
                            public final void onResponse(ParkingLotCollection response) {
                                logger.trace("Response: {}.", response);
                                callback.onResult(response.getParkingLots());
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public final void onErrorResponse(VolleyError error) {
                                callback.onError(new com.jalteren.sdk.Error(error));
                            }
                        }).execute();
    }

    /**
     * Get detailed parking information for one or more parking facilities by specifying their IDs.
     *
     * @param options the options passed to Get parking facilities in getting parking information.{@link ParkingInfoOptions}.
     * @param callback callback to pass result of request in case of success or callback for error in case of error.
     * @return cancellable request, which may be used for cancellation pending request.
     * @throws JalterenException when {@code options} or {@code callback} is {@code null}.
     * @see ParkingInfoOptions
     * @see IParkingResponseListener
     */
    public final ICancellable getParkingLotInformation(final ParkingInfoOptions options, final IParkingResponseListener callback)
            throws JalterenException
    {
        if (options == null)
        {
            throw JalterenException.getOptionsRequiredException().as(ParkingManagerException.class);
        } else if (callback == null)
        {
            throw JalterenException.getCallbackRequiredException().as(ParkingManagerException.class);
        }

        this.logger.debug("Get parking lot information: {}.", options);
        return this.factory.createGetParkingLotsInformationRequest(
                        options.getIds(),
                        options.getArrivalDate(),
                        options.getUnits(),
                        options.getOutputFieldsAsString(),
                        options.getSortByAsString(),
                        new Response.Listener<ParkingLotCollection>() {
                            @Override
                            public final void onResponse(ParkingLotCollection response) {
                                logger.trace("Response: {}.", response);
                                callback.onResult(response.getParkingLots());
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public final void onErrorResponse(VolleyError error) {
                                callback.onError(new com.jalteren.sdk.Error(error));
                            }
                        }).execute();
    }

    /**
     * Options shared by all parking requests.
     */
    abstract static class ParkingOptions {
        private final static String PARKING_OUTPUT_FIELD_VALUE_BASIC = "basic";
        private final static String PARKING_OUTPUT_FIELD_VALUE_PRICING = "pricing";
        private final static String PARKING_OUTPUT_FIELD_VALUE_GEOMETRY = "geometry";
        private final static String PARKING_OUTPUT_FIELD_VALUE_DYNAMIC = "dynamic";
        private final static String PARKING_OUTPUT_FIELD_VALUE_STATIC = "static";
        private final static String PARKING_OUTPUT_FIELD_VALUE_ALL = "all";
        private final static String PARKING_SORT_BY_NONE_VALUE = "none";
        private final static String PARKING_SORT_BY_DISTANCE_VALUE = "distance";
        private Date arrivalDate = null;
        /**
         * Requests ask only for basic fields unless setOutputFields is called.
         */
        private int outputFields = PARKING_OUTPUT_FIELD_BASIC;
        private SortBy sortBy = SortBy.NONE;
        /**
         * Units default to the user's stored setting at construction time, so later changes to
         * that setting do not affect an already built options object.
         */
        private UNIT units = UserPreferences.getSettingUnits();

        public ParkingOptions() {
        }

        public ParkingOptions setArrivalDate(Date value) {
            // Null is rejected with the same code as a past date, so callers cannot clear a
            // previously set arrival date; the default stays null until a valid date is set.
            if (value == null) {
                throw new ParkingManagerException(ParkingManagerException.INVALID_ARRIVAL_DATE);
            }

            Date currentTime = new Date();
            // The arrival date must not lie before the moment of the call; a value equal to the
            // current millisecond is accepted because after() is strict.
            if( currentTime.after(value) ) {
                throw new ParkingManagerException(ParkingManagerException.INVALID_ARRIVAL_DATE);
            }
            this.arrivalDate = value;
            return this;
        }

        final Date getArrivalDate() {
            return arrivalDate;
        }

        public ParkingOptions setOutputFields(int value)
        {
            // The accepted range is 0 to 255, matching PARKING_OUTPUT_FIELD_ALL; anything outside
            // it is rejected before being stored.
            if (value < 0 || value > 255)
            {
                throw new ParkingManagerException(ParkingManagerException.INVALID_OUTPUT_FIELDS);
            }

            this.outputFields = value;
            return this;
        }

        final int getOutputFields()
        {
            return this.outputFields;
        }

        public ParkingOptions setSortBy(SortBy value)
        {
            // Unlike the other setters this accepts null; getSortByAsString then maps null to
            // "none".
            this.sortBy = value;
            return this;
        }

        final SortBy getSortBy()
        {
            return this.sortBy;
        }

        public ParkingOptions setUnits(UNIT value)
        {
            if (value == null)
            {
                throw JalterenException.getParameterNullException("units").as(ParkingManagerException.class);
            }

            this.units = value;
            return this;
        }

        final UNIT getUnits()
        {
            return this.units;
        }

        final String getOutputFieldsAsString()
        {
            String result;
            List<String> list = new LinkedList<>();

            // A mask with all eight low bits set short-circuits to "all" instead of listing names,
            // so 31 (every named flag) yields "basic,pricing,geometry,dynamic,static" while 255
            // yields "all".
            if ((outputFields & PARKING_OUTPUT_FIELD_ALL) == PARKING_OUTPUT_FIELD_ALL) {
                result = PARKING_OUTPUT_FIELD_VALUE_ALL;
            } else {
                // Each flag is tested independently, so 5 (basic plus geometry) yields
                // "basic,geometry"; bits 32 to 128 have no name and are dropped without error.
                if ((outputFields & PARKING_OUTPUT_FIELD_BASIC) == PARKING_OUTPUT_FIELD_BASIC) {
                    list.add(PARKING_OUTPUT_FIELD_VALUE_BASIC);
                }
                if ((outputFields & PARKING_OUTPUT_FIELD_PRICING) == PARKING_OUTPUT_FIELD_PRICING) {
                    list.add(PARKING_OUTPUT_FIELD_VALUE_PRICING);
                }
                if ((outputFields & PARKING_OUTPUT_FIELD_GEOMETRY) == PARKING_OUTPUT_FIELD_GEOMETRY) {
                    list.add(PARKING_OUTPUT_FIELD_VALUE_GEOMETRY);
                }
                if ((outputFields & PARKING_OUTPUT_FIELD_DYNAMIC) == PARKING_OUTPUT_FIELD_DYNAMIC) {
                    list.add(PARKING_OUTPUT_FIELD_VALUE_DYNAMIC);
                }
                if ((outputFields & PARKING_OUTPUT_FIELD_STATIC) == PARKING_OUTPUT_FIELD_STATIC) {
                    list.add(PARKING_OUTPUT_FIELD_VALUE_STATIC);
                }

                // A mask of 0 passes setOutputFields and leaves the list empty, so the joined
                // result is an empty string.
                result = TextUtils.join(",", list);
            }


            return result;
        }

        final String getSortByAsString()
        {
            String result;

            // Only DISTANCE maps to "distance"; NONE and null both fall through to "none".
            if (this.sortBy == SortBy.DISTANCE) {
                result = PARKING_SORT_BY_DISTANCE_VALUE;
            } else {
                result = PARKING_SORT_BY_NONE_VALUE;
            }

            return result;
        }
    }

    public static final class ParkingManagerException extends JalterenException
    {
        public static final int INVALID_CENTER = 5001;
        public static final int INVALID_RADIUS = 5002;
        public static final int INVALID_IDS_LIST = 5003;
        public static final int INVALID_OUTPUT_FIELDS = 5004;
        /**
         * INVALID_ARRIVAL_DATE shares its value with BASE_ERROR_CODE, and the other codes count up
         * from it.
         */
        public static final int INVALID_ARRIVAL_DATE = 5000;
        public static final int INVALID_CORNER1 = 5005;
        public static final int INVALID_CORNER2 = 5006;
        private static final int BASE_ERROR_CODE = 5000;
        private static final long serialVersionUID = 1L;

        ParkingManagerException(int errorCode)
        {
            super(errorCode);
        }

        ParkingManagerException(String message, int errorCode)
        {
            super(message, errorCode);
        }

        /**
         * Messages are registered in the shared errorMap when this class is first loaded;
         * INVALID_OUTPUT_FIELDS is mapped here but INVALID_CORNER1 and INVALID_CORNER2 have no
         * entry.
         */
        static
        {
            errorMap.put(INVALID_CENTER, "Center parameter is invalid.");
            errorMap.put(INVALID_RADIUS, "Radius parameter is invalid.");
            errorMap.put(INVALID_IDS_LIST, "List of ids is invalid.");
            errorMap.put(INVALID_ARRIVAL_DATE, "Arrival date is invalid.");
            errorMap.put(INVALID_OUTPUT_FIELDS, "Output fields parameter is invalid.");
        }
    }

    /**
     * Available actions, which support refresh data from server by specifying interval between requests.
     */
    public enum ACTIONS
    {
        /**
         * Get parking facilities within a radius.
         * {@link ParkingManager#getParkingLotsInRadius(ParkingRadiusOptions, IParkingResponseListener)}
         */
        GET_PARKINGLOTS,
        /**
         * Get detailed parking information for one or more parking facilities by specifying their IDs.
         * {@link ParkingManager#getParkingLotInformation(ParkingInfoOptions, IParkingResponseListener)}
         */
        GET_PARKINGLOT_INFORMATION
    }

    /**
     * Class which encapsulates options for getting of parking facilities in a radius.
     *
     */
    public final static class ParkingRadiusOptions extends ParkingOptions {
        private GeoPoint center;
        private int radius;

        /**
         * Both values go through the validating setters, so a badly built instance throws from the
         * constructor and never exists.
         */
        public ParkingRadiusOptions(GeoPoint center, int radius) {
            setCenter(center);
            setRadius(radius);
        }

        /**
         * Each subclass overrides the shared setters only to narrow the return type, so chained
         * calls keep the concrete options type.
         */
        @Override
        public final ParkingRadiusOptions setArrivalDate(Date value) {
            super.setArrivalDate(value);
            return this;
        }

        @Override
        public final ParkingRadiusOptions setOutputFields(int value) {
            super.setOutputFields(value);
            return this;
        }

        @Override
        public final ParkingRadiusOptions setSortBy(SortBy value) {
            super.setSortBy(value);
            return this;
        }

        @Override
        public final ParkingRadiusOptions setUnits(UNIT units) {
            super.setUnits(units);
            return this;
        }

        final GeoPoint getCenter() {
            return this.center;
        }

        public final ParkingRadiusOptions setCenter(GeoPoint value) {
            // Validity of the point is left to GeoPoint.isValid, which also decides how null is
            // treated.
            if (!GeoPoint.isValid(value)) {
                throw new ParkingManagerException(ParkingManagerException.INVALID_CENTER);
            }

            this.center = value;
            return this;
        }

        final int getRadius() {
            return this.radius;
        }

        public final ParkingRadiusOptions setRadius(int value) {
            // Zero and negative radii are rejected; the unit of the radius is not checked here.
            if (value <= 0) {
                throw new ParkingManagerException(ParkingManagerException.INVALID_RADIUS);
            }

            this.radius = value;
            return this;
        }

        @Override
        public final String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append(this.getClass().getSimpleName()).append(" = {").append("arrivalDate")
              .append(": \"").append(this.getArrivalDate()).append("\", ")
              .append("outputFields").append(": \"")
              .append(this.getOutputFields()).append("\", ")
              .append("sortBy").append(": \"")
              .append(this.getSortBy()).append("\", ")
              .append("units").append(": \"").append(this.getUnits())
              .append("\", ").append("center").append(": \"").append(this.getCenter())
              .append("\", ").append("radius").append(": \"").append(this.getRadius()).append("\"}");
            return sb.toString();
        }
    }

    /**
     * Class which encapsulates options for getting of parking facilities within a bounding rectangle.
     */
    public static final class ParkingBoxOptions extends ParkingOptions
    {
        private GeoPoint corner1;
        private GeoPoint corner2;

        /**
         * Each corner is validated separately with its own error code; nothing here checks how the
         * two corners relate to each other.
         */
        public ParkingBoxOptions(GeoPoint corner1, GeoPoint corner2)
        {
            setCorner1(corner1);
            setCorner2(corner2);
        }

        @Override
        public final ParkingBoxOptions setArrivalDate(Date value)
        {
            super.setArrivalDate(value);
            return this;
        }

        @Override
        public final ParkingBoxOptions setOutputFields(int value)
        {
            super.setOutputFields(value);
            return this;
        }

        @Override
        public final ParkingBoxOptions setSortBy(SortBy value)
        {
            super.setSortBy(value);
            return this;
        }

        @Override
        public final ParkingBoxOptions setUnits(UNIT units)
        {
            super.setUnits(units);
            return this;
        }

        final GeoPoint getCorner1()
        {
            return this.corner1;
        }

        public final ParkingBoxOptions setCorner1(GeoPoint value)
        {
            if (!GeoPoint.isValid(value))
            {
                throw new ParkingManagerException(ParkingManagerException.INVALID_CORNER1);
            }

            this.corner1 = value;
            return this;
        }

        final GeoPoint getCorner2()
        {
            return this.corner2;
        }

        public ParkingBoxOptions setCorner2(GeoPoint value)
        {
            if (!GeoPoint.isValid(value))
            {
                throw new ParkingManagerException(ParkingManagerException.INVALID_CORNER2);
            }

            this.corner2 = value;
            return this;
        }

        @Override
        public final String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append(this.getClass().getSimpleName())
            .append(" = {")
            .append("arrivalDate")
            .append(": \"").append(this.getArrivalDate()).append("\", ")
            .append("outputFields")
            .append(": \"").append(this.getOutputFields()).append("\", ")
            .append("sortBy")
            .append(": \"").append(this.getSortBy()).append("\", ")
            .append("units")
            .append(": \"").append(this.getUnits()).append("\", ")
            .append("corner1")
            .append(": \"").append(this.getCorner1()).append("\", ")
            .append("corner2")
            .append(": \"").append(this.getCorner2())
            .append("\"}");
            return sb.toString();
        }
    }

    /**
     * Class which encapsulates options for getting information about one or more parking facilities.
     */
    public static final class ParkingInfoOptions extends ParkingOptions
    {
        private List<Integer> ids;

        public ParkingInfoOptions(List<Integer> ids) {
            setIds(ids);
        }

        @Override
        public final ParkingInfoOptions setArrivalDate(Date value)
        {
            super.setArrivalDate(value);
            return this;
        }

        @Override
        public final ParkingInfoOptions setOutputFields(int value)
        {
            super.setOutputFields(value);
            return this;
        }

        @Override
        public final ParkingInfoOptions setSortBy(SortBy value)
        {
            super.setSortBy(value);
            return this;
        }

        @Override
        public final ParkingInfoOptions setUnits(UNIT units)
        {
            super.setUnits(units);
            return this;
        }

        final List<Integer> getIds()
        {
            return this.ids;
        }

        public ParkingInfoOptions setIds(List<Integer> value) {
            // Null and empty lists are rejected, and every id must be positive; the list itself is
            // stored as given, not copied.
            if (value == null || value.isEmpty()) {
                throw new ParkingManagerException(ParkingManagerException.INVALID_IDS_LIST);
            } else {
                // Unboxing each element to int means a null entry in the list throws a
                // NullPointerException rather than INVALID_IDS_LIST.
                for (int id: value) {
                    if (id <= 0) {
                        throw new ParkingManagerException(ParkingManagerException.INVALID_IDS_LIST);
                    }
                }
            }

            this.ids = value;
            return this;
        }

        @Override
        public final String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append(this.getClass().getSimpleName())
            .append(" = {")
            .append("arrivalDate")
            .append(": \"")
            .append(this.getArrivalDate()).append("\", ")
            .append("outputFields")
            .append(": \"")
            .append(this.getOutputFields())
            .append("\", ")
            .append("sortBy")
            .append(": \"")
            .append(this.getSortBy())
            .append("\", ")
            .append("units")
            .append(": \"")
            .append(this.getUnits())
            .append("\", ")
            .append("ids")
            .append(": \"")
            .append(Arrays.toString(this.getIds().toArray(new Integer[0])))
            .append("\"}");
            return sb.toString();
        }
    }

    /**
     * Instances of classes which implements {@link ParkingManager.IParkingResponseListener} interface
     * will be provided as a callbacks arguments for methods, which communicates with remote server.
     * @see com.jalteren.sdk.ParkingManager#getParkingLotInformation(ParkingManager.ParkingInfoOptions, ParkingManager.IParkingResponseListener)
     * @see com.jalteren.sdk.ParkingManager#getParkingLotsInBox(ParkingManager.ParkingBoxOptions, ParkingManager.IParkingResponseListener)
     * @see com.jalteren.sdk.ParkingManager#getParkingLotsInRadius(ParkingManager.ParkingRadiusOptions, ParkingManager.IParkingResponseListener)
     */
    public interface IParkingResponseListener extends IDataResponseListener<List<ParkingLot>> {
    }
}
