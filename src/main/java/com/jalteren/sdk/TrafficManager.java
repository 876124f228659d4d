package com.jalteren.sdk;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.ReportWrongTrafficColorConfig;
import com.jalteren.sdk.model.SDKConfig;
import com.jalteren.sdk.model.TrafficQuality;
import com.jalteren.sdk.phs.IPhsController;
import com.jalteren.sdk.phs.PhsController;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.ConfigurationAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enables an application to get Jalteren traffic quality and reporting wrong
 * traffic.
 */

public final class TrafficManager implements IRefreshableActions<TrafficManager.ACTIONS> {
    TrafficManager() {
        this(
            PhsController.getInstance(),
            new RequestFactory(),
            SDKConfigManager.getInstance(),
            GeolocationController.getInstance(),
            new ConfigurationAdapter());
    }

    TrafficManager(
        final IPhsController phsController,
        final RequestFactory factory,
        final SDKConfigManager configManager,
        final IGeolocationController geoLocationController,
        final ConfigurationAdapter configAdapter) {
        this.phsController = phsController;
        this.requestFactory = factory;
        this.configManager = configManager;
        this.geoLocationController = geoLocationController;
        this.configAdapter = configAdapter;
    }

    // Private
    private final Logger logger = LoggerFactory.getLogger(TrafficManager.class);
    private final IPhsController phsController;
    private final RequestFactory requestFactory;
    private final SDKConfigManager configManager;
    private final IGeolocationController geoLocationController;
    private final ConfigurationAdapter configAdapter;

    // -------------- Traffic Quality --------------------

    /**
     * Listener to be notified about traffic quality data.
     * 
     */
    public interface ITrafficQualityResponseListener extends IDataResponseListener<TrafficQuality> {
    }

    /**
     * Get traffic quality for a specified center point of an area
     * 
     * @param anOptions - center point from which traffic will be evaluated.
     *            Required.
     * @param aListener - listener that will be notified with result of the
     *            method execution. Required.
     * @return object that represents running traffic quality request. Callers
     *         can cancel traffic quality execution using this object.
     * @throws TrafficManagerException in case anOptions or aListener parameter
     *             is empty.
     */
    public final ICancellable getTrafficQuality(
        final TrafficQualityOptions anOptions,
        final ITrafficQualityResponseListener aListener) {

        // Both arguments are checked before any request is built, so a bad call throws at once and
        // no request is queued.
        if (anOptions == null)
            throw JalterenException.getOptionsRequiredException().as(TrafficManagerException.class);

        if (aListener == null)
            throw JalterenException.getCallbackRequiredException().as(TrafficManagerException.class);

        logger.debug("Get traffic quality: {}.", anOptions);

        // The request is executed immediately; the returned handle is the only way to cancel it,
        // and neither callback fires once it is cancelled.
        return requestFactory.createTrafficQualityRequest(
            anOptions.getLocation(),
            new Response.Listener<TrafficQuality>() {

                @Override
                public void onResponse(final TrafficQuality aResponse) {
                    logger.trace("Response: {}.", aResponse);
                    aListener.onResult(aResponse);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError aError) {
                    aListener.onError(new Error(aError));
                }
            }).execute();
    }

