package com.jalteren.sdk;

import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.SDKConfig;

import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The AlertsManager is used to create and enable alerts for incidents.
 */
public class AlertsManager implements IRefreshableActions<AlertsManager.ACTIONS> {
    
    /** The AlertsManager logger. */
    private final static Logger logger = LoggerFactory.getLogger(AlertsManager.class);
    
    /** SDK configurations. */
    private final SDKConfigManager configManager;

    /**
     * Gets the refresh interval for the given action.
     * 
     * @see IRefreshableActions#getRefreshInterval(Enum)
     */
    @Override
    public int getRefreshInterval(ACTIONS action) {
       
        // A null action is rejected before the switch, because switching on a null enum reference
        // would throw a NullPointerException rather than the manager's own exception type.
        if (action == null) {
           throw JalterenException.getParameterNullException("action").as(AlertsManagerException.class);
        }
       
        // Stays 0 for any action the switch does not handle, so a constant added to ACTIONS
        // without a matching case reports a zero interval instead of failing.
        int result = 0;
        
        // The config is fetched on every call rather than cached in a field, so a change held by
        // the config manager shows up on the next call.
        SDKConfig.SmartAlertsConfig config = this.configManager.getSmartAlertsConfig();
       
        switch (action) {
            case SMART_ALERT:
                result = config.getAlertFrequency();
                break;
        }
        
        return result;
    }

    /**
     * Initializes a new instance of the AlertsManager class.
     */
    AlertsManager() {
        // The no-argument constructor binds to the shared SDKConfigManager instance; the other
        // constructor lets a different manager be passed in.
        this(SDKConfigManager.getInstance());
    }

    /**
     * Initializes a new instance of the AlertsManager class.
     * 
     * @param cfgManager An instance of the {@link SDKConfigManager} class.
     */
    AlertsManager(final SDKConfigManager cfgManager) {
       this.configManager = cfgManager;
    }

    /**
     * Initializes and starts an {@link IncidentAlert} to monitor for nearby incidents.
     * After creation, the IncidentAlert runs independently of the AlertsManager; 
     * user code must retain a reference to the initialized object for the duration of the monitoring process.
     * 
     * @param options {@link IncidentAlertOptions} to use for alerting.
     * @param listener Callback invoked when a new batch of incidents has been detected.
     *  
     * @return Newly initialized {@link IncidentAlert} object.
     */
    public final IncidentAlert createIncidentAlert(final IncidentAlertOptions options, final IIncidentsAlertListener listener) {

        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(AlertsManagerException.class);
        }
        
        if (listener == null) {
            throw JalterenException.getCallbackRequiredException().as(AlertsManagerException.class);
        }
        
        logger.debug("Incident alert created with options: {}.", options);

        // The options hold the interval in seconds, but the alert is given milliseconds, so an
        // interval of 30 becomes 30000. The product is an int, so an interval above about 2147483
        // seconds would overflow.
        IncidentAlert alert = new IncidentAlert(
                listener,
                options.getInterval() * 1000,
                options.getSpeedFactor(),
                options.getFilter(),
                options.getComparator(),
                options.getForwardConeAngle(),
                GeolocationController.getInstance());

