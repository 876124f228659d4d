/*
 * Builds gas station lookups and sends them through a RequestFactory. A lookup can cover a circle
 * around a point, a box between two corners, or a single station by ID. Option objects hold the
 * validated inputs plus two bit masks, which are turned into comma-separated request strings. Each
 * public query checks its options and callback, applies the inherited area limit to area queries,
 * logs, wraps the caller's listener in Volley listeners and returns the ICancellable from
 * execute(). Refresh intervals come from the gas station section of SDKConfigManager, and the
 * allowed area depends only on the unit asked for.
 */
package com.jalteren.sdk;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.model.GasStation;
import com.jalteren.sdk.model.GasStationCollection;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.SDKConfig;
import com.jalteren.sdk.model.SingleGasStationResult;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.UserPreferences;
import com.jalteren.sdk.utils.UserPreferences.UNIT;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ties gas station queries to the area-limited base class and to the refresh-interval contract
 * keyed by ACTIONS; the two collaborators are fixed at construction and shared by every query made
 * through this instance.
 */
@SuppressWarnings("unused")
public class GasStationManager extends AreaLimitedAction implements IRefreshableActions<GasStationManager.ACTIONS> {

    /**
     * Area cap used when the caller works in miles; the same limit as the metric constant below.
     */
    static final double GAS_STATION_ALLOWED_AREA_SQUARE_MILES = 25.0;
    /**
     * The same 25 square miles expressed in square meters: 25 × 2,589,988.110336 m² per square
     * mile = 64,749,702.7584 m².
     */
    static final double GAS_STATION_ALLOWED_AREA_SQUARE_METERS = 6.47497027584E07;

    private final Logger logger = LoggerFactory.getLogger(GasStationManager.class);

    /**
     * Builds and executes every network request; injected so the default constructor can supply a
     * fresh instance.
     */
    final private RequestFactory factory;
    /**
     * Source of the gas station refresh settings, read again on every getRefreshInterval call.
     */
    final private SDKConfigManager configManager;

    /**
     * Package-private so that dependencies can be supplied directly; the no-argument constructor
     * further down delegates here.
     */
    GasStationManager(RequestFactory factory, SDKConfigManager configManager) {
        this.factory = factory;
        this.configManager = configManager;
    }

    @Override
    public final int getRefreshInterval(ACTIONS action) {
        if (action == null) {
            throw JalterenException.getParameterNullException("action").as(GasStationManagerException.class);
        }

        int interval;
        // Fetched on each call rather than cached, so a config change shows up on the next call.
        SDKConfig.GasStationsConfig config = configManager.getGasStationsConfig();
        switch (action) {
            case GET_GASSTATIONS:
                interval = config.getRefreshList();
                break;
            default:
                interval = config.getRefreshData();
        }

        return interval;
    }

    @Override
    public final double getAllowedArea(UNIT units) {
        if (units == null) {
            throw JalterenException.getParameterNullException("units").as(GasStationManagerException.class);
        }

        double result;
        if (units == UNIT.MILES) {
            result = GAS_STATION_ALLOWED_AREA_SQUARE_MILES;
        } else {
            result = GAS_STATION_ALLOWED_AREA_SQUARE_METERS;
        }

        return result;
    }

    /**
     * Possible actions in the area
     */
    public enum ACTIONS {
        /**
         * Selects the list refresh interval in getRefreshInterval.
         */
        GET_GASSTATIONS,
        /**
         * Falls to the default branch of getRefreshInterval, which uses the data refresh value.
         */
        GET_GASSTATION_INFORMATION
    }

    /**
     * Callback type for radius and box queries, receiving a GasStationCollection on success.
     */
    public interface IGasStationResponseListener extends IDataResponseListener<GasStationCollection> {
    }

    /**
     * Callback type for the single-station query, receiving a SingleGasStationResult.
     */
    public interface ISingleGasStationResponseListener extends IDataResponseListener<SingleGasStationResult> {
    }


