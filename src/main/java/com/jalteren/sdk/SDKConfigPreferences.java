/*
 * Saves a fetched SDKConfig into user preferences as one key per field, and rebuilds each
 * sub-configuration from those keys on demand. storeSDKConfig writes a retrieval timestamp first
 * and then every non-null section. Each getter reads its own keys into a new object and falls back
 * to that type's defaults if any read throws. initSDKPreferences seeds the defaults only when no
 * timestamp is stored, and backdates it so configExpired reports true at once. Every timestamp is
 * in SystemClock.elapsedRealtime milliseconds, so stored and current values share the since-boot
 * clock that configExpired subtracts.
 */
package com.jalteren.sdk;

import android.os.SystemClock;

import com.jalteren.sdk.model.SDKConfig;
import com.jalteren.sdk.model.SDKConfig.CamerasConfig;
import com.jalteren.sdk.model.SDKConfig.GasStationsConfig;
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
import com.jalteren.sdk.utils.UserPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member is static and the class is package-private, so only code in this package stores or
 * reads this configuration.
 */
class SDKConfigPreferences {
    private static final Logger logger = LoggerFactory.getLogger(SDKConfigPreferences.class);

    /**
     * Holds the elapsedRealtime value passed to storeSDKConfig; haveConfig treats a stored zero as
     * no config, and configExpired measures age from it.
     */
    private static final String SDK_CONFIG_RETRIEVED_TIME = "sdk_config_retrieved_time";

    /**
     * storeSDKConfig and the matching getter must use the same constant for a field, because a
     * renamed key leaves any value written under the old name unread.
     */
    private static final String SDK_CONFIG_CAMERAS_META_DATA_CACHE_EXPIRY_INTERVAL_INSECONDS = "sdk_config_cameras_meta_data_cache_expiry_interval_inseconds";
    private static final String SDK_CONFIG_CAMERAS_REFRESH_DATA = "sdk_config_cameras_refresh_data";
    private static final String SDK_CONFIG_CAMERAS_REFRESH_LIST = "sdk_config_cameras_refresh_list";

    private static final String SDK_CONFIG_NETWORKING_DEFAULT_REQUEST_TIMEOUT = "sdk_config_networking_default_request_timeout";

    private static final String SDK_CONFIG_INCIDENTS_CACHE_EXPIRY_INTERVAL_INSECONDS = "sdk_config_incidents_cache_expiry_interval_inseconds";
    /**
     * The types, sources and output-field keys are written as longs and read back cast to int by
     * getIncidentsConfig.
     */
    private static final String SDK_CONFIG_INCIDENTS_DEFAULT_TYPES_TOREQUEST = "sdk_config_incidents_default_types_torequest";
    private static final String SDK_CONFIG_INCIDENTS_DEFAULT_SOURCES_TOREQUEST = "sdk_config_incidents_default_sources_torequest";
    private static final String SDK_CONFIG_INCIDENTS_DEFAULT_OUTPUT_FIELDS_TOREQUEST = "sdk_config_incidents_default_output_fields_torequest";
    /**
     * This is the only key written with setStringSetting and read with getStringSetting; reading
     * it as a long would hit the getter's catch and return IncidentsConfig defaults.
     */
    private static final String SDK_CONFIG_INCIDENTS_DEFAULT_SEVERITIES_TOREQUEST = "sdk_config_incidents_default_severities_torequest";
    private static final String SDK_CONFIG_INCIDENTS_REFRESH_LIST = "sdk_config_incidents_refresh_list";

    private static final String SDK_CONFIG_ROUTES_DEFAULT_TYPE = "sdk_config_routes_default_type";
    private static final String SDK_CONFIG_ROUTES_MAX_ALTERNATES = "sdk_config_routes_max_alternates";
    private static final String SDK_CONFIG_ROUTES_REFRESH_TRAVEL_TIMES = "sdk_config_routes_refresh_travel_times";

    private static final String SDK_CONFIG_TRAFFICTILES_CACHE_EXPIRY_INTERVAL_INSECONDS = "sdk_config_traffictiles_cache_expiry_interval_inseconds";
    private static final String SDK_CONFIG_TRAFFICTILES_REFRESH = "sdk_config_traffictiles_refresh";

