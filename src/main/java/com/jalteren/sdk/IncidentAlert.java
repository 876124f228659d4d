/*
 * Polls on a timer for traffic incidents around the device and passes new, relevant ones to an
 * alert listener. A poll first asks for congestions (type 8 in the request) and asks for all
 * incidents in the radius only when a type 3 incident comes back; without a location it waits for
 * a fix and retries. Both paths end in onResult, which drops incidents alerted within the last
 * hour, keeps those inside the forward cone that pass the filter, sorts and reports them, and
 * rearms the timer. The timer, isInProgress, currentRequest and fixListener are the shared state
 * that cancel tears down, and construction schedules the first poll.
 */
package com.jalteren.sdk;

import android.location.Location;

import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncidentAlert implements ICancellable, IncidentsManager.IIncidentsResponseListener {
    /**
     * How long, in milliseconds (one hour), an alerted incident is held back from being alerted
     * again.
     */
    private static final int ALERT_STORAGE_TIME = 3600000;
    private final Logger logger = LoggerFactory.getLogger(IncidentAlert.class);
    /**
     * Floor for the device speed when sizing the radius, so a stopped or slow device still gets a
     * nonzero search radius.
     */
    private final float MIN_SPEED_ALLOWED_MPS = 4.4704f; // 10 mph ~= 16 km/h ~= 4.4704 m/s
    private Timer timer;
    /**
     * Set while a congestion or all-incidents request is outstanding, so a timer tick cannot start
     * a second one; cleared by onResult, onError and cancel.
     */
    private boolean isInProgress = false;
    private ICancellable currentRequest = null;
    /**
     * The fix listener of a poll that waits for a location, removed again by cancel.
     */
    private IOnGeolocationChangeListener fixListener = null;
    /**
     * Options of the latest radius request, read by getLastRequestedDistance; null when the last
     * attempt found no location.
     */
    private IncidentsManager.IncidentRadiusOptions requestParams = null;
    private float speedFactor;
    /**
     * Full width of the forward cone; an incident is kept only if its bearing angle is at most
     * half of this.
     */
    private float forwardConeAngle = 0.0f;
    private long alertIntervalMs;
    private IGeolocationController geolocationController;
    private IncidentsManager incidentManager;
    private AlertsManager.IIncidentsAlertListener listener;
    private AlertsManager.IFilter<Incident> filter;
    private Comparator<Incident> comparator;
    /**
     * Maps an incident id to the time in milliseconds it was last passed to the listener; entries
     * are only overwritten, never removed.
     */
    private Map<Long, Long> notifiedIncidentsMap;

    /**
     * A null comparator or filter falls back to the IncidentUtils defaults, and a null geolocation
     * controller throws. The first poll runs alertIntervalMs after construction.
     */
    IncidentAlert(AlertsManager.IIncidentsAlertListener onResultListener, int alertIntervalMs, float speedFactor, AlertsManager.IFilter<Incident> filter, Comparator<Incident> comparator, float coneAngle,
                  IGeolocationController geoLocationController) {
        this.listener = onResultListener;
        this.alertIntervalMs = alertIntervalMs;
        this.speedFactor = speedFactor;
        this.filter = filter;
        this.comparator = comparator;
        this.notifiedIncidentsMap = new HashMap<Long, Long>();
        if (comparator == null) {
            this.comparator = IncidentUtils.getDefaultComparator();
        }
        if (filter == null) {
            this.filter = IncidentUtils.getDefaultFilter();
        }
        if (geoLocationController == null) {
            throw JalterenException.getParameterNullException("geoLocationController");
        }
        this.incidentManager = new IncidentsManager();
        this.forwardConeAngle = coneAngle;
        this.geolocationController = geoLocationController;
        start();
    }

    @Override
    public void cancel() {
        isInProgress = false;
        if (currentRequest != null) {
            currentRequest.cancel();
            currentRequest = null;
        }
        geolocationController.removeOnFixListener(fixListener);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Schedules a single poll alertIntervalMs from now; the next one is scheduled only when a
     * request's result or error arrives.
     */
    public void start() {
        resetUpdateTimer();
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so a fresh Timer is created on every
     * reset.
     */
    private void resetUpdateTimer() {
        logger.debug("Resetting alert update timer. Next update will be in {} milliseconds", alertIntervalMs);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // One-shot task that runs on the Timer's own background thread, not the caller's.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                requestCongestions();
            }
        }, alertIntervalMs);
    }

    /**
     * Called from the timer thread or from a fix callback, and skipped while a request is running.
     * The answer to the congestion request decides whether a second, all-incidents request
     * follows.
     */
    private void requestCongestions() {
        if (isInProgress) return;
        requestParams = generateRadiusOptions();
        if (requestParams != null) {
            logger.debug("Request congestions");
            isInProgress = true;
            // Only this first request is restricted to type 8; requestAllIncidents builds fresh
            // options and sets no type.
            requestParams.setIncidentType(8);
            currentRequest = incidentManager.getIncidentsInRadius(requestParams, new IncidentsManager.IIncidentsResponseListener() {
                @Override
                public void onResult(List<Incident> data) { // if no congestions around - don't request all
                    if (!isFlowIncidentsPresent(data)) {
                        logger.debug("No congestions around! Do not request all incidents");
                        // The cleared list makes onResult rearm the timer and report nothing.
                        data.clear();
                        IncidentAlert.this.onResult(data);
                    } else {
                        logger.debug("Congestions present - requesting all incidents");
                        // isInProgress stays true until the all-incidents request answers through
                        // this class's onResult or onError.
                        requestAllIncidents();
                    }
                }

                @Override
                public void onError(Error error) {
                    IncidentAlert.this.onError(error);
                }
            });
        } else {
            logger.debug("Request congestions: current locaiton is not ready - waiting for current location");
            // No timer is rearmed on this path, so polling resumes from this fix callback;
            // isInProgress is still false, so the retry is not blocked.
            fixListener = new IOnGeolocationChangeListener() {
                @Override
                public void onGeolocationChange(Location location) {
                    requestCongestions();
                }
            };
            geolocationController.addOnFixListener(fixListener);
        }
    }

    /**
     * True once any incident of type 3 is found; a null or empty list gives false.
     */
    private boolean isFlowIncidentsPresent(List<Incident> data) {
        boolean result = false;
        if (data != null && !data.isEmpty()) {
            for (Incident incident : data) {
                if (incident.getType() == 3) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private void requestAllIncidents() {
        requestParams = generateRadiusOptions();
        if (requestParams != null) {
            logger.debug("Request all incidents");
            // Answers go straight to this class's onResult and onError, which end the poll cycle.
            currentRequest = incidentManager.getIncidentsInRadius(requestParams, this);
        } else {
            logger.debug("Request all incidents: current locaiton is not ready - waiting for current location");
            fixListener = new IOnGeolocationChangeListener() {
                @Override
                public void onGeolocationChange(Location location) {
                    requestAllIncidents();
                }
            };
            geolocationController.addOnFixListener(fixListener);
        }
    }

    /**
     * Returns null without a last known location. The radius is the distance covered in an hour at
     * the current speed, divided by speedFactor: a stopped device uses 4.4704 m/s, giving 16093.44
     * m, 16.09 km or about 10 miles, and 5 miles with a speedFactor of 2.
     */
    private IncidentsManager.IncidentRadiusOptions generateRadiusOptions() {
        IncidentsManager.IncidentRadiusOptions result = null;
        Location currentLocation = geolocationController.getLastKnownLocation();
        if (currentLocation == null) {
            logger.debug("Unable to get current location");
        } else {
            GeoPoint curGeoPoint = new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude());
            float speedMps = Math.max(currentLocation.getSpeed(), MIN_SPEED_ALLOWED_MPS);
            float radiusMeters = speedMps * 60 * 60;
            // The request's radius is in the user's units: miles or kilometres.
            float radius = radiusMeters / 1000.0f;
            if (UserPreferences.getSettingUnits() == UserPreferences.UNIT.MILES) {
                radius = (float) GeoUtils.kmToMi(radius);
            }
            result = new IncidentsManager.IncidentRadiusOptions(curGeoPoint, radius / speedFactor);
        }
        return result;
    }

    /**
     * Receives both the all-incidents answer and the cleared congestion list; data must not be
     * null. The next poll is scheduled before processing, counted from this moment.
     */
    @Override
    public void onResult(List<Incident> data) {
        isInProgress = false;
        currentRequest = null;
        resetUpdateTimer();
        Iterator<Incident> notifyResultIterator = data.iterator();
        while (notifyResultIterator.hasNext()) {
            Incident incident = notifyResultIterator.next();
            Long shown = notifiedIncidentsMap.get(incident.getId());
            // Incidents reported within the last hour are dropped. The others are stamped with the
            // current time only once reported, so one dropped by the cone or filter can come later.
            if (shown != null && (System.currentTimeMillis() - shown) < ALERT_STORAGE_TIME) {
                notifyResultIterator.remove();
            }
        }
        if (data.isEmpty()) {
            logger.debug("Looks like there are no new incidents to report");
        } else {
            logger.debug("Received incidents to alert. Amount before filter: " + data.size());
            if (this.listener != null) {
                // The listener receives a new list holding the surviving incidents, separate from
                // data.
                List<Incident> dataToReport = new ArrayList<Incident>();
                for (Incident inc : data) {
                    dataToReport.add(inc);
                }
                dataToReport = filterData(dataToReport);
                logger.debug("Amount after filter: " + dataToReport.size());
                if (!dataToReport.isEmpty()) {
                    if (this.comparator != null) {
                        Collections.sort(dataToReport, this.comparator);
                    }
                    // Only incidents actually reported are stamped, after filtering and sorting.
                    for (Incident inc : dataToReport) {
                        notifiedIncidentsMap.put(inc.getId(), System.currentTimeMillis());
                    }
                    this.listener.onResult(dataToReport);
                }
            }
        }
    }

    /**
     * Returns an empty list when there is no location or the bearing is NaN, so nothing is
     * alerted. Each examined incident gets its distance in metres set, which the default
     * comparators order by.
     */
    private List<Incident> filterData(List<Incident> data) {
        List<Incident> result = new ArrayList<Incident>();
        // distanceBetween writes its result into this one-element array, reused for every
        // incident.
        float[] distance = new float[1];
        Location currentLocation = geolocationController.getLastKnownLocation();
        float currentHeading = geolocationController.getLastKnownBearing();
        logger.debug("Filtering incidents to alert");
        logger.debug("Last known location: {}", currentLocation);
        logger.debug("Last known heading: {}", currentHeading);
        if (currentLocation == null || Float.isNaN(currentHeading)) {
            logger.debug("Last known position is not determined. Terminating");
        } else {
            for (Incident incident : data) {
                Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), incident.getLatitude(),
                        incident.getLongitude(), distance);
                // Set before the cone check, so skipped incidents also carry an updated distance.
                incident.setDistance(distance[0]);
                double angle = incident.getBearingAngle(currentLocation, currentHeading);
                logger.debug("Sampling incident [{}]. Location: {},{}. Bearing: {}", incident.getId(), incident.getLatitude(), incident.getLongitude(), angle);
                if (angle > forwardConeAngle / 2.0f)
                    continue; // do not report incidents out of forward moving cone
                if (this.filter != null) {
                    if (!this.filter.isItemAllowed(incident)) {
                        continue;
                    }
                }
                result.add(incident);
            }
        }
        return result;
    }

    /**
     * Radius of the latest built request, in miles or kilometres after division by speedFactor, or
     * -1 when the last attempt found no location.
     */
    public double getLastRequestedDistance() {
        return requestParams != null ? requestParams.getRadius() : -1;
    }

    @Override
    public void onError(Error error) {
        isInProgress = false;
        currentRequest = null;
        resetUpdateTimer();
        if (this.listener != null) {
            this.listener.onError(error);
        }
    }
}