    /**
     * Shared state of every option type: two int masks, with helpers that turn each mask into the
     * string sent with the request.
     */
    private abstract static class GasStationsOptions {
        // Bit flags for product types
        public static final int PRODUCT_TYPE_BIODIESEL = 1;
        /**
         * Each product flag is a distinct power of two, so flags are combined with OR, for example
         * DIESEL | LPG = 2 | 16 = 18.
         */
        public static final int PRODUCT_TYPE_DIESEL = 2;
        public static final int PRODUCT_TYPE_DIESEL_PLUS = 4;
        public static final int PRODUCT_TYPE_DIESEL_TRUCK = 8;
        public static final int PRODUCT_TYPE_LPG = 16;
        public static final int PRODUCT_TYPE_METHANE = 32;
        public static final int PRODUCT_TYPE_GASOLINE_REGULAR = 64;
        public static final int PRODUCT_TYPE_GASOLINE_MIDGRADE = 128;
        public static final int PRODUCT_TYPE_GASOLINE_PREMIUM = 256;
        public static final int PRODUCT_TYPE_GASOLINE_E85 = 512;
        public static final int PRODUCT_TYPE_GASOLINE_NORMAL = 1024;
        public static final int PRODUCT_TYPE_GASOLINE_SP92 = 2048;
        public static final int PRODUCT_TYPE_GASOLINE_SP95 = 4096;
        public static final int PRODUCT_TYPE_GASOLINE_SP95_E10 = 8192;
        public static final int PRODUCT_TYPE_GASOLINE_SP98 = 16384;
        /**
         * 0xFFFF sets all 16 low bits: the 15 named flags (1 to 16384) plus bit 32768, which has
         * no name.
         */
        public static final int PRODUCT_TYPE_ALL = 0xFFFF;

        // Bit flags for output fields
        public static final int OUTPUT_FIELDS_BRAND = 1;
        /**
         * Output flags combine the same way; BRAND | PRODUCTS = 1 | 8 = 9.
         */
        public static final int OUTPUT_FIELDS_LOCATION = 2;
        public static final int OUTPUT_FIELDS_ADDRESS = 4;
        public static final int OUTPUT_FIELDS_PRODUCTS = 8;
        public static final int OUTPUT_FIELDS_CURRENCY_CODE = 16;
        /**
         * 0xFF sets 8 bits, of which only the five named flags (1 to 16) are turned into field
         * names.
         */
        public static final int OUTPUT_FIELDS_ALL = 0xFF;

        // Request names for output fields
        private static final String OUTPUT_FIELD_STRING_BRAND = "Brand";
        /**
         * The location flag is sent under this name, not under the constant's own suffix.
         */
        private static final String OUTPUT_FIELD_STRING_LOCATION = "LatLong";
        private static final String OUTPUT_FIELD_STRING_ADDRESS = "Address";
        private static final String OUTPUT_FIELD_STRING_PRODUCTS = "Products";
        private static final String OUTPUT_FIELD_STRING_CURRENCY_CODE = "CurrencyCode";
        private static final String OUTPUT_FIELD_STRING_ALL = "All";

        // Request names for product types
        private static final String PRODUCT_TYPE_STRING_BIODIESEL = "biodiesel";
        private static final String PRODUCT_TYPE_STRING_DIESEL = "Diesel";
        private static final String PRODUCT_TYPE_STRING_DIESEL_PLUS = "Dieselplus";
        private static final String PRODUCT_TYPE_STRING_DIESEL_TRUCK = "truckdiesel";
        private static final String PRODUCT_TYPE_STRING_LPG = "LPG";
        private static final String PRODUCT_TYPE_STRING_METHANE = "methane";
        private static final String PRODUCT_TYPE_STRING_GASOLINE_REGULAR = "Regular";
        private static final String PRODUCT_TYPE_STRING_GASOLINE_MIDGRADE = "MidGrade";
        private static final String PRODUCT_TYPE_STRING_GASOLINE_PREMIUM = "Premium";
        private static final String PRODUCT_TYPE_STRING_GASOLINE_E85 = "E85";
        private static final String PRODUCT_TYPE_STRING_GASOLINE_NORMAL = "normal";
        private static final String PRODUCT_TYPE_STRING_GASOLINE_SP92 = "SP92";
        private static final String PRODUCT_TYPE_STRING_GASOLINE_SP95 = "SP95";
        private static final String PRODUCT_TYPE_STRING_GASOLINE_SP95_E10 = "SP95-E10";
        private static final String PRODUCT_TYPE_STRING_GASOLINE_SP98 = "SP98";

