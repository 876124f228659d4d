/*
 * Runs asynchronous operations on a user's saved locations: fetch all, create, update, delete,
 * reorder, and read the last-update information. Each public method first checks its options and
 * listener and logs the call. It then asks RequestFactory for a request built from the option
 * getters, attaches a Volley success listener that unwraps the response model and an error
 * listener that wraps the VolleyError, executes the request and returns its ICancellable. The
 * nested option classes validate input in their constructors and setters and throw
 * LocationsManagerException with codes registered in that class's static block, so bad input fails
 * before any request is built. getRefreshInterval takes the interval for GET_SAVED_LOCATIONS from
 * SDKConfigManager's locations config.
 */
package com.jalteren.sdk;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.JSONEntityBase;
import com.jalteren.sdk.model.LastLocationsUpdate;
import com.jalteren.sdk.model.Location;
import com.jalteren.sdk.model.LocationsCollection;
import com.jalteren.sdk.model.SDKConfig;
import com.jalteren.sdk.model.SingleLocationCollection;
import com.jalteren.sdk.transport.RequestFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class performs tasks associated with user locations.
 *
 */
public final class LocationsManager implements IRefreshableActions<LocationsManager.ACTIONS> {
    /**
     * Fallback interval for any action the switch in getRefreshInterval does not handle.
     */
    private static final int GET_SAVED_PLACES_INTERVAL = 180;
    private final RequestFactory factory;
    private final SDKConfigManager configManager;
    private final Logger logger = LoggerFactory.getLogger(LocationsManager.class);

    /**
     * Package-private default wiring: a fresh RequestFactory plus the shared SDKConfigManager
     * instance.
     */
    LocationsManager() {
        this(new RequestFactory(), SDKConfigManager.getInstance());
    }

    /**
     * Lets package code supply its own factory and config manager; every request method builds its
     * requests through this factory.
     */
    LocationsManager(RequestFactory factory, SDKConfigManager configManager) {
        this.factory = factory;
        this.configManager = configManager;
    }

    @Override public final int getRefreshInterval(ACTIONS action) {
        // Checked before the switch because switching on a null enum would throw
        // NullPointerException instead of the SDK's own exception.
        if (action == null) {
            throw JalterenException.getParameterNullException("action").as(LocationsManagerException.class);
        }

        final SDKConfig.LocationsManagerConfig locationsManagerConfig = configManager.getLocationsManagerConfig();
        switch (action) {
        case GET_SAVED_LOCATIONS:
            // The narrowing cast keeps only the low 32 bits of the configured millisecond value,
            // so it is exact only up to Integer.MAX_VALUE ms (about 24.8 days).
            return (int) locationsManagerConfig.getUpdateIntervalMs();
        default:
            return GET_SAVED_PLACES_INTERVAL;
        }
    }

    /**
     * Asynchronously get the list of user saved locations
     *
     * @param listener
     *            callback listener implementing the ILocationsGetResponseListener interface
     * @return ICancellable - control interface used to cancel the operation in progress
     */
    public final ICancellable requestSavedLocations(final ILocationsGetResponseListener listener) {
        // The listener is checked before any request exists, so a missing callback throws
        // synchronously on the caller's thread rather than surfacing later.
        if (listener == null) {
            throw JalterenException.getCallbackRequiredException().as(LocationsManagerException.class);
        }

        logger.debug("Get saved locations.");
        // On success the LocationsCollection wrapper is unwrapped and only its list reaches the
        // caller; on failure the VolleyError becomes the cause of a new Error passed to onError.
        return factory.createGetLocationsRequest(new Response.Listener<LocationsCollection>() {
            @Override public final void onResponse(LocationsCollection response) {
                logger.trace("Response: {}.", response);
                listener.onResult(response.getLocations());
            }
        }, new Response.ErrorListener() {
            @Override public final void onErrorResponse(VolleyError error) {
                listener.onError(new Error(error));
            }
        }).execute();
    }

