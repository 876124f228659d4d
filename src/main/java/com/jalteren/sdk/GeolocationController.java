package com.jalteren.sdk;

import android.location.Location;

import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.geolocation.IGeolocationSource;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;
import com.jalteren.sdk.geolocation.PlayServicesLocationSource;
import com.jalteren.sdk.phs.IPhsController;
import com.jalteren.sdk.phs.PhsController;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller for device geolocation management
 */
class GeolocationController implements IOnGeolocationChangeListener, IGeolocationController {

    private static final Logger logger = LoggerFactory.getLogger(GeolocationController.class);

    /**
     * Lazily created by the synchronized getInstance, so concurrent first calls share one instance.
     */
    private static GeolocationController instance;

    private Location lastKnown = null;
    /**
     * NaN marks that no bearing is known yet; resetLastKnownLocation restores it.
     */
    private float lastKnownBearing = Float.NaN;
    private boolean isActive = false;
    private boolean isCurrentlyDriving = false;
    private IGeolocationSource locationSource;
    // One time fix listeners
    private ConcurrentLinkedQueue<IOnGeolocationChangeListener> fixListeners;

    private IPhsController phsController;
    private ConcurrentLinkedQueue<IOnGeolocationChangeListener> onGeolocationChangeListeners;
    protected Integer geolocationPriority = null;

    //region Constructors
    /**
     * Constructor
     */
    GeolocationController(IPhsController phsController) {
        this.phsController = phsController;
        fixListeners = new ConcurrentLinkedQueue<IOnGeolocationChangeListener>();
        onGeolocationChangeListeners = new ConcurrentLinkedQueue<IOnGeolocationChangeListener>();

        // 105 = LocationRequest.PRIORITY_NO_POWER
        setPriority(105);
        // Tracking is marked active at construction, so any source set later is activated at once.
        startLocationTracking();
    }
    //endregion

    //region Singleton

    /**
     * Get GeolocationController instance
     *
     * @return GeolocationController instance
     */
    public static synchronized GeolocationController getInstance() {
        if (instance == null) {
            instance = new GeolocationController(PhsController.getInstance());
        }

        return instance;
    }

    //endregion

    /**
     * Set custom location source
     */
    @Override
    public void setLocationSource(IGeolocationSource source) {
        // The old source is deactivated before replacement so two sources never feed updates
        // together.
        if (locationSource != null) {
            logger.debug("Deactivating current location source.");
            locationSource.deactivate();
        }

        locationSource = source;

        // Reapply priority settings
        setPriority(geolocationPriority);

        logger.debug("New location source is set.");

        if (isActive && locationSource != null) {
            locationSource.activate(this);
        }
    }

    /**
     * Set geolocation priority.
     * Note: Will work only if "Google Play Services" used.
     *
     * @param priority LocationRequest.PRIORITY_*
     */
    @Override
    public void setPriority(Integer priority) {
        logger.debug("Set new priority: {}", priority);
        geolocationPriority = priority;
        // Only a PlayServicesLocationSource receives the priority; other sources ignore it, though
        // it is still stored.
        if (locationSource instanceof PlayServicesLocationSource) {
            ((PlayServicesLocationSource) locationSource).setPriority(geolocationPriority);
        }
    }

    /**
     * Get location source priority
     *
     * @return priority in LocationRequest.PRIORITY_*
     */
    @Override
    public Integer getPriority() {
        return geolocationPriority;
    }

    /**
     * Get custom location source
     */
    @Override
    public IGeolocationSource getLocationSource() {
        return locationSource;
    }

    /**
     * Start tracking device location
     */
    @Override
    public synchronized void startLocationTracking() {
        logger.debug("Starting location tracking.");
        isActive = true;
        if (locationSource != null) {
            locationSource.activate(this);
        }
    }

    /**
     * Stop tracking device location
     */
    @Override
    public synchronized void stopLocationTracking() {
        logger.debug("Stopping location tracking.");
        isActive = false;
        if (locationSource != null) {
            locationSource.deactivate();
        }
    }

    /**
     * Manually update current location
     */
    @Override
    public void updateCurrentLocation(Location location) {
        onGeolocationChange(location);
    }