        /**
         * Product filter mask; 0 and a value with all 16 low bits set both mean no filter.
         */
        private int productTypes;
        /**
         * Output field mask; 0 and a value with all 8 low bits set both mean every field.
         */
        private int outputFields;

        public GasStationsOptions() {
            // The defaults select every field and every product, so the request gets "All" for
            // fields and null for products.
            this(OUTPUT_FIELDS_ALL, PRODUCT_TYPE_ALL);
        }

        public GasStationsOptions(int outputFields, int productTypes) {
            // Goes through the setters; subclass overrides run here, and they only call super and
            // return this.
            setOutputFields(outputFields);
            setProductTypes(productTypes);
        }

        /**
         * Any int is stored as given; unknown bits are simply ignored when the string is built.
         */
        public GasStationsOptions setOutputFields(int val) {
            outputFields = val;
            return this;
        }

        final int getOutputFields() {
            return outputFields;
        }

        /**
         * No range check here either; only the low 16 bits matter for the request string.
         */
        public GasStationsOptions setProductTypes(int val) {
            productTypes = val;
            return this;
        }

        final int getProductTypes() {
            return productTypes;
        }

        /**
         * A value of 0 or one with every low-8 bit set gives "All"; otherwise the five named flags
         * are listed in a fixed order, for example 2 | 8 = 10 gives "LatLong,Products" whatever
         * order the caller ORed them in.
         */
        final String getOutputFieldsString() {
            String fields;
            // Masking first means 0x1FF also counts as all; a mask holding only unnamed bits such
            // as 32 passes this test and yields a string with no names.
            if ((outputFields & 0xFF) == OUTPUT_FIELDS_ALL || outputFields == 0) {
                fields = OUTPUT_FIELD_STRING_ALL;
            } else {
                List<String> list = new ArrayList<String>();
                if ((outputFields & OUTPUT_FIELDS_BRAND) == OUTPUT_FIELDS_BRAND) {
                    list.add(OUTPUT_FIELD_STRING_BRAND);
                }
                if ((outputFields & OUTPUT_FIELDS_LOCATION) == OUTPUT_FIELDS_LOCATION) {
                    list.add(OUTPUT_FIELD_STRING_LOCATION);
                }
                if ((outputFields & OUTPUT_FIELDS_ADDRESS) == OUTPUT_FIELDS_ADDRESS) {
                    list.add(OUTPUT_FIELD_STRING_ADDRESS);
                }
                if ((outputFields & OUTPUT_FIELDS_PRODUCTS) == OUTPUT_FIELDS_PRODUCTS) {
                    list.add(OUTPUT_FIELD_STRING_PRODUCTS);
                }
                if ((outputFields & OUTPUT_FIELDS_CURRENCY_CODE) == OUTPUT_FIELDS_CURRENCY_CODE) {
                    list.add(OUTPUT_FIELD_STRING_CURRENCY_CODE);
                }
                fields = TextUtils.join(",", list);
            }
            return fields;
        }

