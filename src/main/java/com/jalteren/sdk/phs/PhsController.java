/*
 * Singleton that gathers Location fixes into an upload queue and a small breadcrumb queue, and
 * drives uploads from timer callbacks. trackLocation filters fixes, starts tracking on the first
 * valid one, and keeps points at least 10 meters apart. On each timer tick it either hands off to
 * a sender, which calls back into getPayload to drain the queue, or counts an empty tick.
 * startWrongTrafficTracking switches to turbo mode and the wrong-traffic sender until the timer
 * reports that the duration has ended. State-changing methods are synchronized on the instance,
 * and because monitors are reentrant the sender's getPayload call from inside onTimerTick does not
 * block.
 */
package com.jalteren.sdk.phs;

import android.location.Location;
import android.text.TextUtils;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.SDKConfigManager;
import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.model.ReportWrongTrafficColorConfig;
import com.jalteren.sdk.model.SDKConfig;
import com.jalteren.sdk.utils.UserPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("ConstantConditions")
public final class PhsController implements IPhsController, IPhsTimer.IPhsTimerEvents {

    /**
     * Upper bound in characters for the request URL plus the comma-joined points that
     * getPayload(String, boolean) appends to it.
     */
    static final int MAX_URL_LENGTH = 1300;
    /**
     * Number of consecutive empty-queue ticks before tracking stops; at the default normal
     * interval of 60000 ms this is about 30 minutes.
     */
    static final int MAX_RETRY_TIMES_ON_EMPTY_QUEUE = 30;
    /**
     * Breadcrumbs keep only the newest 5 points, because PhsQueue evicts the oldest when full.
     */
    static final int MAX_BREADCRUMBS_QUEUE_SIZE = 5;
    /**
     * Distance in meters from the last known location at or beyond which a breadcrumb is removed.
     */
    static final float BREADCRUMB_QUALITY_THRESHOLD = 96560.64f;

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully built
     * controller to other threads.
     */
    private static volatile PhsController instance;
    private static final Logger logger = LoggerFactory.getLogger(PhsController.class);

    private IPhsTimer timer;
    private PhsQueue queue;
    private PhsQueue breadcrumbs;
    private IPhsSender sender;
    private IPhsSender wrongTrafficPhsSender;
    private SDKConfigManager configManager;
    private IGeolocationController geolocationController;

    /**
     * The most recently accepted point, which new points are measured against. stopTracking does
     * not reset it, so after a restart the first point must still be 10 meters from the old one.
     */
    private volatile Phs lastPoint;
    private volatile int retryTimes;

    private boolean trackingEnabled;
    private String userId;
    /**
     * Selects which sender a tick uses, and is cleared when the turbo duration ends or tracking
     * stops.
     */
    private boolean wrongTrafficInitiated;

    /**
     * The given timer and senders are used as they are; nothing here registers this controller
     * with them as listener or payload source.
     */
    PhsController(IPhsTimer timer, IPhsSender sender, IPhsSender wrongTrafficPhsSender,
            SDKConfigManager configManager) {
        this.timer = timer;
        this.sender = sender;
        this.wrongTrafficPhsSender = wrongTrafficPhsSender;
        this.queue = new PhsQueue();
        this.breadcrumbs = new PhsQueue(MAX_BREADCRUMBS_QUEUE_SIZE);
        this.configManager = configManager;
    }

    /**
     * The timer and both senders receive this controller, so ticks and payload requests call back
     * into it; the geolocation controller stays null until attach is called.
     */
    private PhsController() {
        this.timer = new PhsTimer(this);
        this.sender = new PhsSender(this);
        this.wrongTrafficPhsSender = new WrongTrafficPhsSender(this);
        this.queue = new PhsQueue();
        this.breadcrumbs = new PhsQueue(MAX_BREADCRUMBS_QUEUE_SIZE);
        this.configManager = JalterenCore.getSDKConfigManager();
    }

    @Override
    public IPhsController attach(IGeolocationController geolocationController) {
        this.geolocationController = geolocationController;
        return this;
    }