        return alert;
    }

    /**
     * Initializes and starts an {@link RouteIncidentAlert} which polls for incidents along a route.
     * After creation, the RouteIncidentAlert runs independently of the AlertsManager;
     * user code must retain a reference to the initialized object for the duration of the monitoring process.
     * 
     * @param routeOptions The {@link RouteManager.RouteOptions} used to retrieve the route from the current location to destination.
     * @param alertOptions The {@link RouteIncidentAlertOptions} used to set up the route for incident monitoring and alerts.
     * @param routeIndex The index of the desired route.
     * @param routeListener Response callback returning the route.
     * @param alertListener Response callback returning the detected alerts.
     * @param statusListener Callback invoked when a new on-route status has been detected.
     * 
     * @return Newly initialized {@link RouteIncidentAlert} object.
     */
    public final RouteIncidentAlert createRouteIncidentAlert(final RouteManager.RouteOptions routeOptions, final RouteIncidentAlertOptions alertOptions, 
            final int routeIndex, final RouteManager.IRouteResponseListener routeListener, final IIncidentsAlertListener alertListener, final IOnRouteStatusListener statusListener) {

        // Both option objects are required, and either one being null gives the same
        // options-required error.
        if (alertOptions == null || routeOptions == null) {
            throw JalterenException.getOptionsRequiredException().as(AlertsManagerException.class);
        }
        
        // The route and alert listeners are required, but statusListener is passed through even
        // when it is null.
        if (routeListener == null || alertListener == null) {
            throw JalterenException.getCallbackRequiredException().as(AlertsManagerException.class);
        }

        RouteIncidentAlert alert = new RouteIncidentAlert(
                    routeListener, 
                    alertListener, 
                    statusListener, 
                    routeOptions, 
                    alertOptions.getInterval() * 1000, 
                    alertOptions.getSpeedFactor(), 
                    routeIndex,
                    alertOptions.getFilter(),
                    alertOptions.getComparator(),
                    GeolocationController.getInstance());
       
        return alert;
    }

    /**
     * Filters {@link Incident} objects for use in alerts.
     *
     * @param <T> Allows filtering for any object type.
     */
    public interface IFilter<T> {

        /**
         * Returns true to keep the item in an alert and false to drop it.
         */
        boolean isItemAllowed(T item);
    }

    /**
     * Defines on-route status types.
     */
    public interface IOnRouteStatusListener {
        /**
         * Returned when the user has a new on-route status.
         *
         * @param status Route guidance status.
         */
        void onRouteStatus(OnRouteStatus status);

        /**
         * Combines types of user route guidance status.
         */
        enum OnRouteStatus {

            /**
             * No status.
             */
            Undefined,

            /**
             * User at start of route.
             */
            AtStart,

            /**
             * User on route.
             */
            OnRoute,

            /**
             * User at final destination.
             */
            AtDestination,

            /**
             * User off-route.
             */
            OffRoute
        }
    }

    /**
     * Alias for {@link IDataResponseListener}.
     */
    public interface IIncidentsAlertListener extends IDataResponseListener<List<Incident>> {
    }

    /**
     * Incident monitoring options.
     */
    public static class RouteIncidentAlertOptions {
    
        /**
         * Default speed factor.
         */
        public static final float DEFAULT_SPEED_FACTOR = 10f;
    
        /**
         * Maximum forward-cone angle.
         */
        public static final float FORWARD_CONE_ANGLE_MAX = 359f;
    
        /**
         * Default forward-cone angle.
         */
        public static final float FORWARD_CONE_ANGLE_DEFAULT = 90f;
    
        /**
         * Minimum forward-cone angle.
         */
        public static final float FORWARD_CONE_ANGLE_MIN = 1f;
    
        /** The number of seconds by which the current speed is extrapolated to 
         * determine how far ahead to monitor for impacting alerts. **/
        private float speedFactor = DEFAULT_SPEED_FACTOR;
        
        /** The frequency with which monitoring runs. */
        private int alertInterval;
    
        /** Optional comparator for sorting Incidents. */
        private Comparator<Incident> comparator;
    
        /** Optional filter to block unwanted Incidents. */
        private IFilter<Incident> filter;
    
        /**
         * Initializes new instance of the {@link RouteIncidentAlertOptions} class.
         *
         * @param interval The alert interval in seconds.
         */
        public RouteIncidentAlertOptions(final int interval) {
            // This goes through the validating setter, so a non-positive interval makes the
            // constructor throw, and no instance ever holds the field's default of 0.
            this.setInterval(interval);
        }
    
        /**
         * Initializes a new instance of the {@link RouteIncidentAlertOptions} class.
         * 
         * @param interval The alert interval in seconds.
         * @param filter An {@link IFilter} object to block unwanted Incidents.
         */
        public RouteIncidentAlertOptions(final int interval, final IFilter<Incident> filter) {
            this.setInterval(interval);
            this.setFilter(filter);
        }
    
        /**
         * Sets the speed factor used to extrapolate the current speed to determine how far ahead to monitor for impacting alerts.
         * 
         * @param value Alert speed factor. Value must be larger than 0.
         * 
         * @return An instance of the {@link RouteIncidentAlertOptions} that contains the speed factor
         *
         */
        public RouteIncidentAlertOptions setSpeedFactor(final float value) {
    
            // Zero is rejected as well as negative values, so the extrapolated look-ahead can
            // never shrink to nothing.
            if (value <= 0) {
                throw new AlertsManagerException(AlertsManagerException.INVALID_SPEED_FACTOR);
            }
    
            this.speedFactor = value;
            return this;
        }
    
        /**
         * Gets the speed factor.
         *
         * @return The speed factor.
         */
        final float getSpeedFactor() {
            return this.speedFactor;
        }
    
        /**
         * Adds a comparator for sorting Incidents.
         * 
         * @param value Comparator to add.
         * 
         * @return An instance of the {@link RouteIncidentAlertOptions} that contains the option
         * 
         */
        public RouteIncidentAlertOptions setComparator(final Comparator<Incident> value) {
            this.comparator = value;
            return this;
        }
    
        /**
         * Gets the comparator for sorting Incidents.
         * 
         * @return comparator.
         */
        final Comparator<Incident> getComparator() {
            return this.comparator;
        }
    
        /**
         * Adds an optional filter to be used for blocking particular Incidents from alerts.
         * 
         * @param value Filter to add.
         * 
         * @return An instance of the {@link RouteIncidentAlertOptions} that contains the option
         * 
         */
        public RouteIncidentAlertOptions setFilter(final IFilter<Incident> value) {
            this.filter = value;
            return this;
        }
    
        /**
         * Gets the filter for blocking particular Incidents from alerts.
         * 
         * @return filter.
         */
        final IFilter<Incident> getFilter() {
            return this.filter;
        }
    
        /**
         * Sets the alert monitoring interval.
         * 
         * @param value The alert interval.
         * 
         * @return An instance of the {@link RouteIncidentAlertOptions} that contains the interval
         */
        public RouteIncidentAlertOptions setInterval(final int value) {
    
            AlertsManagerException ex;
            
            // The interval must be at least 1 second; 0 and negative values throw
            // INVALID_INTERVAL.
            if (value <= 0) {
                ex = new AlertsManagerException(AlertsManagerException.INVALID_INTERVAL);
                throw ex;
            }
    
            this.alertInterval = value;
            return this;
        }
    
        /**
         * Gets the alert monitoring interval.
         * 
         * @return interval.
         */
        final int getInterval() {
            return this.alertInterval;
        }
    
        @Override
        public String toString() {
            return "options = {alertInterval: \"" + alertInterval + "\", speedFactor: \"" + speedFactor + "\"}";
        }
    }

    /**
     * Incident monitoring options.
     */
    public static final class IncidentAlertOptions extends RouteIncidentAlertOptions {
    
        /**
         * Maximum forward-cone angle.
         */
        public static final float FORWARD_CONE_ANGLE_MAX = 359f;
    
        /**
         * Default forward-cone angle.
         */
        public static final float FORWARD_CONE_ANGLE_DEFAULT = 75f;
    
        /**
         * Minimum forward-cone angle.
         */
        public static final float FORWARD_CONE_ANGLE_MIN = 1f;
    
        /** The forward cone angle used to dictate the arc ahead of your looking to alert on. **/
        private float forwardConeAngle = FORWARD_CONE_ANGLE_DEFAULT;
    
        /**
         * Initializes a new instance of the {@link IncidentAlertOptions} class.
         */
        public IncidentAlertOptions(final int interval) {
            // Only the interval is set here; the forward-cone angle keeps its default of 75, which
            // differs from the 90 declared by the base class.
            super(interval);
        }
        
        /**
         * Initializes a new instance of the {@link IncidentAlertOptions} class.
         * 
         * @param interval The alert interval.
         * @param filter An {@link IFilter} object to block unwanted Incidents.
         * @param forwardConeAngle the forward-cone angle used to select Incidents to alert on.
         */
        public IncidentAlertOptions(final int interval, final IFilter<Incident> filter, final float forwardConeAngle) {
            super(interval, filter);
            // This is called after super, so the interval and filter are checked first, and an
            // invalid interval is reported before an invalid angle.
            setForwardConeAngle(forwardConeAngle);
        }
    
        /**
         * Sets the forward-cone angle used to dictate the arc ahead of your line of sight that monitoring takes place.
         *
         * @param value Forward-cone angle value to set.
         * 
         * @return An instance of the {@link IncidentAlertOptions} that contains forward-cone angle
         * 
         * @throws AlertsManagerException It is thrown when the angle is out of range.
         */
        public final IncidentAlertOptions setForwardConeAngle(final float value) {
    
            // The range is inclusive at both ends, so 1 and 359 are accepted while 0 and 360 are
            // rejected.
            if (value < FORWARD_CONE_ANGLE_MIN || value > FORWARD_CONE_ANGLE_MAX) {
                throw new AlertsManagerException(AlertsManagerException.INVALID_FORWARD_CONE_ANGLE);
            }
    
            this.forwardConeAngle = value;
            return this;
        }
    
        /**
         * Gets the forward-cone angle.
         * 
         * @return forward-cone angle.
         */
        final float getForwardConeAngle() {
            return this.forwardConeAngle;
        }
    
        @Override
        public String toString() {
            return "options = {alertInterval: \"" + this.getInterval() + "\", speedFactor: \"" + this.getSpeedFactor() + "\", forwardConeAngle: \"" + this.forwardConeAngle
                    + "\"}";
        }
    }

    /**
     * Triggered by the {@link AlertsManager} to indicate success/failure of an action.
     */
    public static final class AlertsManagerException extends JalterenException {
        
        /** The BASE error code for this class.*/
        private static final int BASE_ERROR_CODE = 11000;
    
        /** The INVALID_INTERVAL error code.*/
        public static final int INVALID_INTERVAL = AlertsManagerException.BASE_ERROR_CODE;
        
        /** The INVALID_SPEED_FACTOR error code.*/
        public static final int INVALID_SPEED_FACTOR = AlertsManagerException.BASE_ERROR_CODE + 1;
        
        /** The INVALID_FORWARD_CONE_ANGLE error code.*/
        public static final int INVALID_FORWARD_CONE_ANGLE = AlertsManagerException.BASE_ERROR_CODE + 2;
        
        /** Set the version id. */
        private static final long serialVersionUID = 1L;
        
        /** Add the error messages to the error message map. */
        static {
            // These messages are registered when this class is initialized, so they exist in the
            // shared map only after AlertsManagerException has been loaded.
            JalterenException.errorMap.put(AlertsManagerException.INVALID_INTERVAL, "Parameter interval is invalid.");
            JalterenException.errorMap.put(AlertsManagerException.INVALID_SPEED_FACTOR, "Speed factor is invalid.");
            JalterenException.errorMap.put(AlertsManagerException.INVALID_FORWARD_CONE_ANGLE, "Forward cone angle is invalid.");
        }
    
        /**
         * Create a new instance of the class with the given message code.
         * @param messageCode An integer message code.
         */
        AlertsManagerException(final int messageCode) {
            super(messageCode);
        }
    
        /**
         * Create a new instance of the class with the given message and message code.
         * @param message A String message
         * @param messageCode An integer message code.
         */
        AlertsManagerException(final String message, final int messageCode) {
            super(message, messageCode);
        }
    }

    /**
     * Enumeration of supported actions.
     */
    public enum ACTIONS {
        /**
         * The default action that smart alert requires.
         */
        SMART_ALERT;
    }
}