    private static final String SDK_CONFIG_TRAFFICQUALITY_CACHE_EXPIRY_INTERVAL_INSECONDS = "sdk_config_trafficquality_cache_expiry_interval_inseconds";
    private static final String SDK_CONFIG_TRAFFICQUALITY_REFRESH = "sdk_config_trafficquality_refresh";

    /**
     * These two keys are the only ones read back without an int cast, so their stored long values
     * keep their full range.
     */
    private static final String SDK_CONFIG_LOCATIONS_MANAGER_CACHE_EXPIRY_INTERVAL_MS = "sdk_config_locations_manager_cache_expiry_interval_inmilliseconds";
    /**
     * Holds getUpdateIntervalMs, and getLocationsManagerConfig maps this same key back to
     * setUpdateIntervalMs.
     */
    private static final String SDK_CONFIG_LOCATIONS_MANAGER_REFRESH_MS = "sdk_config_locations_manager_refresh_inmilliseconds";

    private static final String SDK_CONFIG_GASSTATIONS_REFRESH_LIST = "sdk_config_gasstations_refresh_list";
    private static final String SDK_CONFIG_GASSTATIONS_REFRESH_DATA = "sdk_config_gasstations_refresh_data";

    private static final String SDK_CONFIG_PARKING_REFRESH_LIST = "sdk_config_parking_refresh_list";
    private static final String SDK_CONFIG_PARKING_REFRESH_DATA = "sdk_config_parking_refresh_data";

    private static final String SDK_CONFIG_LOCATIONSOURCE_UPDATEINTERVAL = "sdk_config_locationsource_updateinterval";
    private static final String SDK_CONFIG_LOCATIONSOURCE_MAX_INTERVAL = "sdk_config_locationsource_max_interval";
    private static final String SDK_CONFIG_LOCATIONSOURCE_CACHE_EXPIRY_INTERVAL_INSECONDS = "sdk_config_locationsource_cache_expiry_interval_inseconds";

    private static final String SDK_CONFIG_PHS_UPLOAD_INTERVAL = "sdk_config_phs_upload_interval";
    private static final String SDK_CONFIG_PHS_PRIORITY_UPLOAD_INTERVAL = "sdk_config_phs_priority_upload_interval";
    private static final String SDK_CONFIG_PHS_PRIORITY_DURATION = "sdk_config_phs_priority_duration";

    private static final String SDK_CONFIG_SMARTALERTS_FREQUENCY = "sdk_config_smartalerts_frequency";
    private static final String SDK_CONFIG_SMARTALERTS_CONEANGLE = "sdk_config_smartalerts_coneangle";
    private static final String SDK_CONFIG_SMARTALERTS_SPEEDFACTOR = "sdk_config_smartalerts_speedfactor";

    /**
     * Compared inclusively against the elapsedRealtime age in configExpired;
     * initDefaultSDKPreferences backdates its timestamp by this value plus one millisecond.
     */
    private static final long SDK_CONFIG_EXPIRES_TIME = 14400000L; //4 hours
    
    /**
     * Seeds defaults only when haveConfig is false, so a stored config survives repeated calls.
     * The class lock covers the check and the write, so two concurrent callers cannot both store
     * defaults. If reading the timestamp throws, getSdkConfigRetrievedTime returns the current
     * clock, which is nonzero, and no defaults are written.
     */
    public synchronized static void initSDKPreferences() {
        if(!haveConfig()) {
            initDefaultSDKPreferences();
        }
    }

    /**
     * Shares the class lock with initSDKPreferences and overwrites whatever is stored, with no
     * check. For example, with elapsedRealtime at 1,000,000 the stored time is 1,000,000 −
     * 14,400,001 = −13,400,001. configExpired then computes an age of 14,400,001, which is at
     * least 14,400,000, so the config counts as expired.
     */
    static synchronized void initDefaultSDKPreferences() {
        // Stored as already expired so a fresh config gets fetched
        storeSDKConfig(SDKConfig.getDefaultConfig(), SystemClock.elapsedRealtime() - (SDKConfigPreferences.SDK_CONFIG_EXPIRES_TIME + 1));

    }

