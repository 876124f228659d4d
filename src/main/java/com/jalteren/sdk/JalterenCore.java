package com.jalteren.sdk;

import android.content.Context;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.jalteren.sdk.activityrecognition.ActivityRecognitionController;
import com.jalteren.sdk.auth.JalterenAuthenticator;
import com.jalteren.sdk.geolocation.IGeolocationSource;
import com.jalteren.sdk.geolocation.PlayServicesLocationSource;
import com.jalteren.sdk.phs.PhsController;
import com.jalteren.sdk.transport.RequestExecutor;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Main interface for getting access to All managers and getting preferences information
 * 
 */
public final class JalterenCore {
	
	/**
	 * No int data was available.
	 */
	public static final int NO_VALUE					 				= Integer.MIN_VALUE;
	
    /**
     * This interface should be implemented by classes that want to get
     * notified when the SDK is ready
     */
    public static interface OnJalterenReadyListener {

        /**
         * Called when the SDK has completed authentication
         */
        void onJalterenReady();
    }

    private static CopyOnWriteArrayList<OnJalterenReadyListener> onReadyListeners = 
    		new CopyOnWriteArrayList<OnJalterenReadyListener>();
	
	private static final Logger logger 					= LoggerFactory.getLogger(JalterenCore.class);
	private static Handler handler;

	private static boolean isInitialized               	= false;
	private static JalterenConfig config               	= null;
    private static JalterenAuthenticator.IOnAuthCompletedListener authCompletedListener = null;
    private static long SESSION_PAUSE_TIME_MS   = 10000L;
    
    private static boolean isInPassiveMode 				= false;
    
    private static ActivityRecognitionController activityRecognition = null;
    
    private static JalterenCore instance 				    = new JalterenCore();
    
    static GeolocationController getGeolocationController() {
        return GeolocationController.getInstance();
    }

    /**
     * Posted with a delay by endTrackingSession; when it fires the SDK drops to passive mode
     * instead of being reset.
     */
    private static Runnable endSessionRunnable = new Runnable() {
        @Override
        public void run() {
            enablePassiveMode();
        }
    };

	/**
	 * Sets up SDK with default settings loaded from inrixconfig.properties file<br/>
	 * This will set up SDK for further usage
	 * @param context Context
	 * @throws JalterenException
	 */
	public static void initialize(Context context) {
        // A second call keeps the current configuration: it only cancels a pending passive switch
        // and wakes tracking back up. Use the two-argument form to apply a new configuration.
        if (isInitialized) {
            handler.removeCallbacks(endSessionRunnable);
            if (isInPassiveMode) {
                logger.debug("JALTEREN is already initialized. Disabling passive mode");
                disablePassiveMode(context);
            }
        } else {
    		initialize(context, JalterenConfig.loadDefaultOptions(context));
        }
	}
	
