/*
 * Fetches the SDK configuration from the server and hands out its per-feature sections, falling
 * back to built-in defaults. Each getter first asks SDKConfigPreferences whether the stored config
 * has expired and, if so, starts a request, then reads its section from preferences without
 * waiting on that request in this code. At most one request is outstanding, tracked in
 * sdkConfigRequest, which success, failure and shutdown all clear. A successful response is stored
 * with its elapsed-realtime timestamp only when the verifier accepts the whole config, and the
 * listener is told of the new config or of the error.
 */
package com.jalteren.sdk;

import android.os.SystemClock;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.model.SDKConfig;
import com.jalteren.sdk.model.SDKConfig.CamerasConfig;
import com.jalteren.sdk.model.SDKConfig.GasStationsConfig;
import com.jalteren.sdk.model.SDKConfig.ISDKConfig;
import com.jalteren.sdk.model.SDKConfig.IncidentsConfig;
import com.jalteren.sdk.model.SDKConfig.LocationSourceConfig;
import com.jalteren.sdk.model.SDKConfig.LocationsManagerConfig;
import com.jalteren.sdk.model.SDKConfig.NetworkingConfig;
import com.jalteren.sdk.model.SDKConfig.PHSConfig;
import com.jalteren.sdk.model.SDKConfig.ParkingConfig;
import com.jalteren.sdk.model.SDKConfig.RoutesConfig;
import com.jalteren.sdk.model.SDKConfig.SmartAlertsConfig;
import com.jalteren.sdk.model.SDKConfig.TrafficQualityConfig;
import com.jalteren.sdk.model.SDKConfig.TrafficTilesConfig;
import com.jalteren.sdk.model.SDKConfigCollection;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SDKConfigManager {

    /**
     * Errors raised by this manager; both constructors pass straight through to JalterenException,
     * one with a message and one with only a code.
     */
    public static final class SDKConfigManagerException extends JalterenException {

        private static final int BASE_ERROR_CODE = 15000;
        private static final long serialVersionUID = 1L;

        SDKConfigManagerException(String errorMessage, int errorCode) {
            super(errorMessage, errorCode);
        }

        SDKConfigManagerException(int errorCode) {
            super(errorCode);
        }
    }

    /**
     * Gets either a config with a null error on success, or a null config with the VolleyError on
     * failure.
     */
    public interface ISDKConfigChangeListener {
        void onConfigChanged(SDKConfig config, VolleyError error);
    }

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference before the
     * constructor has finished.
     */
    private static volatile SDKConfigManager instance;

    /**
     * Lazily builds the one shared instance with a fresh RequestFactory and the default verifier;
     * the inner null check stops two threads that both passed the outer check from each creating
     * one.
     */
    static final SDKConfigManager getInstance() {
        if (instance == null) {
            synchronized (SDKConfigManager.class) {
                if (instance == null) {
                    instance = new SDKConfigManager(new RequestFactory());
                }
            }
        }
        return instance;
    }

    private final Logger logger = LoggerFactory.getLogger(SDKConfigManager.class);

    private final RequestFactory requestFactory;
    /**
     * Non-null exactly while a configuration request is outstanding; requestConfig uses it to skip
     * duplicate requests.
     */
    private ICancellable sdkConfigRequest;
    private ISDKConfigChangeListener configListener;
    private SDKConfig sdkConfig;
    /**
     * When null, verifyConfigIsValid rejects every section and completeConfigRequest stores
     * nothing, so every getter returns defaults.
     */
    private ISDKConfigVerifier configVerifier;

    /**
     * Takes the verifier explicitly; the single-argument constructor supplies
     * DefaultSDKConfigVerifier.
     */
    SDKConfigManager(RequestFactory factory, ISDKConfigVerifier configVerifier) {
        this.requestFactory = factory;
        this.configVerifier = configVerifier;
    }

    SDKConfigManager(RequestFactory factory) {
        this(factory, new DefaultSDKConfigVerifier());
    }

    /**
     * Synchronized so two getters on different threads cannot both find sdkConfigRequest null and
     * start two requests.
     */
    private synchronized void requestConfig() {

        if (sdkConfigRequest == null) {
            logger.debug("Get Configuration");

            IJalterenRequest request = requestFactory.createGetSdkConfigurationRequest(new Response.Listener<SDKConfigCollection>() {

                @Override
                public void onResponse(SDKConfigCollection configResult) {
                    logger.debug("Get Configuration SUCCESS");
                    // Stores the config before telling the listener; the listener receives it even
                    // if the verifier rejected it and nothing was cached.
                    completeConfigRequest(configResult.getSdkConfig());
                    if (configListener != null)
                        configListener.onConfigChanged(configResult.getSdkConfig(), null);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    logger.debug("Get Configuration FAILED");
                    // Clearing the pending request lets the next getter retry; nothing is stored,
                    // so preferences stay expired and that next getter does retry.
                    sdkConfigRequest = null;
                    if (configListener != null)
                        configListener.onConfigChanged(null, error);
                }
            });
            // Held before executing, so a callback that runs at once (or on another thread) clears
            // it after this assignment and a later getter can refresh again.
            this.sdkConfigRequest = request;
            request.execute();
        } else {
            logger.debug("Get Configuration in progress - SKIPPING");
        }

    }

    /**
     * For example, with an expired config and a request still outstanding, five getter calls reach
     * requestConfig five times but only the first executes a request.
     */
    private void refreshConfigIfExpired() {
        if (SDKConfigPreferences.configExpired()) {
            requestConfig();
        }
    }

    public CamerasConfig getCamerasConfig() {
        refreshConfigIfExpired();
        CamerasConfig camerasConfig = SDKConfigPreferences.getCamerasConfig();
        // The same refresh, read, verify and fallback steps are repeated in every getter below; a
        // rejected section also resets all stored preferences to defaults through
        // verifyConfigIsValid.
        if (!verifyConfigIsValid(camerasConfig)) camerasConfig = CamerasConfig.getDefaultConfig();
        return camerasConfig;
    }

    public NetworkingConfig getNetworkingConfig() {
        refreshConfigIfExpired();
        NetworkingConfig networkingConfig = SDKConfigPreferences.getNetworkingConfig();
        if (!verifyConfigIsValid(networkingConfig))
            networkingConfig = NetworkingConfig.getDefaultConfig();
        return networkingConfig;
    }

    public LocationsManagerConfig getLocationsManagerConfig() {
        refreshConfigIfExpired();
        LocationsManagerConfig locationsManagerConfig = SDKConfigPreferences.getLocationsManagerConfig();
        if (!verifyConfigIsValid(locationsManagerConfig))
            locationsManagerConfig = LocationsManagerConfig.getDefaultConfig();
        return locationsManagerConfig;
    }

    public IncidentsConfig getIncidentsConfig() {
        refreshConfigIfExpired();
        IncidentsConfig incidentsConfig = SDKConfigPreferences.getIncidentsConfig();
        if (!verifyConfigIsValid(incidentsConfig))
            incidentsConfig = IncidentsConfig.getDefaultConfig();
        return incidentsConfig;
    }

    public RoutesConfig getRoutesConfig() {
        refreshConfigIfExpired();
        RoutesConfig routesConfig = SDKConfigPreferences.getRoutesConfig();
        if (!verifyConfigIsValid(routesConfig)) routesConfig = RoutesConfig.getDefaultConfig();
        return routesConfig;
    }

    public TrafficQualityConfig getTrafficQualityConfig() {
        refreshConfigIfExpired();
        TrafficQualityConfig trafficQualityConfig = SDKConfigPreferences.getTrafficQualityConfig();
        if (!verifyConfigIsValid(trafficQualityConfig))
            trafficQualityConfig = TrafficQualityConfig.getDefaultConfig();
        return trafficQualityConfig;
    }

    public TrafficTilesConfig getTrafficTilesConfig() {
        refreshConfigIfExpired();
        TrafficTilesConfig trafficTilesConfig = SDKConfigPreferences.getTrafficTilesConfig();
        if (!verifyConfigIsValid(trafficTilesConfig))
            trafficTilesConfig = TrafficTilesConfig.getDefaultConfig();
        return trafficTilesConfig;
    }

    public GasStationsConfig getGasStationsConfig() {
        refreshConfigIfExpired();
        GasStationsConfig gasStationsConfig = SDKConfigPreferences.getGasStationsConfig();
        if (!verifyConfigIsValid(gasStationsConfig))
            gasStationsConfig = GasStationsConfig.getDefaultConfig();
        return gasStationsConfig;
    }

    public ParkingConfig getParkingConfig() {
        refreshConfigIfExpired();
        ParkingConfig parkingConfig = SDKConfigPreferences.getParkingConfig();
        if (!verifyConfigIsValid(parkingConfig))
            parkingConfig = ParkingConfig.getDefaultConfig();
        return parkingConfig;
    }

    public LocationSourceConfig getLocationsSourceConfig() {
        refreshConfigIfExpired();
        LocationSourceConfig locationSourceConfig = SDKConfigPreferences.getLocationsSourceConfig();
        if (!verifyConfigIsValid(locationSourceConfig))
            locationSourceConfig = LocationSourceConfig.getDefaultConfig();
        return locationSourceConfig;
    }

    public PHSConfig getPHSConfig() {
        refreshConfigIfExpired();
        PHSConfig phsConfig = SDKConfigPreferences.getPHSConfig();
        if (!verifyConfigIsValid(phsConfig)) phsConfig = PHSConfig.getDefaultConfig();
        return phsConfig;
    }

    public SmartAlertsConfig getSmartAlertsConfig() {
        refreshConfigIfExpired();
        SmartAlertsConfig smartAlertsConfig = SDKConfigPreferences.getSmartAlertsConfig();
        if (!verifyConfigIsValid(smartAlertsConfig))
            smartAlertsConfig = SmartAlertsConfig.getDefaultConfig();
        return smartAlertsConfig;
    }

    /**
     * The sdkConfig field keeps the last received config even when it fails verification; only a
     * valid config reaches preferences and resets the expiry clock.
     */
    private void completeConfigRequest(SDKConfig config) {
        sdkConfig = config;
        if (configVerifier != null && configVerifier.isConfigValid(sdkConfig)) {    //Only cache the SDKConfig if it's valid
            SDKConfigPreferences.storeSDKConfig(sdkConfig, SystemClock.elapsedRealtime());
        }
        // Cleared last, after storing, so a getter that sees no pending request also finds the
        // fresh config in preferences.
        sdkConfigRequest = null;
    }

    /**
     * Has a side effect: any rejected section, or a missing verifier, reinitialises the whole of
     * SDKConfigPreferences to defaults, not just that section.
     */
    private boolean verifyConfigIsValid(ISDKConfig config) {
        if (configVerifier != null && configVerifier.isIndividualConfigValid(config)) {
            return true;
        } else {
            SDKConfigPreferences.initDefaultSDKPreferences();
            return false;
        }
    }

    /**
     * Sets the listener told of each new config, or of the error when a request fails.
     */
    public void setConfigChangeListener(ISDKConfigChangeListener listener) {
        // Replaces any earlier listener; passing null stops notifications, since both callbacks
        // check for null.
        this.configListener = listener;
    }

    /**
     * Cancels only the outstanding request and clears the field so a later getter can start a new
     * one; the listener and stored config are kept.
     */
    public void shutdown() {
        if (sdkConfigRequest != null) {
            sdkConfigRequest.cancel();
            sdkConfigRequest = null;
        }
    }
}