        /**
         * Unlike the field string, the "all" case returns null rather than a keyword, for example
         * 2 | 4096 = 4098 gives "Diesel,SP95", while 0 or 0xFFFF gives null.
         */
        final String getProductTypesString() {
            final String fields;

            if ((productTypes & 0xFFFF) == PRODUCT_TYPE_ALL || productTypes == 0) {
                // Callers pass this null through to the request factory unchanged.
                fields = null;
            } else {
                List<String> list = new ArrayList<String>();
                if ((productTypes & PRODUCT_TYPE_BIODIESEL) == PRODUCT_TYPE_BIODIESEL) {
                    list.add(PRODUCT_TYPE_STRING_BIODIESEL);
                }
                if ((productTypes & PRODUCT_TYPE_DIESEL) == PRODUCT_TYPE_DIESEL) {
                    list.add(PRODUCT_TYPE_STRING_DIESEL);
                }
                if ((productTypes & PRODUCT_TYPE_DIESEL_PLUS) == PRODUCT_TYPE_DIESEL_PLUS) {
                    list.add(PRODUCT_TYPE_STRING_DIESEL_PLUS);
                }
                if ((productTypes & PRODUCT_TYPE_DIESEL_TRUCK) == PRODUCT_TYPE_DIESEL_TRUCK) {
                    list.add(PRODUCT_TYPE_STRING_DIESEL_TRUCK);
                }
                if ((productTypes & PRODUCT_TYPE_LPG) == PRODUCT_TYPE_LPG) {
                    list.add(PRODUCT_TYPE_STRING_LPG);
                }
                if ((productTypes & PRODUCT_TYPE_METHANE) == PRODUCT_TYPE_METHANE) {
                    list.add(PRODUCT_TYPE_STRING_METHANE);
                }
                if ((productTypes & PRODUCT_TYPE_GASOLINE_REGULAR) == PRODUCT_TYPE_GASOLINE_REGULAR) {
                    list.add(PRODUCT_TYPE_STRING_GASOLINE_REGULAR);
                }
                if ((productTypes & PRODUCT_TYPE_GASOLINE_MIDGRADE) == PRODUCT_TYPE_GASOLINE_MIDGRADE) {
                    list.add(PRODUCT_TYPE_STRING_GASOLINE_MIDGRADE);
                }
                if ((productTypes & PRODUCT_TYPE_GASOLINE_PREMIUM) == PRODUCT_TYPE_GASOLINE_PREMIUM) {
                    list.add(PRODUCT_TYPE_STRING_GASOLINE_PREMIUM);
                }
                if ((productTypes & PRODUCT_TYPE_GASOLINE_E85) == PRODUCT_TYPE_GASOLINE_E85) {
                    list.add(PRODUCT_TYPE_STRING_GASOLINE_E85);
                }
                if ((productTypes & PRODUCT_TYPE_GASOLINE_NORMAL) == PRODUCT_TYPE_GASOLINE_NORMAL) {
                    list.add(PRODUCT_TYPE_STRING_GASOLINE_NORMAL);
                }
                if ((productTypes & PRODUCT_TYPE_GASOLINE_SP92) == PRODUCT_TYPE_GASOLINE_SP92) {
                    list.add(PRODUCT_TYPE_STRING_GASOLINE_SP92);
                }
                if ((productTypes & PRODUCT_TYPE_GASOLINE_SP95) == PRODUCT_TYPE_GASOLINE_SP95) {
                    list.add(PRODUCT_TYPE_STRING_GASOLINE_SP95);
                }
                if ((productTypes & PRODUCT_TYPE_GASOLINE_SP95_E10) == PRODUCT_TYPE_GASOLINE_SP95_E10) {
                    list.add(PRODUCT_TYPE_STRING_GASOLINE_SP95_E10);
                }
                if ((productTypes & PRODUCT_TYPE_GASOLINE_SP98) == PRODUCT_TYPE_GASOLINE_SP98) {
                    list.add(PRODUCT_TYPE_STRING_GASOLINE_SP98);
                }

                // Names follow flag order from 1 upward; a mask with only bit 32768 set leaves the
                // list empty.
                fields = TextUtils.join(",", list);
            }

            return fields;
        }
    }

    /**
     * Exception for GasStation Manager.
     */
    public static final class GasStationManagerException extends JalterenException {
        /**
         * Error codes for this manager occupy 9000 to 9005; each thrown instance carries one of
         * them.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Base of the code range; each code below is this base plus a fixed offset.
         */
        private static final int BASE_ERROR_CODE = 9000;

        /**
         * Invalid GasStation ID
         */
        public static final int INVALID_GAS_STATION_ID = BASE_ERROR_CODE + 0;


        /**
         * The geographical area of query exceeds current limits.
         */
        public final static int QUERY_AREA_EXCEEDED = BASE_ERROR_CODE + 1;

        /**
         * Invalid corner1 parameter value
         */
        public final static int INVALID_CORNER1 = BASE_ERROR_CODE + 2;
        /**
         * Invalid corner2 parameter value
         */
        public final static int INVALID_CORNER2 = BASE_ERROR_CODE + 3;

        /**
         * Invalid radius parameter value
         */
        public final static int INVALID_RADIUS = BASE_ERROR_CODE + 4;