    /**
     * Receive location update from IGeolocationSource tracking
     *
     * @param location Location
     */
    @Override
    public void onGeolocationChange(Location location) {
        logger.debug("Received new location.");
        if (location == null) {
            logger.debug("Received location is null.");
        } else {
            if (location.hasBearing()) {
                lastKnownBearing = location.getBearing();
            } else {
                // Without a reported bearing, it is derived from the previous fix to this one; on
                // the very first fix without bearing it stays as before, NaN if never set.
                if (lastKnown != null) {
                    lastKnownBearing = lastKnown.bearingTo(location);
                }
            }
            lastKnown = location;

            // Fix location listeners
            logger.debug("Notifying listeners about first fix");
            // Fix listeners are taken off the queue as they are called, so each one fires at most
            // once and one added meanwhile is called now or on the next fix.
            IOnGeolocationChangeListener listener;
            while ((listener = fixListeners.poll()) != null) {
                listener.onGeolocationChange(lastKnown);
            }

            // Location update listeners
            logger.debug("Notifying listeners about current location");
            for (IOnGeolocationChangeListener locationChangeListener : onGeolocationChangeListeners) {
                locationChangeListener.onGeolocationChange(lastKnown);
            }

            logger.debug("Notifying PHS about new location.");
            // PHS is told only about non-null locations, after all listeners.
            phsController.attach(this).trackLocation(location);
        }
    }

    /**
     * Get last known device location
     *
     * @return Location
     */
    @Override
    public Location getLastKnownLocation() {
        return lastKnown;
    }

    /**
     * Get last known device location bearing
     *
     * @return Bearing in degrees
     */
    @Override
    public float getLastKnownBearing() {
        return lastKnownBearing;
    }

    /**
     * Clean last known location and location bearing
     */
    @Override
    public void resetLastKnownLocation() {
        lastKnown = null;
        lastKnownBearing = Float.NaN;
    }

    /**
     * Returns true if location updates are activated
     */
    @Override
    public boolean isActive() {
        return isActive;
    }

    /**
     * Add listener that will be invoked once a location fix is obtained.
     * If a fix is already obtained invoked immediately.
     *
     * @param callback IOnGeolocationChangeListener
     */
    @Override
    public void addOnFixListener(IOnGeolocationChangeListener callback) {
        if (callback != null) {
            // With a fix already known, the callback runs now on the caller's thread and is never
            // queued.
            if (getLastKnownLocation() != null) {
                callback.onGeolocationChange(lastKnown);
            } else {
                fixListeners.add(callback);
            }
        }
    }

    /**
     * Remove previously added one time fix listener
     *
     * @param callback IOnGeolocationChangeListener
     */
    @Override
    public void removeOnFixListener(IOnGeolocationChangeListener callback) {
        if (callback != null) {
            fixListeners.remove(callback);
        }
    }

    //region Driving mode

    /**
     * Set device driving mode - In car or not.
     * <p>
     * When driving = true
     * - Location priority is cleared (null).
     * When driving = false
     * - Location priority changed to PRIORITY_NO_POWER (105).
     *
     * @param isDriving True if user is currently driving
     */
    @Override
    public void setDriving(boolean isDriving) {
        // Priority changes only when driving state actually changes, so repeated calls do not
        // reset a custom priority. Driving clears the priority; not driving sets 105.
        if (isDriving != isCurrentlyDriving) {
            logger.debug("Set driving: {}", isDriving);
            isCurrentlyDriving = isDriving;
            if (isCurrentlyDriving) {
                setPriority(null);
            } else {
                setPriority(105);
            }
        }
    }

    /**
     * Check if user currently driving
     *
     * @return True if driving
     */
    @Override
    public boolean isDriving() {
        return isCurrentlyDriving;
    }

    //endregion

    //region Lifecycle

    /**
     * Shuts down geolocation activity and resets all preference to default values.
     */
    @Override
    public void shutdown() {
        isCurrentlyDriving = false;
        stopLocationTracking();
        resetLastKnownLocation();
        // Priority is restored to 105 directly, then setLocationSource(null) deactivates the
        // current source and reapplies nothing since the source becomes null.
        geolocationPriority = 105;
        fixListeners.clear();
        onGeolocationChangeListeners.clear();
        setLocationSource(null);
    }

    //endregion

    //region Location change listeners

    @Override
    public void addOnGeolocationChangeListener(IOnGeolocationChangeListener listener) {
        // Duplicates are skipped so a listener is notified once per location.
        if (listener != null && !onGeolocationChangeListeners.contains(listener)) {
            onGeolocationChangeListeners.add(listener);
        }
    }

    @Override
    public void removeOnGeolocationChangeListener(IOnGeolocationChangeListener listener) {
        if (listener != null) {
            onGeolocationChangeListeners.remove(listener);
        }
    }

    //endregion

}