    public static IPhsController getInstance() {
        if (instance == null) {
            synchronized (PhsController.class) {
                if (instance == null) {
                    instance = new PhsController();
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized void startTracking() {
        // Reloads the config before starting so that the normal interval reflects the current PHS
        // config, and begins the new session with zero empty ticks.
        if (!this.trackingEnabled) {
            updateTimerFromConfig();
            timer.startNormal();
            retryTimes = 0;
            this.trackingEnabled = true;
        }
    }

    @Override
    public synchronized void startWrongTrafficTracking(ReportWrongTrafficColorConfig config) {
        // Ignored while a wrong-traffic session is already active, so a second report neither
        // restarts the turbo window nor replaces the user id.
        if (!wrongTrafficInitiated) {
            // Update timer parameters from PHS config
            SDKConfig.PHSConfig phsConfig = configManager.getPHSConfig();
            // An invalid PHS config leaves previous timer parameters in place, including the turbo
            // ones. The report's polling values are in seconds and the timer takes milliseconds.
            if (phsConfig.valid()) {
                timer.setTimerParameters(phsConfig.getUploadInterval(),
                        config.getPollingIntervalInSeconds() * PhsTimer.SECONDS,
                        config.getPollingLengthInSeconds() * PhsTimer.SECONDS);
            }
            userId = config.getUserReportId();
            timer.startTurbo();
            retryTimes = 0;
            trackingEnabled = true;
            wrongTrafficInitiated = true;
        }
    }

    @Override
    public synchronized void stopTracking() {
        // Clears only the upload queue; breadcrumbs and lastPoint are kept for later breadcrumb
        // payloads and distance checks.
        timer.stop();
        retryTimes = 0;
        trackingEnabled = false;
        wrongTrafficInitiated = false;
        queue.clear();
    }

    @Override
    public synchronized int getTotalPointsInQueue() {
        return queue.size();
    }

    @Override
    public synchronized void trackLocation(Location location) {
        if (location == null) {
            logger.debug("Tracking point skipped, point is null.");
            return;
        }

        // Phs reads speed, bearing and accuracy, so a fix lacking any of them is dropped before it
        // can start tracking.
        if (!location.hasSpeed() || !location.hasBearing() || !location.hasAccuracy()) {
            logger.debug("Tracking point skipped, location doesn't have required parameters.");
            return;
        }

        startTracking();

        Phs newPhs = new Phs(location, UserPreferences.getVehicleId());
        // The first point after creation is accepted without a distance check, because lastPoint
        // is still null.
        if (lastPoint != null && !newPhs.hasMinDistanceTo(lastPoint)) {
            logger.debug("Tracking point skipped, location too close to the previous point.");
            return;
        }

        lastPoint = newPhs;
        // The same object goes into both queues; draining the upload queue leaves the breadcrumbs
        // untouched.
        queue.add(lastPoint);
        breadcrumbs.add(lastPoint);
        logger.debug("Point added to queue. Point: {}", lastPoint.toQueryString(false));
    }

    @Override
    public synchronized void onTimerTick() {
        if (trackingEnabled) {
            // On the 30th empty tick in a row, stopTracking turns the timer off, and only a new
            // fix or report starts it again; any tick that finds points resets the count.
            if (getTotalPointsInQueue() <= 0) {
                retryTimes++;
                if (retryTimes >= MAX_RETRY_TIMES_ON_EMPTY_QUEUE) {
                    stopTracking();
                }
            } else {
                retryTimes = 0;

                if (wrongTrafficInitiated) {
                    wrongTrafficPhsSender.send(userId);
                } else {
                    sender.send(userId);
                }
            }
        }
    }

    @Override
    public synchronized void onTimerDurationEnded() {
        // Reached when the turbo duration runs out; tracking falls back to normal mode and the
        // regular sender.
        if (trackingEnabled) {
            wrongTrafficInitiated = false;
            timer.startNormal();
        }
    }

    @Override
    public synchronized String getPayload(String initialUrl) {
        return getPayload(initialUrl, true);
    }

    @Override
    public synchronized String getPayload(String initialUrl, boolean addVehicleId) {
        // A null or empty URL returns null and leaves the queue untouched.
        if (!TextUtils.isEmpty(initialUrl)) {
            // With a 300-character URL the budget is 1000; a URL longer than 1300 characters makes
            // the budget negative, so nothing fits and an empty string is returned.
            int maxUrlLength = MAX_URL_LENGTH - initialUrl.length();
            StringBuilder builder = new StringBuilder();

            Phs phs;
            // The point is peeked before it is polled, so one that does not fit stays at the head
            // for the next call. With 80-character points costing 81 each including the comma, 12
            // fit in a budget of 1000 (972 used), and the 13th ends the loop with 28 left.
            while ((phs = queue.peek()) != null) {
                String phsString = phs.toQueryString(addVehicleId);
                int phsLength = phsString.length() + 1;
                if (maxUrlLength < phsLength) {
                    break;
                }
                builder.append(phsString).append(',');

                maxUrlLength -= phsLength;

                queue.poll();
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
                logger.debug("Payload: {}", builder.toString());
            }

            return builder.toString();
        } else {
            logger.warn("Initial url is null or empty.");
        }

        return null;
    }

    @Override
    public synchronized String getPayload() {
        StringBuilder builder = new StringBuilder();
        Phs phs;
        // Drains every point, with the vehicle id included and no length limit.
        while ((phs = queue.peek()) != null) {
            String phsString = phs.toQueryString(true);
            builder.append(phsString).append(',');

            queue.poll();
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
            logger.debug("Payload: {}", builder.toString());
        }

        return builder.toString();
    }

    @Override
    public synchronized String getBreadcrumbsPayload(boolean addVehicleId) {
        if (geolocationController == null) {
            logger.warn("Geolocation controller is not attached. "
                    + "Use attach to attach current geolocation controller.");
            return null;
        }

        StringBuilder builder = new StringBuilder();
        // Iterates over a snapshot so that removing far breadcrumbs from the queue does not
        // disturb the loop.
        Phs[] breadcrumbsArray = breadcrumbs.toArray(new Phs[0]);
        Location location = geolocationController.getLastKnownLocation();

        if (location == null) {
            logger.warn("Last location is null. PHS controller requires last known location to filter breadcrumbs.");
            return null;
        }

        for (Phs phs : breadcrumbsArray) {
            float[] curDist = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), phs.getLatitude(),
                    phs.getLongitude(), curDist);

            if (curDist[0] >= BREADCRUMB_QUALITY_THRESHOLD) {
                breadcrumbs.remove(phs);
            } else {
                String phsString = phs.toQueryString(addVehicleId);
                builder.append(phsString).append(',');
            }
        }

        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
            logger.debug("Breadcrumbs payload: {}", builder.toString());
        }

        return builder.toString();
    }

    final boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    final PhsQueue getQueue() {
        return queue;
    }

    final PhsQueue getBreadcrumbs() {
        return breadcrumbs;
    }

    /**
     * An invalid config keeps whatever timer parameters are already set, which at first are the
     * PhsTimer defaults.
     */
    private void updateTimerFromConfig() {
        // Update timer parameters from PHS config
        SDKConfig.PHSConfig phsConfig = configManager.getPHSConfig();
        if (phsConfig.valid()) {
            timer.setTimerParameters(phsConfig.getUploadInterval(), phsConfig.getPriorityUploadInterval(),
                    phsConfig.getPriorityDuration());
        }
    }
}