    /**
     * Gets last know current geolocation, sets up default reporting params
     * (vehicle id) and starts wrong traffic reporting. Returns cancellation
     * token, or null if no location is known.
     * 
     * @see TrafficManager#reportWrongTraffic(WrongTrafficReportOptions,
     *      IWrongTrafficReportListener)
     * @return object that represents running wrong traffic report request.
     *         Callers can cancel its execution using this object.
     */
    public final ICancellable reportWrongTraffic() {
        // Stays null when there is no geolocation controller or no last known location, so callers
        // must handle a null return instead of a cancellation handle.
        ICancellable cancellable = null;
        if (geoLocationController != null && geoLocationController.getLastKnownLocation() != null) {
            // The last known location is read a second time here rather than reused from the check
            // above, so the two reads can see different values if the controller updates in
            // between.
            final GeoPoint location = GeoPoint.fromLocation(geoLocationController.getLastKnownLocation());
            final String vehicleId = configAdapter.getVehicleId();
            // The options default to starting wrong traffic tracking, so a successful report from
            // this path always starts phs tracking.
            final WrongTrafficReportOptions options = new WrongTrafficReportOptions(location).setVehicleId(vehicleId);
            // The listener ignores both result and error; the only visible effect of this call is
            // the tracking started inside the success handler.
            cancellable = reportWrongTraffic(
                options,
                new IWrongTrafficReportListener() {
                    @Override
                    public void onResult(final ReportWrongTrafficColorConfig data) {
                    }

                    @Override
                    public void onError(final Error anError) {
                    }
                });
        }
        return cancellable;
    }

    // -------------- Report Wrong Traffic --------------------

    /**
     * Listener to be notified about wrong traffic report data.
     * 
     */
    public interface IWrongTrafficReportListener extends IDataResponseListener<ReportWrongTrafficColorConfig> {
    }

    /**
     * Report wrong traffic on the specified location. If the options ask for
     * it, phs wrong traffic tracking is started once the report succeeds.
     * 
     * @see TrafficManager#reportWrongTraffic()
     * @param anOptions location where wrong traffic happened and vehicle id.
     *            Required.
     * @param aListener listener that will be notified on completion. Required.
     * @return object that represents running wrong traffic report request.
     *         Callers can cancel its execution using this object.
     * @throws TrafficManagerException in case input parameter is empty.
     */
    public final ICancellable reportWrongTraffic(
        final WrongTrafficReportOptions anOptions,
        final IWrongTrafficReportListener aListener) {

        if (anOptions == null)
            throw JalterenException.getOptionsRequiredException().as(TrafficManagerException.class);

        if (aListener == null)
            throw JalterenException.getCallbackRequiredException().as(TrafficManagerException.class);

        logger.debug("Report Wrong Traffic: {}.", anOptions);

        // The phs payload is read when the request is built, not when the response arrives.
        return requestFactory.createPhsReportWrongTrafficColorRequest(
            anOptions.getVehicleID(),
            anOptions.getLocation(),
            phsController.getPayload(),
            new Response.Listener<ReportWrongTrafficColorConfig>() {
                @Override
                public void onResponse(final ReportWrongTrafficColorConfig aResponse) {
                    logger.trace("Response: {}.", aResponse);
                    // Tracking is started before the caller's listener runs, so the listener
                    // observes tracking already started. This goes through the PhsController
                    // singleton, not the injected phsController field.
                    if (anOptions.shouldStartWrongTrafficReporting())
                        PhsController.getInstance().startWrongTrafficTracking(aResponse);
                    aListener.onResult(aResponse);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError aError) {
                    // The Volley error is wrapped in the SDK Error type so listeners never depend
                    // on Volley classes.
                    aListener.onError(new Error(aError));
                }
            }).execute();
    }

    /**
     * Contains input parameters for traffic quality fetching workflow.
     * 
     */
    public static final class TrafficQualityOptions {
        public TrafficQualityOptions(final GeoPoint aLocation) {
            // Validation happens in the constructor, so any TrafficQualityOptions that exists
            // holds a valid center point.
            if (!GeoPoint.isValid(aLocation))
                throw new TrafficManagerException(TrafficManagerException.INVALID_GEOPOINT);
            center = aLocation;
        }

        // ------------ Private ---------------------

        private final GeoPoint center;

        final GeoPoint getLocation() {
            return center;
        }

        // ------------ Oveerides ---------------------

        @Override
        public final String toString() {
            return getClass().getSimpleName() + " = {" + "center: \"" + getLocation() + "\"}";
        }
    }