        /**
         * Invalid center parameter value
         */
        public final static int INVALID_CENTER = BASE_ERROR_CODE + 5;
        static {
            // Runs once when the class is initialized, filling the inherited message map so each
            // code has text before any instance is created.
            errorMap.put(INVALID_CORNER1, "Invalid corner1 parameter value.");
            errorMap.put(INVALID_CORNER2, "Invalid corner2 parameter value.");
            errorMap.put(INVALID_RADIUS, "Invalid radius parameter value.");
            errorMap.put(INVALID_GAS_STATION_ID, "Gas station ID is invalid.");
            errorMap.put(QUERY_AREA_EXCEEDED, "The geographical area of query exceeds current limits.");
            errorMap.put(INVALID_CENTER, "Invalid center parameter value.");
        }

        /**
         * Used for the codes registered in the static block above.
         */
        GasStationManagerException(final int code) {
            super(code);
        }

        /**
         * Lets a caller supply its own message with one of the codes.
         */
        GasStationManagerException(final String message, int code) {
            super(message, code);
        }
    }

    //region Options

    public static final class GasStationsBoxOptions extends GasStationsOptions {

        /**
         * Set only through setCorner1, so it holds a point that passed GeoPoint.isValid.
         */
        private GeoPoint corner1;
        /**
         * Same rule as corner1, checked by setCorner2 with its own error code.
         */
        private GeoPoint corner2;

        /**
         * Uses every field and every product by default.
         */
        public GasStationsBoxOptions(GeoPoint corner1, GeoPoint corner2) {

            this(corner1, corner2, OUTPUT_FIELDS_ALL, PRODUCT_TYPE_ALL);
        }

        /**
         * Masks are set first, then both corners; an invalid corner makes the constructor throw
         * INVALID_CORNER1 or INVALID_CORNER2.
         */
        public GasStationsBoxOptions(GeoPoint corner1, GeoPoint corner2, int outputFields, int productTypes) {
            super(outputFields, productTypes);
            setCorner1(corner1);
            setCorner2(corner2);
        }

        @Override
        public final GasStationsBoxOptions setOutputFields(int value) {
            super.setOutputFields(value);
            return this;
        }

        @Override
        public final GasStationsBoxOptions setProductTypes(int value) {
            super.setProductTypes(value);
            return this;
        }

        /**
         * A failed check throws and leaves any earlier corner value in place.
         */
        public final GasStationsBoxOptions setCorner1(GeoPoint value) {

            if (GeoPoint.isValid(value)) {
                corner1 = value;
            } else {
                // Throw invalid corner exception
                throw new GasStationManagerException(GasStationManagerException.INVALID_CORNER1);
            }

            return this;
        }

        final GeoPoint getCorner1() {
            return corner1;
        }

        /**
         * Same rule as setCorner1 but reports INVALID_CORNER2.
         */
        public final GasStationsBoxOptions setCorner2(GeoPoint value) {
            if (GeoPoint.isValid(value)) {
                corner2 = value;
            } else {
                // Throw invalid corner exception
                throw new GasStationManagerException(GasStationManagerException.INVALID_CORNER2);
            }

            return this;
        }

        final GeoPoint getCorner2() {
            return corner2;
        }

        @Override
        public final String toString() {
            String format = " = {outputFields: \"%s\", outputFieldsString: \"%s\", productTypes: \"%s\", productTypesString: \"%s\", corner1: \"%s\", corner2: \"%s\"}";

            return this.getClass().getSimpleName() + String.format(format,
                    getOutputFields(),
                    getOutputFieldsString(),
                    getProductTypes(),
                    getProductTypesString(),
                    getCorner1().toString(),
                    getCorner2().toString());
        }
    }

    /**
     * Circle query options: a validated center, a positive radius and the unit that radius is
     * measured in.
     */
    public static final class GasStationsRadiusOptions extends GasStationsOptions {

        private GeoPoint center;
        private double radius;
        private UNIT units;

        public GasStationsRadiusOptions(GeoPoint center, double radius) {
            // The unit comes from the user setting read at construction time; a later change to
            // that setting does not affect this object.
            this(center, radius, UserPreferences.getSettingUnits());
        }

        /**
         * Calls the implicit super constructor, so both masks start at their "all" defaults.
         */
        public GasStationsRadiusOptions(GeoPoint center, double radius, UNIT units) {
            setCenter(center);
            setRadius(radius);
            setUnits(units);
        }

        /**
         * Sets the masks first and then validates center, radius and unit in that order; the first
         * failure throws.
         */
        public GasStationsRadiusOptions(GeoPoint center, double radius, UNIT units, int outputFields, int productTypes) {
            super(outputFields, productTypes);
            setCenter(center);
            setRadius(radius);
            setUnits(units);
        }

