package com.jalteren.sdk;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.sdk.AlertsManager.IFilter;
import com.jalteren.sdk.AlertsManager.IOnRouteStatusListener.OnRouteStatus;
import com.jalteren.sdk.RouteManager.ACTIONS;
import com.jalteren.sdk.RouteManager.IRouteResponseListener;
import com.jalteren.sdk.RouteManager.RouteOptions;
import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;
import com.jalteren.sdk.google.maputils.SphericalUtil;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.model.RoutesCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Incident alert along a route, created by {@link AlertsManager}.
 * This object keeps track of the route and repeatedly checks if any incidents along the route are detected. For details on incident detection refer to {@link RouteTracker}.
 * <p>
 * Route recalculates in following cases:
 * 1) On user going off route
 * 2) On the route refresh interval provided by the route manager.
 * <p>
 * If incidents are detected - this object notifies the alert listener.
 * Incidents are passed through the {@link IFilter} implementation, if one was given, and sorted with the given {@link Comparator}, if one was given.
 * <p>
 * speedFactor is a number which adjusts distance to the incident. It adjusts the incident relevance radius as a function of user speed.
 * <p>
 * To stop the alerts call cancel method on this object.
 * <p>
 * To pause and restart the alert call {@link #cancel()} and {@link #start()} method accordingly.
 */
public class RouteIncidentAlert implements ICancellable, IOnGeolocationChangeListener, IRouteResponseListener {
    private final Logger logger = LoggerFactory.getLogger(RouteIncidentAlert.class);

    private long alertIntervalMs;

    private float speedFactor;

    private Location currentLocation = null;

    private Timer alertProcessTimer;

    private Timer routeRefreshTimer;

    private int activeRouteIndex;

    private RouteOptions routeOptions;

    private RoutesCollection activeRoutesCollection;

    private AlertsManager.IOnRouteStatusListener routeStatusListener;

    private long routeRefreshIntervalMs = 0;

    private AlertsManager.IIncidentsAlertListener alertListener;

    private RouteManager.IRouteResponseListener routeListener;

    private RouteTracker tracker;

    private RouteManager routeManager;

    private IGeolocationController geolocationController;

    private AlertsManager.IFilter<Incident> filter;

    private Comparator<Incident> comparator;

    /**
     * This equals 10 mph expressed in metres per second. It is the lower bound used for speed in
     * the look-ahead distance.
     */
    private final float MIN_SPEED_ALLOWED_MPS = 4.4704f;

    private boolean alertActive = false;

    private ICancellable activeRouteRequest;

    /**
     * Creates the alert and starts it right away.
     *
     * @param routeIndex index of the route to track; also used as the number of alternates to request
     * @param geoLocationController location source, must not be null
     */
    RouteIncidentAlert(final RouteManager.IRouteResponseListener routeListener, final AlertsManager.IIncidentsAlertListener alertListener, final AlertsManager.IOnRouteStatusListener routeStatusListener, final RouteOptions routeOptions, final long alertIntervalMs, final float speedFactor, int routeIndex, final IFilter<Incident> filter, final Comparator<Incident> comparator, final IGeolocationController geoLocationController) {
        this.routeListener = routeListener;

        this.alertListener = alertListener;

        this.routeStatusListener = routeStatusListener;

        this.routeOptions = routeOptions;

        this.alertIntervalMs = alertIntervalMs;

        this.speedFactor = speedFactor;

        this.activeRouteIndex = routeIndex;

        this.filter = filter;

        this.comparator = comparator;

        this.tracker = new RouteTracker();

        // The tracker and listeners are assigned before this check, but no request is made when it
        // throws.
        if (geoLocationController == null) {
            throw JalterenException.getParameterNullException("geoLocationController");
        }

        this.routeManager = JalterenCore.getRouteManager();
        // The refresh interval is given in seconds and is stored in milliseconds for the Timer.
        this.routeRefreshIntervalMs = this.routeManager.getRefreshInterval(ACTIONS.REQUEST_ROUTES) * 1000;
        this.geolocationController = geoLocationController;
        this.currentLocation = geoLocationController.getLastKnownLocation();

        // The route index doubles as the alternate count, so the response can contain a route at
        // that index.
        this.routeOptions.setNumAlternates(routeIndex);
        // The route request starts at construction, so the object is active without calling
        // start().
        this.startAlerts();
    }

    /**
     * Gets index of route being processed in an alternative routes list
     *
     * @return int Route index
     */
    public int getRouteIndex() {
        return this.activeRouteIndex;
    }

    /**
     * Marks the alert active and requests the route.
     */
    private void startAlerts() {
        logger.debug("Start alert: interval:{}, speedFactor:{}", this.alertIntervalMs, this.speedFactor);
        this.alertActive = true;
        this.requestRoute();
    }

    /**
     * Function allows alert to use route manager of choice
     *
     * @param routeManager Route manager object
     */
    void setRouteManager(final RouteManager routeManager) {
        this.routeManager = routeManager;
    }

    /**
     * Stops incident alert: cancels timers and a pending route request, clears the tracked route and
     * stops listening for location updates.
     */
    private synchronized void stopAlerts() {
        logger.debug("Stop alert");
        this.alertActive = false;
        if (this.activeRouteRequest != null) {
            this.activeRouteRequest.cancel();
            this.activeRouteRequest = null;
        }
        // Clearing the collection makes later location updates and incident checks no-ops until a
        // new route arrives.
        this.activeRoutesCollection = null;
        this.cancelAlertTimer();
        this.cancelRouteRefreshTimer();
        this.tracker.setRoute(null);
        // This is removed last, so any update arriving meanwhile sees alertActive false and
        // unregisters itself.
        this.geolocationController.removeOnGeolocationChangeListener(this);
    }

    public boolean isAlertActive() {
        return alertActive;
    }

    /**
     * Function allows to set route tracker object.
     *
     * @param tracker Route tracker.
     */
    void setRouteTracker(final RouteTracker tracker) {
        this.tracker = tracker;
    }

    //---- RouteManager.IRouteResponseListener --------

    /**
     * Called by RouteManager when route request is successfully completed
     */
    public synchronized void onResult(final RoutesCollection data) {
        logger.debug("New route received. Num routes: {}", data.getRoutes().size());
        this.activeRoutesCollection = data;
        // Clearing the pending request lets the next refresh or off-route event issue a new
        // request.
        this.activeRouteRequest = null;

        // The response may hold fewer routes than requested. In that case the tracker falls back
        // to the first route instead of indexing past the end.
        if (this.activeRouteIndex > data.getRoutes().size() - 1) {
            logger.warn("Active route index is greater than amount of routes we received. Resetting activeRouteIndex to '0'");
            this.activeRouteIndex = 0;
        }

        Route routeToTrack = data.getRoutes().get(this.activeRouteIndex);

        setRouteToTrack(routeToTrack);

        if (this.routeListener != null) {
            this.routeListener.onResult(data);
        }

        // Location updates are wanted only once a route exists, because route status needs the
        // active route.
        this.geolocationController.addOnGeolocationChangeListener(this);

        //start timer for alerts
        if (this.alertProcessTimer == null) {
            this.checkIncidents();
        }
    }

    private void setRouteToTrack(final Route route) {
        logger.debug("Set route to track: " + route.toString());
        this.tracker.setRoute(route);
    }

    private List<Incident> filterAndSortIncidents(final List<Incident> incidents) {
        List<Incident> returnList = new ArrayList<>();

        // Null or empty input gives an empty list, never null.
        if ((incidents == null) || (incidents.isEmpty())) {
            return returnList;
        }

        if (this.filter != null) {
            for (Incident incident : incidents) {
                if (filter.isItemAllowed(incident)) {
                    returnList.add(incident);
                }
            }
        } else {
            returnList.addAll(incidents);
        }

        if (this.comparator != null) {
            // The sort acts on the copy, so the caller's list keeps its order.
            Collections.sort(returnList, this.comparator);
        }

        return returnList;
    }

    /**
     * Called by RouteManager when error occur during route request execution.
     */
    public void onError(final Error error) {
        logger.error("Error in route request: {}", error.getErrorMessage());
        // After an error no route is set. A new request waits for the refresh timer that was
        // started with the failed one.
        this.activeRouteRequest = null;
        if (routeListener != null) {
            routeListener.onError(error);
        }
    }

    //---- IOnGeolocationChangeListener --------

    /**
     * Called by IGeolocationController when location update happens
     */
    public synchronized void onGeolocationChange(final Location location) {
        this.currentLocation = location;

        // A location update after stopping unregisters this listener again and does nothing else.
        if (!isAlertActive()) {
            logger.error("For some reason we received location update whule alert is not active!");
            geolocationController.removeOnGeolocationChangeListener(this);
            return;
        }

        // Locations arriving before the first route, or between a refresh request and its result,
        // are ignored.
        if ((activeRoutesCollection == null) || (location == null)) {
            return;
        }

        LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
        Route activeRoute = activeRoutesCollection.getRoutes().get(activeRouteIndex);
        OnRouteStatus routeStatus = getRouteStatus(activeRoute, loc);
        if (routeStatusListener != null) {
            routeStatusListener.onRouteStatus(routeStatus);
        }

        // Reaching the destination ends the alert entirely. start() must be called to track again.
        if (routeStatus == OnRouteStatus.AtDestination) {
            logger.debug("We reached our destination. Stop alerts");
            stopAlerts();
        } else if (routeStatus == OnRouteStatus.OffRoute) {
            logger.debug("We are off route. Recalculating route");
            // Both timers are cancelled before recalculating. requestRoute starts a new refresh
            // timer, and the alert loop resumes from onResult.
            cancelAlertTimer();
            cancelRouteRefreshTimer();

            // The new route starts from the current position, and the first route is tracked since
            // the result may hold only one.
            this.routeOptions.setStart(GeoPoint.fromLocation(currentLocation));

            //recalculate route
            this.activeRouteIndex = 0;
            this.requestRoute();
        }
    }

    /**
     * Function processes incidents inside the Route cluster and passes to client all important alerts
     */
    private synchronized void checkIncidents() {
        if ((alertListener != null) && (currentLocation != null)) {
            // The route request clears the collection while a new route is pending. The alert loop
            // stops here, and onResult restarts it once the route arrives.
            if (this.activeRoutesCollection == null)
            {
                logger.debug("Route is not ready - postpone alert check until route is ready");
                cancelAlertTimer();
                return;
            }

            logger.debug("Check for incidents in radius(meters): " + this.getLookAheadDistance());
            LatLng loc = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            List<Incident> incidentsToAlert = tracker.getIncidentCluster(loc, this.getLookAheadDistance());

            incidentsToAlert = filterAndSortIncidents(incidentsToAlert);

            if ((incidentsToAlert != null) && (!incidentsToAlert.isEmpty())) {
                alertListener.onResult(incidentsToAlert);
            }
        }

        // This runs even when the listener or location is missing, so checks keep repeating every
        // alertIntervalMs while the alert is active.
        resetAlertTimer();
    }

    private OnRouteStatus getRouteStatus(Route route, LatLng location) {
        // The off-route check comes first, so the start and destination checks apply only while on
        // route.
        if (!tracker.isOnRoute(location)) {
            return OnRouteStatus.OffRoute;
        }

        // Within 200 meters of the first point counts as being at the start
        if (SphericalUtil.computeDistanceBetween(location, route.getPoints().get(0).toLatLng()) < 200.0) {
            return OnRouteStatus.AtStart;
        }

        // The destination is tested after the start, so on a route shorter than 400 m both ends
        // may be in range and AtStart wins.
        if (SphericalUtil.computeDistanceBetween(location, route.getPoints().get(route.getPoints().size() - 1).toLatLng()) < 200.0) {
            return OnRouteStatus.AtDestination;
        }

        return OnRouteStatus.OnRoute;
    }

    /**
     * Function returns look ahead distance based on the value of speedFactor
     *
     * @return double Look ahead distance in meters.
     */
    private double getLookAheadDistance() {
        // Speed is clamped to at least 4.4704 m/s (10 mph), so a stopped or slow user still gets a
        // usable radius. The value is then scaled to metres per hour and divided by speedFactor.
        // For example, a speed of 0 becomes 4.4704, then 4.4704 * 3600 = 16093.44, and with
        // speedFactor 60 the result is about 268 m.
        float speed = Math.max(this.currentLocation.getSpeed(), MIN_SPEED_ALLOWED_MPS);
        speed *= 60.0F * 60.0F;

        return speed / this.speedFactor;
    }

    private void resetAlertTimer() {
        logger.debug("Reset alert timer");
        this.cancelAlertTimer();
        // No new timer is created after stopAlerts, so a pending check ends the loop instead of
        // reviving it.
        if (this.isAlertActive()) {
            this.alertProcessTimer = new Timer();
            this.alertProcessTimer.schedule(new TimerTask() {
                public void run() {
                    logger.debug("Alert update timeout reached");
                    checkIncidents();
                }
            }, alertIntervalMs);
        }
    }

    private void cancelAlertTimer() {
        if (this.alertProcessTimer != null) {
            this.alertProcessTimer.cancel();
            this.alertProcessTimer = null;
        }
    }

    private void resetRouteRefreshTimer() {
        logger.debug("Reset route refresh timer");
        this.cancelRouteRefreshTimer();

        this.routeRefreshTimer = new Timer();
        this.routeRefreshTimer.schedule(new TimerTask() {
            public void run() {
                requestRoute();
            }
        }, this.routeRefreshIntervalMs);
    }

    private synchronized void requestRoute() {
        // Only one route request runs at a time. A refresh or off-route trigger during a pending
        // request is dropped.
        if (this.activeRouteRequest == null)
        {
            // This marks the route as not ready, so checkIncidents and onGeolocationChange skip
            // work until onResult delivers the new collection.
            this.activeRoutesCollection = null;
            this.activeRouteRequest = this.routeManager.requestRoutes(routeOptions, this);
            // Each request restarts the refresh countdown, so the route is re-requested
            // routeRefreshIntervalMs after the last request.
            this.resetRouteRefreshTimer();
        }
    }

    private void cancelRouteRefreshTimer() {
        if (this.routeRefreshTimer != null) {
            this.routeRefreshTimer.cancel();
            this.routeRefreshTimer = null;
        }
    }

    //---- ICancellable --------

    public void cancel() {
        this.stopAlerts();
    }

    public void start() {
        this.startAlerts();
    }
}