    /**
     * Represents options to report wrong traffic: location, vehicleID and
     * startWrongTrafficReporting flag.
     * 
     */
    public static final class WrongTrafficReportOptions {
        public WrongTrafficReportOptions(final GeoPoint aLocation) {
            // Goes through setLocation so the constructor and the setter apply the same geopoint
            // validation.
            setLocation(aLocation);
        }

        // Private
        private GeoPoint location;
        private String vehicleId;
        /**
         * Defaults to true, so tracking starts on success unless the caller turns it off.
         */
        private boolean startWrongTrafficReporting = true;

        // ---------- Setters ---------------

        public final WrongTrafficReportOptions setLocation(final GeoPoint aLocation) {
            if (!GeoPoint.isValid(aLocation))
                throw new TrafficManagerException(TrafficManagerException.INVALID_GEOPOINT);
            location = aLocation;
            return this;
        }

        /**
         * A null or empty vehicle id is accepted as given and passed to the request unchanged.
         */
        public final WrongTrafficReportOptions setVehicleId(final String aVehicleID) {
            vehicleId = aVehicleID;
            return this;
        }

        public final WrongTrafficReportOptions setStartWrongTrafficReporting(final boolean aFlag) {
            startWrongTrafficReporting = aFlag;
            return this;
        }

        // Internal
        final GeoPoint getLocation() {
            return location;
        }

        final String getVehicleID() {
            return vehicleId;
        }

        final boolean shouldStartWrongTrafficReporting() {
            return startWrongTrafficReporting;
        }

        // ------------ Overrides ---------------------

        @Override
        public final String toString() {
            // The location is labelled "start" in this output, not "location".
            return getClass().getSimpleName() + " = {" + "start : " + "\"" + getLocation() + "\", vehicleID: "
                + "\"" + getVehicleID() + "\", startWrongTrafficReporting: " + "\"" + shouldStartWrongTrafficReporting()
                + "\"}";
        }
    }

    /**
     * Enumerates traffic manager actions. Contains values for all traffic
     * manager actions (in SDK RefresableActionsIdentifier serves as a mapping
     * with SDK configuration content.
     * 
     */
    public enum ACTIONS {
        GET_TRAFFIC_QUALITY
    }

    /**
     * Reads interval value from SDK configuration for specific action from SDK
     * configuration object and returns this value.
     * 
     * @param action - action which you are calling using SDK.
     * @return value of refresh interval for specified action from SDK
     *         configuration.
     */

    @Override
    public final int getRefreshInterval(final ACTIONS action) {
        // A null action would otherwise throw NullPointerException in the switch, so it is
        // rejected here with a TrafficManagerException instead.
        if (action == null)
            throw JalterenException.getParameterNullException("action").as(TrafficManagerException.class);

        final SDKConfig.TrafficQualityConfig sdkConfig = configManager.getTrafficQualityConfig();
        // Every action, including any later added to ACTIONS, falls through to the traffic quality
        // interval until it gets its own case.
        switch (action) {
            case GET_TRAFFIC_QUALITY:
            default:
                return sdkConfig.getRefreshTrafficQualityInterval();
        }
    }

    /**
     * Exception type thrown by TrafficManager methods with corresponding error
     * code. Here is the list of error codes used by TrafficManager methods:
     * <ul>
     * <li>{@value #INVALID_GEOPOINT}</li>
     * </ul>
     * 
     */
    public static final class TrafficManagerException extends JalterenException {
        public static final int INVALID_GEOPOINT = 3000;
        /**
         * Error codes for this exception start at 3000.
         */
        private static final int BASE_ERROR_CODE = INVALID_GEOPOINT;
        private static final long serialVersionUID = 1L;

        TrafficManagerException(final int aCode) {
            super(aCode);
        }

        TrafficManagerException(final String aMessage, final int aCode) {
            super(aMessage, aCode);
        }

        static {
            // The static block registers the message for this code in the shared error map when
            // the class is first loaded.
            errorMap.append(INVALID_GEOPOINT, "Invalid geopoint value.");
        }
    }
}