        @Override
        public final GasStationsRadiusOptions setOutputFields(int value) {
            super.setOutputFields(value);
            return this;
        }

        @Override
        public final GasStationsRadiusOptions setProductTypes(int value) {
            super.setProductTypes(value);
            return this;
        }

        /**
         * Invalid centers throw INVALID_CENTER and keep the previous value.
         */
        public final GasStationsRadiusOptions setCenter(GeoPoint value) {
            if (GeoPoint.isValid(value)) {
                center = value;
            } else {
                // Throw invalid center exception
                throw new GasStationManagerException(GasStationManagerException.INVALID_CENTER);
            }

            return this;
        }

        final GeoPoint getCenter() {
            return center;
        }

        /**
         * Only values strictly above zero are stored; 0, negatives and NaN (which fails the >
         * test) throw INVALID_RADIUS.
         */
        public final GasStationsRadiusOptions setRadius(double value) {
            if (value > 0.0) {
                radius = value;
            } else {
                // Throw invalid radius exception
                throw new GasStationManagerException(GasStationManagerException.INVALID_RADIUS);
            }

            return this;
        }

        final double getRadius() {
            return radius;
        }

        /**
         * A null unit throws the shared parameter-null exception converted to this manager's
         * exception type.
         */
        public final GasStationsRadiusOptions setUnits(UNIT units) {
            if (units == null) {
                throw JalterenException.getParameterNullException("units").as(GasStationManagerException.class);
            }

            this.units = units;
            return this;
        }

        final UNIT getUnits() {
            return units;
        }

        @Override
        public final String toString() {
            String format = " = {outputFields: \"%s\", outputFieldsString: \"%s\", productTypes: \"%s\", productTypesString: \"%s\", center: \"%s\", radius: \"%s\", units: \"%s\"}";

            return this.getClass().getSimpleName() + String.format(format,
                    getOutputFields(),
                    getOutputFieldsString(),
                    getProductTypes(),
                    getProductTypesString(),
                    getCenter(),
                    getRadius(),
                    getUnits());
        }
    }

    //endregion

    //region Options

    public static final class SingleGasStationOptions extends GasStationsOptions {
        /**
         * Only the station's ID is kept; the GasStation object itself is not held.
         */
        private String id;

        public SingleGasStationOptions(final GasStation station) {
            // Uses every field and every product by default.
            this(station, OUTPUT_FIELDS_ALL, PRODUCT_TYPE_ALL);
        }

        public SingleGasStationOptions(final GasStation station, int outputFields, int productTypes) {
            // Sets the masks before checking the station, so an invalid station throws after the
            // masks are set.
            super(outputFields, productTypes);
            setGasStation(station);
        }

        @Override
        public SingleGasStationOptions setOutputFields(int value) {
            super.setOutputFields(value);
            return this;
        }

        @Override
        public SingleGasStationOptions setProductTypes(int value) {
            super.setProductTypes(value);
            return this;
        }

        /**
         * A null station or a null or zero-length ID throws INVALID_GAS_STATION_ID; otherwise the
         * ID is copied.
         */
        public final SingleGasStationOptions setGasStation(final GasStation station) {
            if (station == null || TextUtils.isEmpty(station.getID())) {
                throw new GasStationManagerException(GasStationManagerException.INVALID_GAS_STATION_ID);
            } else {
                this.id = station.getID();
            }

            return this;
        }

        final String getId() {
            return id;
        }

        @Override
        public final String toString() {
            String format = " = {outputFields: \"%s\", outputFieldsString: \"%s\", productTypes: \"%s\", productTypesString: \"%s\", id: \"%s\"}";

            return this.getClass().getSimpleName() + String.format(format,
                    getOutputFields(),
                    getOutputFieldsString(),
                    getProductTypes(),
                    getProductTypesString(),
                    getId());
        }
    }


    //endregion


    //region Constructor

    GasStationManager() {
        // Default wiring: a new RequestFactory and the shared SDKConfigManager instance.
        this(new RequestFactory(), SDKConfigManager.getInstance());
    }

    //endregion