    /**
     * Asynchronously create a new saved location for user
     *
     * @param options
     *            the set of options used to create the new saved location
     * @param listener
     *            callback listener implementing the ILocationSaveResponseListener interface
     * @return ICancellable - control interface used to cancel the operation in progress
     */
    public final ICancellable createLocation(CreateLocationOptions options, final ILocationSaveResponseListener listener) {
        // Options are checked before the listener, so when both are null the options-required
        // exception is the one thrown.
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(LocationsManagerException.class);
        }

        if (listener == null) {
            throw JalterenException.getCallbackRequiredException().as(LocationsManagerException.class);
        }

        logger.debug("Create location: {}.", options);
        // Arguments are passed positionally in the order the factory expects; the enum type is
        // reduced to its int code, e.g. WORK becomes 2.
        return factory.createLocationCreateRequest(
                options.getName(),
                options.getPosition(),
                options.getAddress(),
                options.getCustomData(),
                options.getLocationType().getValue(),
                new Response.Listener<SingleLocationCollection>() {
                    @Override
                    public final void onResponse(SingleLocationCollection response) {
                        logger.trace("Response: {}.", response);
                        // The server answer wraps one location; only that Location is handed to
                        // the listener.
                        listener.onResult(response.getLocation());
                    }
                }, new Response.ErrorListener() {
                    @Override public final void onErrorResponse(VolleyError error) {
                        listener.onError(new Error(error));
                    }
                }).execute();
    }

    /**
     * Asynchronously update a saved location for user
     *
     * @param options
     *            the set of options used to update the saved location
     * @param listener
     *            callback listener implementing the ILocationSaveResponseListener interface
     * @return ICancellable - control interface used to cancel the operation in progress
     */
    public final ICancellable updateLocation(UpdateLocationOptions options, final ILocationSaveResponseListener listener) {
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(LocationsManagerException.class);
        }

        if (listener == null) {
            throw JalterenException.getCallbackRequiredException().as(LocationsManagerException.class);
        }

        logger.debug("Update location: {}.", options);
        // Only id, name, address and custom data are sent; fields never set on the options reach
        // the factory as null.
        return factory.createLocationUpdateRequest(
                options.getLocationId(),
                options.getName(),
                options.getAddress(),
                options.getCustomData(),
                new Response.Listener<SingleLocationCollection>() {
                    @Override
                    public void onResponse(SingleLocationCollection response) {
                        logger.trace("Response: {}.", response);
                        listener.onResult(response.getLocation());
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        listener.onError(new Error(error));
                    }
                }).execute();
    }

    /**
     * Asynchronously delete a saved location for user
     *
     * @param options
     *            the set of options used to delete the saved location
     * @param listener
     *            callback listener implementing the ILocationDeleteResponseListener interface
     * @return ICancellable - control interface used to cancel the operation in progress
     */
    public ICancellable deleteLocation(DeleteLocationOptions options, final ILocationDeleteResponseListener listener) {
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(LocationsManagerException.class);
        }

        if (listener == null) {
            throw JalterenException.getCallbackRequiredException().as(LocationsManagerException.class);
        }

        logger.debug("Delete location: {}.", options);
        return factory.createLocationDeleteRequest(
                options.getLocationId(),
                new Response.Listener<SingleLocationCollection>() {
                    @Override
                    public final void onResponse(SingleLocationCollection response) {
                        logger.trace("Response: {}.", response);
                        // The delete listener is typed on Long, so only the id of the returned
                        // location is reported, not the whole Location.
                        listener.onResult(response.getLocation().getLocationId());
                    }
                }, new Response.ErrorListener() {
                    @Override public final void onErrorResponse(VolleyError error) {
                        listener.onError(new Error(error));
                    }
                }).execute();
    }

    /**
     * Asynchronously gets the information about the last update of saved locations
     *
     * @param listener
     *            callback listener implementing the ILastLocationsUpdateResponseListener interface
     * @return ICancellable - control interface used to cancel the operation in progress
     */
    public final ICancellable getLastLocationsUpdate(final ILastLocationsUpdateResponseListener listener) {
        if (listener == null) {
            throw JalterenException.getCallbackRequiredException().as(LocationsManagerException.class);
        }

        logger.debug("Get last locations update information.");
        // Unlike the other calls, the response model is passed to the listener unchanged.
        return factory.createLocationLastUpdateTimeRequest(new Response.Listener<LastLocationsUpdate>() {
            @Override
            public final void onResponse(LastLocationsUpdate response) {
                logger.trace("Response: {}.", response);
                listener.onResult(response);
            }
        }, new Response.ErrorListener() {
            @Override public final void onErrorResponse(VolleyError error) {
                listener.onError(new Error(error));
            }
        }).execute();
    }

    /**
     * Asynchronously to update order of saved locations of the user
     *
     * @param options
     *            the set of options used to update the saved location order field
     * @param listener
     *            callback listener implementing the IUpdateLocationsOrderListener interface
     * @return ICancellable - control interface used to cancel the operation in progress
     */
    public final ICancellable updateOrder(UpdateLocationsOrderOptions options, final IUpdateLocationsOrderListener listener) {
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(LocationsManagerException.class);
        }

        if (listener == null) {
            throw JalterenException.getCallbackRequiredException().as(LocationsManagerException.class);
        }

        logger.debug("Update locations order: {}.", options);
        // The ids are sent in the order the caller supplied them, which is the order being
        // requested.
        return factory.createLocationUpdateOrderRequest(
                options.getIds(),
                new Response.Listener<JSONEntityBase>() {
                    @Override
                    public final void onResponse(JSONEntityBase response) {
                        logger.trace("Response: {}", response);
                        // A status id of 0 reports true; any other status still arrives through
                        // onResult as false, not through onError.
                        listener.onResult(response.getStatusId() == 0);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        listener.onError(new Error(error));
                    }
                }).execute();
    }

    /** The Interface ILocationsGetResponseListener. */
    public interface ILocationsGetResponseListener extends IDataResponseListener<List<Location>> {
    }

    /** Listener interface for the saved location response. */
    public interface ILocationSaveResponseListener extends IDataResponseListener<Location> {
    }

    /** Listener interface for the deleted location ID response. */
    public interface ILocationDeleteResponseListener extends IDataResponseListener<Long> {
    }

    /** Listener interface for The Interface LastLocationsUpdate response. */
    public interface ILastLocationsUpdateResponseListener extends IDataResponseListener<LastLocationsUpdate> {
    }

    /** Listener interface for the locations order update response. */
    public interface IUpdateLocationsOrderListener extends IDataResponseListener<Boolean> {
    }

    /**
     * Holds the name, address and custom data that create and update share; subclasses override
     * each setter to return their own type so fluent chains keep the subclass.
     */
    abstract static class ModifyLocationOptionsBase {
        private String name;
        private String address;
        private String customData;

        /**
         * Getters are package-private, so only code in this package, such as the request methods
         * above, reads the values.
         */
        final String getName() {
            return name;
        }

        public ModifyLocationOptionsBase setName(String name) {
            // TextUtils.isEmpty is true for null and for "", so both throw; a whitespace-only name
            // such as " " passes.
            if (TextUtils.isEmpty(name)) {
                throw JalterenException.getParameterNullException("name").as(LocationsManagerException.class);
            }

            this.name = name;
            return this;
        }

        final String getAddress() {
            return address;
        }

        /**
         * No check here: address may be null or empty.
         */
        public ModifyLocationOptionsBase setAddress(String address) {
            this.address = address;
            return this;
        }

        final String getCustomData() {
            return customData;
        }

        /**
         * No check here: custom data may be null.
         */
        public ModifyLocationOptionsBase setCustomData(String customData) {
            this.customData = customData;
            return this;
        }
    }

    /**
     * Parameters set for create new saved location call.
     */
    public static final class CreateLocationOptions extends ModifyLocationOptionsBase {
        private GeoPoint position;
        private LocationType locationType;

        /**
         * Setters run in order position, name, type, so an invalid position throws before the name
         * is checked and every constructor argument goes through the same validation as a later
         * setter call.
         */
        public CreateLocationOptions(GeoPoint position, String name, LocationType locationType) {
            this.setPosition(position).setName(name).setLocationType(locationType);
        }

        @Override
        public final CreateLocationOptions setName(String name) {
            super.setName(name);
            return this;
        }

        @Override
        public final CreateLocationOptions setAddress(String address) {
            super.setAddress(address);
            return this;
        }

        final GeoPoint getPosition() {
            return position;
        }

        public CreateLocationOptions setPosition(GeoPoint position) {
            // On rejection the exception is thrown before assignment, so the field keeps its
            // previous value.
            if (!GeoPoint.isValid(position)) {
                throw new LocationsManagerException(1003);
            }

            this.position = position;

            return this;
        }

        @Override
        public final CreateLocationOptions setCustomData(String customData) {
            super.setCustomData(customData);
            return this;
        }

        final LocationType getLocationType() {
            return locationType;
        }

        /**
         * Accepts null; createLocation calls getValue() on this value when it builds the request.
         */
        public CreateLocationOptions setLocationType(LocationType locationType) {
            this.locationType = locationType;
            return this;
        }

        /**
         * Produces the text logged by createLocation at debug level; unset fields print as null
         * inside the quotes.
         */
        @Override public final String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(this.getClass().getSimpleName()).append(" = ");
            sb.append("{name: \"").append(this.getName()).append("\", ");
            sb.append("address: \"").append(this.getAddress()).append("\", ");
            sb.append("customData: \"").append(this.getCustomData()).append("\", ");
            sb.append("position: \"").append(this.getPosition()).append("\", ");
            sb.append("locationType: \"").append(this.getLocationType()).append("\"}");

            return sb.toString();
        }
    }

    /**
     * Parameters set for update saved location call.
     */
    public static final class UpdateLocationOptions extends ModifyLocationOptionsBase {
        /**
         * Fixed at construction; the location to change cannot be swapped later on the same
         * options object.
         */
        private final long locationId;

        /**
         * Name is not required here, so an update may change only address or custom data.
         */
        public UpdateLocationOptions(long locationId) {
            // Ids must be positive: 0 and any negative id throw INVALID_LOCATION_ID, e.g. new
            // UpdateLocationOptions(0).
            if (locationId <= 0) {
                throw new LocationsManagerException(LocationsManagerException.INVALID_LOCATION_ID);
            }

            this.locationId = locationId;
        }

        final long getLocationId() {
            return locationId;
        }

        @Override
        public UpdateLocationOptions setName(String name) {
            super.setName(name);
            return this;
        }

        @Override
        public final UpdateLocationOptions setAddress(String address) {
            super.setAddress(address);
            return this;
        }

        @Override
        public final UpdateLocationOptions setCustomData(String customData) {
            super.setCustomData(customData);
            return this;
        }

        /**
         * Used in updateLocation's debug log line; unset name, address or custom data print as
         * null.
         */
        @Override public final String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(this.getClass().getSimpleName()).append(" = ");
            sb.append("{name: \"").append(this.getName()).append("\", ");
            sb.append("address: \"").append(this.getAddress()).append("\", ");
            sb.append("customData: \"").append(this.getCustomData()).append("\", ");
            sb.append("locationId: \"").append(this.getLocationId()).append("\"}");

            return sb.toString();
        }
    }

    /**
     * Delete saved location options.
     */
    public static final class DeleteLocationOptions {
        private final long locationId;

        /**
         * Same rule as for updates: only ids greater than 0 are accepted.
         */
        public DeleteLocationOptions(long locationId) {
            if (locationId <= 0) {
                throw new LocationsManagerException(LocationsManagerException.INVALID_LOCATION_ID);
            }

            this.locationId = locationId;
        }

        final long getLocationId() {
            return locationId;
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(this.getClass().getSimpleName()).append(" = ");
            sb.append("{locationId: \"").append(this.getLocationId()).append("\"}");

            return sb.toString();
        }
    }

    /**
     * Update order options.
     */
    public static final class UpdateLocationsOrderOptions {
        /**
         * Holds the validated copy made by assertIds, never the caller's collection itself.
         */
        private List<Long> locationIds;

        public UpdateLocationsOrderOptions(Collection<? extends Long> ids) {
            this.locationIds = assertIds(ids);
        }

        final List<Long> getIds() {
            return this.locationIds;
        }

        @Override
        public final String toString() {
            // Copies the list to a Long array for Arrays.toString, giving text such as {ids: "[3,
            // 1, 2]"}.
            return this.getClass().getSimpleName() + " = " + "{ids: \"" + Arrays.toString(getIds().toArray(new Long[0])) + "\"}";
        }

        /**
         * Rejects a null or empty collection and any repeated id, then returns a copy in the
         * input's iteration order.
         */
        private List<Long> assertIds(Collection<? extends Long> ids) {
            if (ids == null || ids.size() == 0) {
                throw new LocationsManagerException(LocationsManagerException.LOCATION_IDS_EMPTY);
            }

            // HashSet.add returns false for a value already present, so a repeat is found in one
            // pass; for [5, 7, 5] the third add fails and LOCATION_IDS_DUPLICATE is thrown.
            Set<Long> set = new HashSet<Long>();
            // Each element is unboxed to long, so a null element throws NullPointerException here
            // rather than a LocationsManagerException.
            for (long lid : ids) {
                if (!set.add(lid)) {
                    throw new LocationsManagerException(LocationsManagerException.LOCATION_IDS_DUPLICATE);
                }
            }

            // Copying means later changes to the caller's collection do not alter the ids sent by
            // updateOrder.
            return new LinkedList<Long>(ids);
        }
    }

    /**
     * Enum containing all supported saved location types.
     */
    public enum LocationType {
        /** Supported types of location */
        HOME(1),
        WORK(2),
        OTHER(0);

        /**
         * Integer code sent to the request factory by createLocation and matched by parseByValue.
         */
        private final int value;

        LocationType(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }

        /**
         * Linear search over the three constants; any code without a match, e.g. 5 or -1, maps to
         * OTHER instead of throwing, just as 0 does.
         */
        public static final LocationType parseByValue(int value) {
            for (LocationType ctxtType : LocationType.values()) {
                if (ctxtType.getValue() == value) {
                    return ctxtType;
                }
            }

            return OTHER;
        }
    }

    /**
     * Actions which support refresh interval.
     */
    public enum ACTIONS {
        /**
         * The only action; getRefreshInterval reads its interval from the locations config instead
         * of the fixed fallback.
         */
        GET_SAVED_LOCATIONS,
    }

    /**
     * Here can be defined specific error code for current module.
     */
    public static final class LocationsManagerException extends JalterenException {
        private static final long serialVersionUID = 1L;
        private static final int BASE_ERROR_CODE = 6000;

        /**
         * Codes in this module start at 6000; the message for each is looked up through errorMap
         * inherited from JalterenException.
         */
        public static final int INVALID_LOCATION_ID = 6000;
        public static final int LOCATION_IDS_EMPTY = 6001;
        public static final int LOCATION_IDS_DUPLICATE = 6002;

        static {
            // Runs once when the class is initialized, so the messages are registered before the
            // first instance is constructed.
            errorMap.put(INVALID_LOCATION_ID, "Location ID is invalid.");
            errorMap.put(LOCATION_IDS_EMPTY, "Locations IDs can not be null or empty. Number of IDs should correspond to number of saved locations.");
            errorMap.put(LOCATION_IDS_DUPLICATE, "Duplicate values present in Location IDs.");
        }

        /**
         * Constructs the exception from a code alone, the form used by the option classes above.
         */
        LocationsManagerException(int errorCode) {
            super(errorCode);
        }

        LocationsManagerException(String message, int errorCode) {
            super(message, errorCode);
        }
    }
}