    /**
     * A null config writes nothing, not even the timestamp. This method is not synchronized, so a
     * direct call can interleave with the synchronized init methods. retrievedTime must come from
     * elapsedRealtime, because configExpired subtracts it from that clock.
     */
    public static void storeSDKConfig(SDKConfig config, long retrievedTime)
    {
        if (config != null) {
            try{
                // The timestamp is written before any section. If a later write throws, the new
                // timestamp and the sections already written remain. The remaining sections keep
                // their earlier values.
                UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_RETRIEVED_TIME,
                        retrievedTime);

                // A null section is skipped, and its keys keep whatever an earlier call stored.
                // Stored values can therefore mix sections from different configs under a single
                // timestamp.
                if (config.getCamerasConfig() != null)
                {
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_CAMERAS_META_DATA_CACHE_EXPIRY_INTERVAL_INSECONDS,
                            config.getCamerasConfig().getMetaDataExpiryInterval());
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_CAMERAS_REFRESH_LIST,
                            config.getCamerasConfig().getRefreshListInterval());
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_CAMERAS_REFRESH_DATA,
                            config.getCamerasConfig().getRefreshDataInterval());
                }

                if (config.getNetworkingConfig() != null)
                {
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_NETWORKING_DEFAULT_REQUEST_TIMEOUT,
                            config.getNetworkingConfig().getDefaultRequestTimeout());
                }

                if (config.getIncidentsConfig() != null)
                {
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_INCIDENTS_CACHE_EXPIRY_INTERVAL_INSECONDS,
                            config.getIncidentsConfig().getCacheExpiryInterval());
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_INCIDENTS_DEFAULT_TYPES_TOREQUEST,
                            config.getIncidentsConfig().getDefaultTypesToRequest());
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_INCIDENTS_DEFAULT_SOURCES_TOREQUEST,
                            config.getIncidentsConfig().getDefaultSourcesToRequest());
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_INCIDENTS_DEFAULT_OUTPUT_FIELDS_TOREQUEST,
                            config.getIncidentsConfig().getDefaultOutputFieldsToRequest());
                    // Stored as a string, unlike every other field here; getIncidentsConfig reads
                    // it back with getStringSetting.
                    UserPreferences.setStringSetting(SDKConfigPreferences.SDK_CONFIG_INCIDENTS_DEFAULT_SEVERITIES_TOREQUEST,
                            config.getIncidentsConfig().getDefaultSeveritiesToRequest());
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_INCIDENTS_REFRESH_LIST,
                            config.getIncidentsConfig().getRefreshListInterval());
                }

                if (config.getRoutesConfig() != null)
                {
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_ROUTES_DEFAULT_TYPE,
                            config.getRoutesConfig().getDefaultRouteType());
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_ROUTES_MAX_ALTERNATES,
                            config.getRoutesConfig().getMaxAlternatives());
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_ROUTES_REFRESH_TRAVEL_TIMES,
                            config.getRoutesConfig().getRefreshTravelTimesInterval());
                }

                if (config.getLocationsManagerConfig() != null)
                {
                    // The update interval is written under the key named REFRESH_MS, and the cache
                    // expiry under CACHE_EXPIRY_INTERVAL_MS; the reader uses the same pairing.
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_LOCATIONS_MANAGER_REFRESH_MS,
                            config.getLocationsManagerConfig().getUpdateIntervalMs());
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_LOCATIONS_MANAGER_CACHE_EXPIRY_INTERVAL_MS,
                            config.getLocationsManagerConfig().getCacheExpiryIntervalMs());
                }

                if (config.getTrafficQualityConfig() != null)
                {
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_TRAFFICQUALITY_CACHE_EXPIRY_INTERVAL_INSECONDS,
                            config.getTrafficQualityConfig().getCacheExpiryIntervalInSeconds());
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_TRAFFICQUALITY_REFRESH,
                            config.getTrafficQualityConfig().getRefreshTrafficQualityInterval());
                }

                if (config.getTrafficTilesConfig() != null)
                {
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_TRAFFICTILES_CACHE_EXPIRY_INTERVAL_INSECONDS,
                            config.getTrafficTilesConfig().getCacheExpiryIntervalInSeconds());
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_TRAFFICTILES_REFRESH,
                            config.getTrafficTilesConfig().getRefreshInterval());
                }

                if (config.getGasStationsConfig() != null)
                {
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_GASSTATIONS_REFRESH_LIST,
                            config.getGasStationsConfig().getRefreshList());
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_GASSTATIONS_REFRESH_DATA,
                            config.getGasStationsConfig().getRefreshData());
                }

                if (config.getParkingConfig() != null)
                {
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_PARKING_REFRESH_LIST,
                            config.getParkingConfig().getRefreshList());
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_PARKING_REFRESH_DATA,
                            config.getParkingConfig().getRefreshData());
                }

                if (config.getLocationSourceConfig() != null)
                {
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_LOCATIONSOURCE_UPDATEINTERVAL,
                            config.getLocationSourceConfig().getUpdateInterval());
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_LOCATIONSOURCE_MAX_INTERVAL,
                            config.getLocationSourceConfig().getMaxInterval());
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_LOCATIONSOURCE_CACHE_EXPIRY_INTERVAL_INSECONDS,
                            config.getLocationSourceConfig().getCacheExpiryIntervalInSeconds());

                }

                if (config.getPhsConfig() != null)
                {
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_PHS_UPLOAD_INTERVAL,
                            config.getPhsConfig().getUploadInterval());
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_PHS_PRIORITY_UPLOAD_INTERVAL,
                            config.getPhsConfig().getPriorityUploadInterval());
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_PHS_PRIORITY_DURATION,
                            config.getPhsConfig().getPriorityDuration());
                }

                if (config.getSmartAlertsConfig() != null)
                {
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_SMARTALERTS_FREQUENCY,
                            config.getSmartAlertsConfig().getAlertFrequency());
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_SMARTALERTS_CONEANGLE,
                            config.getSmartAlertsConfig().getConeAngle());
                    UserPreferences.setLongSetting(SDKConfigPreferences.SDK_CONFIG_SMARTALERTS_SPEEDFACTOR,
                            config.getSmartAlertsConfig().getSpeedFactor());
                }
            }catch(Exception ex){
                // The exception is logged at debug level and swallowed, so the caller cannot tell
                // a partial write from a full one.
                logger.debug("Exception in storeSDKConfig", ex);
            }
        }
    }

    /**
     * Each getter follows this pattern: build a new object, set each field from its key, and
     * return it. A read that throws part-way discards the fields already set and returns the
     * type's defaults instead. The int casts keep only the low 32 bits, so a stored 4,294,967,297
     * reads back as 1.
     */
    public static CamerasConfig getCamerasConfig()
    {
        CamerasConfig retConfig = new CamerasConfig();
        try{
            retConfig.setMetaDataExpiryInterval((int) UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_CAMERAS_META_DATA_CACHE_EXPIRY_INTERVAL_INSECONDS));
            retConfig.setRefreshDataInterval((int) UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_CAMERAS_REFRESH_DATA));
            retConfig.setRefreshListInterval((int) UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_CAMERAS_REFRESH_LIST));
        }catch(Exception ex){
            logger.debug("Exception in getCamerasConfig", ex);
            // Replaces the whole object, so the caller never gets a mix of stored and default
            // fields.
            retConfig = CamerasConfig.getDefaultConfig();
        }
        return retConfig;
    }

    /**
     * Reads both values as longs with no cast; any exception returns LocationsManagerConfig
     * defaults.
     */
    public static LocationsManagerConfig getLocationsManagerConfig()
    {
        LocationsManagerConfig retConfig = new LocationsManagerConfig();
        try{
            retConfig.setCacheExpiryIntervalMs(UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_LOCATIONS_MANAGER_CACHE_EXPIRY_INTERVAL_MS));
            retConfig.setUpdateIntervalMs(UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_LOCATIONS_MANAGER_REFRESH_MS));
        }catch(Exception ex){
            logger.debug("Exception in getTrafficTilesConfig", ex);
            retConfig = LocationsManagerConfig.getDefaultConfig();
        }
        return retConfig;
    }

    public static NetworkingConfig getNetworkingConfig()
    {
        NetworkingConfig retConfig = new NetworkingConfig();
        try{
            // The stored long is cast to int before it is set as the timeout.
            retConfig.setDefaultRequestTimeOut((int) UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_NETWORKING_DEFAULT_REQUEST_TIMEOUT));
        }catch(Exception ex){
            logger.debug("Exception in getNetworkingConfig", ex);
            retConfig = NetworkingConfig.getDefaultConfig();
        }
        return retConfig;

    }

    /**
     * Reads five long keys cast to int plus one string key. A failure on any of them, including
     * the later string read, returns IncidentsConfig defaults.
     */
    public static IncidentsConfig getIncidentsConfig()
    {
        IncidentsConfig retConfig = new IncidentsConfig();
        try{
            retConfig.setCacheExpiryInterval((int) UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_INCIDENTS_CACHE_EXPIRY_INTERVAL_INSECONDS));
            retConfig.setDefaultTypesToRequest((int) UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_INCIDENTS_DEFAULT_TYPES_TOREQUEST));
            retConfig.setDefaultSourcesToRequest((int) UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_INCIDENTS_DEFAULT_SOURCES_TOREQUEST));
            retConfig.setDefaultOutputFieldsToRequest((int) UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_INCIDENTS_DEFAULT_OUTPUT_FIELDS_TOREQUEST));
            // Pairs with the setStringSetting write in storeSDKConfig; this is the only string
            // read in the class.
            retConfig.setDefaultSeveritiesToRequest(UserPreferences.getStringSetting(SDKConfigPreferences.SDK_CONFIG_INCIDENTS_DEFAULT_SEVERITIES_TOREQUEST));
            retConfig.setRefreshListInterval((int) UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_INCIDENTS_REFRESH_LIST));
        }catch(Exception ex){
            logger.debug("Exception in getIncidentsConfig", ex);
            retConfig  = IncidentsConfig.getDefaultConfig();
        }

        return retConfig;
    }

    /**
     * Reads the route type, maximum alternatives and travel-time refresh interval as ints; if any
     * read throws, the method returns RoutesConfig defaults.
     */
    public static RoutesConfig getRoutesConfig()
    {
        RoutesConfig retConfig = new RoutesConfig();
        try{
            retConfig.setDefaultRouteType((int) UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_ROUTES_DEFAULT_TYPE));
            retConfig.setMaxAlternatives((int) UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_ROUTES_MAX_ALTERNATES));
            retConfig.setRefreshTravelTimesInterval((int) UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_ROUTES_REFRESH_TRAVEL_TIMES));
        }catch(Exception ex){
            logger.debug("Exception in getRoutesConfig", ex);
            retConfig = RoutesConfig.getDefaultConfig();
        }
        return retConfig;

    }

    /**
     * Reads the cache expiry and refresh keys written by storeSDKConfig, cast to int; if either
     * read fails, the method returns TrafficQualityConfig defaults.
     */
    public static TrafficQualityConfig getTrafficQualityConfig()
    {
        TrafficQualityConfig retConfig = new TrafficQualityConfig();
        try{
            retConfig.setCacheExpiryIntervalInSeconds((int) UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_TRAFFICQUALITY_CACHE_EXPIRY_INTERVAL_INSECONDS));
            retConfig.setRefreshTrafficQualityInterval((int) UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_TRAFFICQUALITY_REFRESH));
        }catch(Exception ex){
            logger.debug("Exception in getTrafficQualityConfig", ex);
            retConfig = TrafficQualityConfig.getDefaultConfig();
        }
        return retConfig;

    }

    /**
     * Reads the two traffic-tile keys, cast to int; an exception returns TrafficTilesConfig
     * defaults.
     */
    public static TrafficTilesConfig getTrafficTilesConfig()
    {
        TrafficTilesConfig retConfig = new TrafficTilesConfig();
        try{
            retConfig.setCacheExpiryIntervalInSeconds((int)UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_TRAFFICTILES_CACHE_EXPIRY_INTERVAL_INSECONDS));
            retConfig.setRefreshInterval((int) UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_TRAFFICTILES_REFRESH));
        }catch(Exception ex){
            logger.debug("Exception in getTrafficTilesConfig", ex);
            retConfig = TrafficTilesConfig.getDefaultConfig();
        }
        return retConfig;

    }

    /**
     * Reads the list and data refresh values, cast to int; an exception returns GasStationsConfig
     * defaults.
     */
    public static GasStationsConfig getGasStationsConfig()
    {
        GasStationsConfig retConfig = new GasStationsConfig();
        try{
            retConfig.setRefreshList((int) UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_GASSTATIONS_REFRESH_LIST));
            retConfig.setRefreshData((int) UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_GASSTATIONS_REFRESH_DATA));
        }catch(Exception ex){
            logger.debug("exception in getGasStationsConfig", ex);
            retConfig = GasStationsConfig.getDefaultConfig();
        }
        return retConfig;

    }

    /**
     * Mirrors the gas-station getter with the parking keys; an exception returns ParkingConfig
     * defaults.
     */
    public static ParkingConfig getParkingConfig()
    {
        ParkingConfig retConfig = new ParkingConfig();
        try{
            retConfig.setRefreshList((int) UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_PARKING_REFRESH_LIST));
            retConfig.setRefreshData((int) UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_PARKING_REFRESH_DATA));
        }catch(Exception ex){
            logger.debug("exception in getParkingConfig", ex);
            retConfig = ParkingConfig.getDefaultConfig();
        }
        return retConfig;

    }

    /**
     * Reads the update interval, max interval and cache expiry, cast to int; an exception returns
     * LocationSourceConfig defaults.
     */
    public static LocationSourceConfig getLocationsSourceConfig()
    {
        LocationSourceConfig retConfig = new LocationSourceConfig();
        try{
            retConfig.setUpdateInterval((int) UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_LOCATIONSOURCE_UPDATEINTERVAL));
            retConfig.setMaxInterval((int) UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_LOCATIONSOURCE_MAX_INTERVAL));
            retConfig.setCacheExpiryIntervalInSeconds((int) UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_LOCATIONSOURCE_CACHE_EXPIRY_INTERVAL_INSECONDS));
        }catch(Exception ex){
            logger.debug("exception in getLocationsSourceConfig", ex);
            retConfig = LocationSourceConfig.getDefaultConfig();
        }
        return retConfig;

    }

    /**
     * Reads the upload interval, priority upload interval and priority duration, cast to int; an
     * exception returns PHSConfig defaults.
     */
    public static PHSConfig getPHSConfig()
    {
        PHSConfig retConfig = new PHSConfig();
        try{
            retConfig.setUploadInterval((int) UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_PHS_UPLOAD_INTERVAL));
            retConfig.setPriorityUploadInterval((int) UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_PHS_PRIORITY_UPLOAD_INTERVAL));
            retConfig.setPriorityDuration((int)UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_PHS_PRIORITY_DURATION));
        }catch(Exception ex){
            logger.debug("exception in getPHSConfig", ex);
            retConfig = PHSConfig.getDefaultConfig();
        }
        return retConfig;

    }

    /**
     * Reads the frequency, cone angle and speed factor, cast to int; an exception returns
     * SmartAlertsConfig defaults.
     */
    public static SmartAlertsConfig getSmartAlertsConfig()
    {
        SmartAlertsConfig retConfig = new SmartAlertsConfig();
        try{
            retConfig.setAlertFrequency((int) UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_SMARTALERTS_FREQUENCY));
            retConfig.setConeAngle((int) UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_SMARTALERTS_CONEANGLE));
            retConfig.setSpeedFactor((int)UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_SMARTALERTS_SPEEDFACTOR));
        }catch(Exception ex){
            logger.debug("exception in getSmartAlertsConfig", ex);
            retConfig = SmartAlertsConfig.getDefaultConfig();
        }
        return retConfig;

    }

    /**
     * Starts from the current elapsedRealtime and overwrites it with the stored value. The current
     * clock is returned only when the read throws.
     */
    public static long getSdkConfigRetrievedTime(){
        long configTimeStamp = SystemClock.elapsedRealtime();
        try{
            configTimeStamp = UserPreferences.getLongSetting(SDKConfigPreferences.SDK_CONFIG_RETRIEVED_TIME);
        } catch (Exception e) {
            // With this fallback the config looks just fetched: haveConfig is true, and
            // configExpired sees an age near zero, so it reports not expired.
            logger.debug("User preferences is TOAST..");
        }
        return configTimeStamp;
    }

    /**
     * The comparison is inclusive, so the config expires at exactly 14,400,000 ms. Both sides use
     * elapsedRealtime. A stored time larger than the current clock was taken before a reboot, so
     * that config counts as expired too.
     */
    public static boolean configExpired()
    {
        // If the read fell back to the clock, that clock value was taken before the one on the
        // next line, so the age is zero or a few milliseconds.
        long lastSDKTime = SDKConfigPreferences.getSdkConfigRetrievedTime();
        long age = SystemClock.elapsedRealtime() - lastSDKTime;
        // For example, a stored 1,000 and a current 14,401,000 give an age of 14,400,000, which is
        // expired. A current 14,400,999 gives 14,399,999, which is still valid.
        return (age < 0 || age >= SDKConfigPreferences.SDK_CONFIG_EXPIRES_TIME);
    }

    /**
     * Returns false only when the stored timestamp is exactly zero; a backdated default timestamp,
     * even a negative one, counts as present.
     */
    private static boolean haveConfig()
    {
        return getSdkConfigRetrievedTime() != 0;
    }


}