    /**
     * Get gas station list in radius
     *
     * @param options  Options
     * @param callback The callback will receive IGasStationResponseListener.onResult(GasStationCollection)
     */
    public final ICancellable getGasStationsInRadius(final GasStationsRadiusOptions options, final IGasStationResponseListener callback) {

        // Checks run in a fixed order (options, callback, area), and each failure throws on the
        // calling thread before any request exists; results arrive only through the listeners.
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(GasStationManagerException.class);
        }

        if (callback == null) {
            throw JalterenException.getCallbackRequiredException().as(GasStationManagerException.class);
        }

        // Compute area
        if (!isQueryAreaWithinLimits(options.getRadius(), options.getUnits())) {
            // The area test uses the radius and the unit stored in the options, so the same radius
            // can pass in one unit and fail in another.
            throw new GasStationManagerException(GasStationManagerException.QUERY_AREA_EXCEEDED);
        }

        // SLF4J only builds the options string when debug logging is enabled.
        logger.debug("Get gas station in radius: {}.", options);

        // A null product string means no product filter; execute() starts the request and its
        // return value lets the caller cancel it.
        return factory.createGasStationsInRadiusRequest(
                options.getCenter(),
                options.getRadius(),
                options.getUnits(),
                options.getOutputFieldsString(),
                options.getProductTypesString(),
                new Response.Listener<GasStationCollection>() {
                    @Override
                    public final void onResponse(GasStationCollection response) {
                        logger.trace("Response: {}.", response);
                        if (callback != null) {
                            // Passes the parsed collection through unchanged.
                            callback.onResult(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            // The VolleyError is wrapped in an Error before it reaches the
                            // caller's onError.
                            callback.onError(new Error(error));
                        }
                    }
                }).execute();
    }

    /**
     * Get gas station list in box
     *
     * @param callback The callback will receive IGasStationResponseListener.onResult(GasStationCollection)
     */
    public final ICancellable getGasStationsInBox(final GasStationsBoxOptions options, final IGasStationResponseListener callback) {
        // Same validation order as the radius query: options, callback, area, then request.
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(GasStationManagerException.class);
        }

        if (callback == null) {
            throw JalterenException.getCallbackRequiredException().as(GasStationManagerException.class);
        }

        // The area is derived from the two stored corners, not from a radius.
        if (!isQueryAreaWithinLimits(options.getCorner1(), options.getCorner2())) {
            throw new GasStationManagerException(GasStationManagerException.QUERY_AREA_EXCEEDED);
        }

        logger.debug("Get gas stations in box: {}", options);

        // Same request shape as the radius query, with the two corners in place of center, radius
        // and unit.
        return factory.createGasStationsInBoxRequest(
                options.getCorner1(),
                options.getCorner2(),
                options.getOutputFieldsString(),
                options.getProductTypesString(),
                new Response.Listener<GasStationCollection>() {
                    @Override
                    public void onResponse(GasStationCollection response) {
                        logger.trace("Response: {}.", response);
                        if (callback != null) {
                            callback.onResult(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            // Errors are wrapped the same way as in the radius query.
                            callback.onError(new Error(error));
                        }
                    }
                }).execute();
    }

    /**
     * Get Single GasStation
     *
     * @param callback The callback will receive ISingleGasStationResponseListener.onResult(SingleGasStationResult)
     */
    public final ICancellable getGasStationInformation(final SingleGasStationOptions options, final ISingleGasStationResponseListener callback) {

        // No area check follows, because this query addresses one station by its ID.
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(GasStationManagerException.class);
        }

        if (callback == null) {
            throw JalterenException.getCallbackRequiredException().as(GasStationManagerException.class);
        }

        logger.debug("Single gas station: {}.", options);

        // The ID was checked as non-empty when the options were built, so it is sent as stored.
        return factory.createSingleGasStationInformationRequest(
                options.getId(),
                options.getOutputFieldsString(),
                options.getProductTypesString(),
                new Response.Listener<SingleGasStationResult>() {
                    @Override
                    public final void onResponse(SingleGasStationResult response) {
                        logger.trace("Response: {}.", response);
                        if (callback != null) {
                            callback.onResult(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            // Errors reach the single-station callback wrapped the same way as in
                            // the list queries.
                            callback.onError(new Error(error));
                        }
                    }
                }).execute();
    }
}