	/**
	 * Initializes the SDK with custom settings
	 * @param context Context
	 * @param configuration JalterenConfig
	 */
    @SuppressWarnings("unused")
	public static void initialize(final Context context, final JalterenConfig configuration) {
        // The handler is bound to the main looper so the delayed passive switch always runs on the
        // main thread.
        if (handler == null)
            handler = new Handler(context.getMainLooper());

        // Cancel first so a shutdown scheduled before re-initialization cannot put the fresh
        // session into passive mode.
        handler.removeCallbacks(endSessionRunnable);

		// Re-initializing while already set up resets everything first, including ready listeners,
		// which must be added again.
		synchronized (instance) {
            if (isInitialized) {
                logger.debug("JALTEREN is already initialized. Resetting");
                reset();
            }
            UserPreferences.load(context.getApplicationContext());
            JalterenCore.config = configuration;
            // Throws JalterenConfigException with config stored but isInitialized still false, so a
            // later call starts over.
            validate();
            logger.debug("Jalteren version: {}.", getVersion());
            logger.debug("Jalteren revision: {}.", "e7f17a6e4fb225e87ce2979fb3d719f45bb133ca");
            JalterenAuthenticator authenticator = new JalterenAuthenticator(context, getGeolocationController());
            RequestExecutor.getInstance().init(context.getApplicationContext(), UserPreferences.getHttpStack(), authenticator);
            authCompletedListener = new AuthCompletedListener();
            authenticator.addOnAuthCompleteListener(authCompletedListener);
            SDKConfigPreferences.initSDKPreferences();
            if ( !getGeolocationController().isActive() ) {
                getGeolocationController().startLocationTracking();
            }
            isInitialized = true;
        }
        logger.debug("Start separate thread to continue heavy initialization");
        // Location source and activity recognition are set up off the caller's thread; the same
        // lock means a reset in between leaves isInitialized false and this step is skipped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (instance) {
                    logger.debug("Continue initialize in a separate thread: " + isInitialized);
                        if (isInitialized) {
                            if (getGeolocationController().getLocationSource() == null) {
                                getGeolocationController().setLocationSource(new PlayServicesLocationSource(context.getApplicationContext(), "JALTEREN_SDK"));
                            }

                            if ( !isInPassiveMode )
                                startActivityRecognition(context.getApplicationContext());
                        }
                }
            }
        }).start();
	}

	public static void initialize(final Context context, String filename) throws JalterenException {
        initialize(context, JalterenConfig.loadOptions(context, filename));
	}

	/**
	 * Returns the SDK build version string, including the revision
	 * @return Version string
	 */
	public static String getVersion() {
		return "2.0.10312014.0240.e7f17a6e4fb225e87ce2979fb3d719f45bb133ca";
	}

    /**
     * Returns Sdk version.
     * @return Version string
     */
    public String getSdkVersion() {
        return "2.0.0.0";
    }

    /**
     * Removes listeners, shuts down the request executor, clears UserPreferences
     * and stops activity recognition, tracking and location services.
     *
     */
    public static void reset() {
        // Does nothing if the SDK was never initialized, so it is safe to call twice.
        synchronized (instance) {
            if (isInitialized) {
                logger.debug("Reset!");
                if (handler != null)
                    handler.removeCallbacks(endSessionRunnable);

                isInitialized = false;
                isInPassiveMode = false;

                onReadyListeners.clear();

                if (RequestExecutor.getInstance().getAuthenticator() != null) {
                    RequestExecutor.getInstance().getAuthenticator()
                            .removeOnAuthCompleteListener(authCompletedListener);
                }
                authCompletedListener = null;
                RequestExecutor.getInstance().shutdown();
                UserPreferences.clear();

                if (activityRecognition != null) {
                    activityRecognition.stopActivityRecognition();
                    activityRecognition = null;
                }
                PhsController.getInstance().stopTracking();

                SDKConfigManager.getInstance().shutdown();
                getGeolocationController().shutdown();

                isInitialized = false;
            }
        }

    }

    private static void enablePassiveMode() {
        logger.debug("Enable passive mode");
        stopActivityRecognition();
        setDriving(false);
        isInPassiveMode = true;
    }

    private static void disablePassiveMode(Context context) {
        logger.debug("Disable passive mode");
        // Enable activity recognition to start tracking
        startActivityRecognition(context);
        isInPassiveMode = false;
    }

    /**
     * Schedules switching the SDK to passive mode after the session pause time.
     */
    public static void shutdown() {
        logger.debug("Request to shutdown. Scheduling shutdown in: " + SESSION_PAUSE_TIME_MS/1000 + " sec");
        endTrackingSession();
    }

    /**
     * Get instance
     *
     * @return instance
     */
    public static JalterenCore getInstance() {
        return instance;
    }

    /**
     * Sets location source
     * @param locationSource
     */
    public static void setLocationSource(IGeolocationSource locationSource) {
        logger.debug("Set location source");
        getGeolocationController().setLocationSource(locationSource);
    }

    /**
     * Set driving state
     * @param isDriving boolean
     */
    public static void setDriving(boolean isDriving) {
        logger.debug("Set driving: " + isDriving);
        getGeolocationController().setDriving(isDriving);
    }

    /**
     * Start activity recognition
     * @param context Context
     */
    public static void startActivityRecognition(final Context context) {
        logger.debug("Start activity recognition");
        if (activityRecognition == null) {
            activityRecognition = new ActivityRecognitionController(context, getGeolocationController());
        }
        activityRecognition.startActivityRecognition();
    }

    /**
     * Stop activity recognition
     */
    public static void stopActivityRecognition() {
        logger.debug("Stop activity recognition");
        if (activityRecognition != null) {
            activityRecognition.stopActivityRecognition();
        }
    }

    /**
     * Ends the tracking session: passive mode is enabled
     * after the session pause time.
     */
    public static void endTrackingSession() {
        // Requires an initialized SDK, since handler is created only by initialize. Removing first
        // keeps a single pending switch, so repeated calls restart the 10 s delay.
        logger.debug("endTrackingSession");
        handler.removeCallbacks(endSessionRunnable);
        handler.postDelayed(endSessionRunnable, SESSION_PAUSE_TIME_MS);
    }

    /**
     * Resume tracking session.
     * @param context Context
     */
    public static void resumeTrackingSession(final Context context) {
        logger.debug("resumeTrackingSession");
        // Before the first initialize there is no handler, and nothing pending to cancel.
        if (handler != null)
            handler.removeCallbacks(endSessionRunnable);
        initialize(context);
    }

    /**
     * Returns the JalterenConfig the SDK was initialized with
     * @return JalterenConfig
     */
    public JalterenConfig getConfiguration() {
        return JalterenCore.config;
    }

    /**
     * Determines if the SDK has an authentication token and is ready to use
     *
     * @return true if the authenticator has a token, false otherwise
     */
    public static boolean isReady() {
        final JalterenAuthenticator authenticator = RequestExecutor.getInstance()
                .getAuthenticator();
        return authenticator == null ? false : authenticator.hasToken();
    }

    /**
     * Refused before initialize, and duplicates are ignored; reset clears the list.
     */
    public static boolean addOnJalterenReadyListener(OnJalterenReadyListener listener) {
        if (!isInitialized) {
            return false;
        }
        if (listener != null && !onReadyListeners.contains(listener))
            return onReadyListeners.add(listener);
        return false;
    }

    public static boolean removeOnJalterenReadyListener(OnJalterenReadyListener listener) {
        if (!isInitialized) {
            return false;
        }
        if (listener != null)
            return onReadyListeners.remove(listener);

        return false;
    }

    /**
     * Notifies every ready listener each time authentication succeeds, so a listener may be called
     * more than once.
     */
    private static class AuthCompletedListener implements JalterenAuthenticator.IOnAuthCompletedListener {

        /*
         * (non-Javadoc)
         *
         * @see com.jalteren.sdk.auth.JalterenAuthenticator.
         * IOnAuthCompletedListener#onAuthCompleted(java.lang.String,
         * java.util.Date)
         */
        @Override
        public void onAuthCompleted(String accessToken,
                                    Date tokenExpirationDate) {
            // Iterating the copy-on-write list lets a listener remove itself during the callback.
            for (OnJalterenReadyListener listener : onReadyListeners) {
                listener.onJalterenReady();
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.jalteren.sdk.auth.JalterenAuthenticator.IOnAuthCompletedListener#onAuthError
         * (com.android.volley.VolleyError)
         */
        @Override
        public void onAuthError(VolleyError error) {
            // do nothing
        }
    }

    /**
     * Null config is reported as SDK_NOT_INITIALIZED; an incomplete one as INVALID_CONFIG_FILE.
     */
    private static void validate() {
        if (config == null) {
            throw new JalterenConfigException(
                    JalterenConfigException.SDK_NOT_INITIALIZED);
        } else {
            if (!config.isValid()) {
                throw new JalterenConfigException(
                        JalterenConfigException.INVALID_CONFIG_FILE);
            }
        }
    }

    /**
     *
     * @return Alerts Manager
     */
    public static AlertsManager getAlertsManager() {
        return new AlertsManager();
    }

    /**
     *
     * @return Analytics Manager
     */
    public static AnalyticsManager getAnalyticsManager() {
        return new AnalyticsManager();
    }

    /**
     *
     * @return User Manager
     */
    public static UserManager getUserManager() {		
        return new UserManager();
    }

    /**
     *
     * @return Traffic Manager
     */
    public static TrafficManager getTrafficManager() {
        return new TrafficManager();
    }

    /**
     *
     * @return Tile Traffic Manager
     */
    public static TileManager getTileManager() {
        return new TileManager();
    }

    /**
     *
     * @return SDK Config Manager
     */
    public static SDKConfigManager getSDKConfigManager() {
        return SDKConfigManager.getInstance();
    }

    /**
     *
     * @return Parking Manager
     */
    public static ParkingManager getParkingManager() {
        return new ParkingManager();
    }

    /**
     *
     * @return Route Manager
     */
    public static RouteManager getRouteManager() {
        return new RouteManager();
    }

    /**
     *
     * @return Locations Manager
     */
    public static LocationsManager getLocationsManager() {
        return new LocationsManager();
    }

    /**
     *
     * @return Incidents Manager
     */
    public static IncidentsManager getIncidentsManager() {
        return new IncidentsManager();
    }

    /**
     *
     * @return Gas Station Manager
     */
    public static GasStationManager getGasStationManager() {
        return new GasStationManager();
    }

    /**
     *
     * @return Composite Tile Manager
     */
    public static CompositeTileManager getCompositeTileManager() {
        return new CompositeTileManager();
    }

}
