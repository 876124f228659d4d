/*
 * Holds the SDK configuration as one root object with one nested section per service, each a
 * mutable holder of interval and request settings. Values come either from JSON through Gson,
 * using the @SerializedName keys, or from the static getDefaultConfig factories that chain the
 * fluent setters; the root factory calls every section factory. Every section implements
 * ISDKConfig, so a caller can range-check its interval fields with areRefreshIntervalsValid and
 * learn from getRefreshIntervalTimeUnits whether min and max must be given in seconds or
 * milliseconds. Nothing here validates or fills in defaults on set or on deserialization, so a
 * section or field missing from the JSON stays null or zero until a caller checks it.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * <h1>{@link com.jalteren.sdk.model.SDKConfig} - Object holding the configuration sections used by the SDK.
 * Each section can be populated from JSON or built with its setters; default values are available through
 * the static getDefaultConfig() helpers.
 */
public class SDKConfig {
    //start: smart alerts config
    @SerializedName(value = "SmartAlerts")
    private SmartAlertsConfig smartAlertsConfig;
    //end: smart alerts config

    //start: phs config
    @SerializedName(value = "Phs")
    private PHSConfig phsConfig;
    //end: phs config

    //start: traffic flow tile service config
    @SerializedName(value = "TrafficTiles")
    private TrafficTilesConfig trafficTilesConfig;
    //end: traffic flow tile service config

    //start: traffic quality service config
    @SerializedName(value = "TrafficQuality")
    private TrafficQualityConfig trafficQualityConfig;
    //end: traffic quality service config

    //start: incidents service config
    @SerializedName(value = "Incidents")
    private IncidentsConfig incidentsConfig;
    //end: incident service config

    //start: gas stations service config
    @SerializedName(value = "GasStations")
    private GasStationsConfig gasStationsConfig;
    //end: gas stations service config

    //start: parking service config
    @SerializedName(value = "Parking")
    private ParkingConfig parkingConfig;
    //end: parking service config

    //start: locationsmanager config
    @SerializedName(value = "LocationsManager")
    private LocationsManagerConfig locationsManagerConfig;
    //end: locationsmanager config

    //start: routes service config
    @SerializedName(value = "Routes")
    private RoutesConfig routesConfig;
    //end: routes service config

    //start: cameras service config
    @SerializedName(value = "Cameras")
    private CamerasConfig camerasConfig;
    //end: cameras service config

    //start: networking config
    @SerializedName(value = "Networking")
    private NetworkingConfig networkingConfig;
    //end: networking config

    //start: locationsource config
    @SerializedName(value = "LocationSource")
    private LocationSourceConfig locationSourceConfig;
    //end: locationsource config


    /**
     * static helper function to get an object of type {@link com.jalteren.sdk.model.SDKConfig} populated with default values for each config section.<br>
     */
    public static SDKConfig getDefaultConfig() {
        // Every section factory creates a new object, so each call returns a separate tree and a
        // change to one result never reaches another; the chain works because every setter returns
        // the SDKConfig it was called on. All twelve sections are set, so no getter of this result
        // returns null, unlike a tree read from JSON, where a missing section key leaves that
        // field null.
        SDKConfig cfg = new SDKConfig()
                .setCamerasConfig(CamerasConfig.getDefaultConfig())
                .setGasStationsConfig(GasStationsConfig.getDefaultConfig())
                .setParkingConfig(ParkingConfig.getDefaultConfig())
                .setIncidentsConfig(IncidentsConfig.getDefaultConfig())
                .setLocationSourceConfig(LocationSourceConfig.getDefaultConfig())
                .setNetworkingConfig(NetworkingConfig.getDefaultConfig())
                .setPhsConfig(PHSConfig.getDefaultConfig())
                .setRoutesConfig(RoutesConfig.getDefaultConfig())
                .setSmartAlertsConfig(SmartAlertsConfig.getDefaultConfig())
                .setTrafficQualityConfig(TrafficQualityConfig.getDefaultConfig())
                .setTrafficTilesConfig(TrafficTilesConfig.getDefaultConfig())
                .setLocationsManagerConfig(LocationsManagerConfig.getDefaultConfig());

        return cfg;
    }

    //start: getters/setters
    public CamerasConfig getCamerasConfig() {
        // Returns whatever was last set or deserialized, which is null when the "Cameras" object
        // was absent from the JSON and no setter filled it; the other section getters behave the
        // same way.
        return camerasConfig;
    }
    public LocationsManagerConfig getLocationsManagerConfig(){
        return locationsManagerConfig;
    }
    /**
     * Like every setter in this class, it stores the reference as given, with no null check, and
     * returns this so calls can be chained.
     */
    public SDKConfig setLocationsManagerConfig(LocationsManagerConfig cfg){
        this.locationsManagerConfig = cfg;
        return this;
    }
    public SDKConfig setCamerasConfig(CamerasConfig config) {
        this.camerasConfig = config;
        return this;
    }

    public NetworkingConfig getNetworkingConfig() {
        return networkingConfig;
    }

    public SDKConfig setNetworkingConfig(NetworkingConfig config) {
        this.networkingConfig = config;
        return this;
    }

    public IncidentsConfig getIncidentsConfig() {
        return incidentsConfig;
    }
    public SDKConfig setIncidentsConfig(IncidentsConfig config) {
        this.incidentsConfig = config;
        return this;
    }

    public RoutesConfig getRoutesConfig() {
        return routesConfig;
    }

    public SDKConfig setRoutesConfig(RoutesConfig config) {
        this.routesConfig = config;
        return this;
    }
    public TrafficQualityConfig getTrafficQualityConfig() {
        return trafficQualityConfig;
    }

    public SDKConfig setTrafficQualityConfig(TrafficQualityConfig config) {
        this.trafficQualityConfig = config;
        return this;
    }

    public TrafficTilesConfig getTrafficTilesConfig() {
        return trafficTilesConfig;
    }

    public SDKConfig setTrafficTilesConfig(TrafficTilesConfig config) {
        this.trafficTilesConfig = config;
        return this;
    }

    public GasStationsConfig getGasStationsConfig(){
        return gasStationsConfig;
    }
    public SDKConfig setGasStationsConfig(GasStationsConfig config){
        this.gasStationsConfig = config;
        return this;
    }
    public ParkingConfig getParkingConfig(){
        return parkingConfig;
    }
    public SDKConfig setParkingConfig(ParkingConfig config){
        this.parkingConfig = config;
        return this;
    }
    public LocationSourceConfig getLocationSourceConfig() {
        return locationSourceConfig;
    }

    public SDKConfig setLocationSourceConfig(LocationSourceConfig config) {
        this.locationSourceConfig = config;
        return this;
    }

    public PHSConfig getPhsConfig() {
        return phsConfig;
    }

    public SDKConfig setPhsConfig(PHSConfig config) {
        this.phsConfig = config;
        return this;
    }

    public SmartAlertsConfig getSmartAlertsConfig() {
        return smartAlertsConfig;
    }

    public SDKConfig setSmartAlertsConfig(SmartAlertsConfig config) {
        this.smartAlertsConfig = config;
        return this;
    }
    //end: getters/setters

    //start: CamerasConfig class
    public static class CamerasConfig implements ISDKConfig {
        //default for metadata expiry interval - 3 mins
        private static final int DEFAULT_METADATA_EXPIRY_INTERVAL_INSECONDS = 180;
        //default for refresh list interval - 3 mins
        private static final int DEFAULT_REFRESH_LIST_INTERVAL = 180;

        //default for refresh data interval - 10 mins
        private static final int DEFAULT_REFRESH_DATA_INTERVAL = 600;

        /**
         * Gson fills this from the key MetadataCacheExpiryIntervalInSeconds; a JSON object without
         * the key leaves 0, which fails areRefreshIntervalsValid for any min above zero.
         */
        @SerializedName(value = "MetadataCacheExpiryIntervalInSeconds")
        private int metaDataExpiryInterval;
        @SerializedName(value = "RefreshList")
        private int refreshListInterval;
        @SerializedName(value = "RefreshData")
        private int refreshDataInterval;

        public int getMetaDataExpiryInterval() {
            return metaDataExpiryInterval;
        }

        public CamerasConfig setMetaDataExpiryInterval(int dataExpiryInterval) {
            this.metaDataExpiryInterval = dataExpiryInterval;
            return this;
        }

        public int getRefreshListInterval() {
            return refreshListInterval;
        }

        public CamerasConfig setRefreshListInterval(int refreshInterval) {
            this.refreshListInterval = refreshInterval;
            return this;
        }

        public int getRefreshDataInterval() {
            return refreshDataInterval;
        }

        public CamerasConfig setRefreshDataInterval(int refreshInterval) {
            this.refreshDataInterval = refreshInterval;
            return this;
        }

        /**
         * Builds 180, 180 and 600 seconds for metadata expiry, list refresh and data refresh,
         * taken from the constants above.
         */
        public static CamerasConfig getDefaultConfig() {
            return new CamerasConfig()
                    .setMetaDataExpiryInterval(DEFAULT_METADATA_EXPIRY_INTERVAL_INSECONDS)
                    .setRefreshListInterval(DEFAULT_REFRESH_LIST_INTERVAL)
                    .setRefreshDataInterval(DEFAULT_REFRESH_DATA_INTERVAL);
        }

        /**
         * The bounds are inclusive and all three intervals must lie within them, in the seconds
         * reported by getRefreshIntervalTimeUnits. With the defaults 180, 180 and 600, min 60 and
         * max 600 gives true, while max 300 gives false because the data refresh of 600 exceeds
         * it. If min is greater than max, no value can pass and the result is false.
         */
        public boolean areRefreshIntervalsValid(int min, int max) {
            return (metaDataExpiryInterval >= min && metaDataExpiryInterval <= max) &&
                    (refreshDataInterval >= min && refreshDataInterval <= max) &&
                    (refreshListInterval >= min && refreshListInterval <= max);
        }

        /**
         * Tells callers to give min and max in seconds when validating this section.
         */
        @Override
        public TimeUnits getRefreshIntervalTimeUnits() {
            return TimeUnits.TIME_UNITS_SECONDS;
        }
    }
    //end: CamerasConfig class

    //start: NetworkingConfig class
    public static class NetworkingConfig implements ISDKConfig {
        //default request timeout
        private static final int DEF_DEFAULT_REQUEST_TIMEOUT = 30;
        /**
         * Filled from the key DefaultRequestTimeout; the 30 is applied only through
         * getDefaultConfig, so a JSON object without the key leaves 0.
         */
        @SerializedName(value = "DefaultRequestTimeout")
        private int defaultRequestTimeout;

        public int getDefaultRequestTimeout() {
            return defaultRequestTimeout;
        }

        /**
         * This setter is spelled with a capital O in TimeOut, unlike the getter, so chained calls
         * must use this exact name.
         */
        public NetworkingConfig setDefaultRequestTimeOut(int requestTimeout) {
            this.defaultRequestTimeout = requestTimeout;
            return this;
        }

        /**
         * The default object carries only the timeout of 30, and this class does not state its
         * unit.
         */
        public static NetworkingConfig getDefaultConfig() {
            return new NetworkingConfig()
                    .setDefaultRequestTimeOut(DEF_DEFAULT_REQUEST_TIMEOUT);
        }

        public boolean areRefreshIntervalsValid(int min, int max) {
            return true;
        }

        @Override
        public TimeUnits getRefreshIntervalTimeUnits() {
            return TimeUnits.TIME_UNITS_SECONDS;
        }
    }
    //end: NetworkingConfig class

    //start: LocationSourceConfig class
    public static class LocationSourceConfig implements ISDKConfig {
        //default for cache expiry interval - 3 mins
        private static final int defaultCacheExpiryIntervalInSeconds = 180;
        //default for max interval
        private static final int DEFAULT_MAX_INTERVAL = 1000;

        //default for update interval
        private static final int DEFAULT_UPDATE_INTERVAL = 10000;

        /**
         * Gson maps CacheExpiryIntervalInSeconds, MaxInterval and UpdateInterval onto these three
         * fields; each key missing from the JSON leaves 0.
         */
        @SerializedName(value = "CacheExpiryIntervalInSeconds")
        private int cacheExpiryIntervalInSeconds;
        @SerializedName(value = "MaxInterval")
        private int maxInterval;
        @SerializedName(value = "UpdateInterval")
        private int updateInterval;

        public int getUpdateInterval() {
            return updateInterval;
        }

        public LocationSourceConfig setUpdateInterval(int updateInterval) {
            this.updateInterval = updateInterval;
            return this;
        }

        public int getMaxInterval() {
            return maxInterval;
        }

        public LocationSourceConfig setMaxInterval(int maxInterval) {
            this.maxInterval = maxInterval;
            return this;
        }

        public int getCacheExpiryIntervalInSeconds() {
            return cacheExpiryIntervalInSeconds;
        }

        public LocationSourceConfig setCacheExpiryIntervalInSeconds(int dataExpiryInterval) {
            this.cacheExpiryIntervalInSeconds = dataExpiryInterval;
            return this;
        }

        /**
         * The defaults are 180 for cache expiry, 1000 for max interval and 10000 for update
         * interval.
         */
        public static LocationSourceConfig getDefaultConfig() {
            return new LocationSourceConfig()
                    .setCacheExpiryIntervalInSeconds(defaultCacheExpiryIntervalInSeconds)
                    .setMaxInterval(DEFAULT_MAX_INTERVAL)
                    .setUpdateInterval(DEFAULT_UPDATE_INTERVAL);
        }

        /**
         * Only cache expiry and max interval are range-checked; updateInterval takes no part, so
         * any value passes, including 0 or a negative one. With the defaults, min 60 and max 1000
         * gives true because 180 and 1000 are both inside, while max 999 gives false because of
         * maxInterval.
         */
        public boolean areRefreshIntervalsValid(int min, int max) {
            return (cacheExpiryIntervalInSeconds >= min && cacheExpiryIntervalInSeconds <= max) &&
                    (maxInterval >= min && maxInterval <= max);
        }

        /**
         * Reports seconds, so min and max for this section are compared directly against its
         * stored ints.
         */
        @Override
        public TimeUnits getRefreshIntervalTimeUnits() {
            return TimeUnits.TIME_UNITS_SECONDS;
        }
    }
    //end: LocationSourceConfig class

    //start: GasStationsConfig class
    public static class GasStationsConfig implements ISDKConfig {
        //default for refresh list interval - 3 mins
        private static final int DEFAULT_REFRESH_LIST_INTERVAL = 180;
        //default for refresh data interval - 10 mins
        private static final int DEFAULT_REFRESH_DATA_INTERVAL = 600;

        /**
         * These keys are the same RefreshList and RefreshData names that CamerasConfig uses, but
         * each section is read from its own JSON object, so they do not clash.
         */
        @SerializedName(value = "RefreshList")
        private int refreshList;
        @SerializedName(value = "RefreshData")
        private int refreshData;

        public int getRefreshList() {
            return refreshList;
        }

        public GasStationsConfig setRefreshList(int refreshList) {
            this.refreshList = refreshList;
            return this;
        }

        public int getRefreshData() {
            return refreshData;
        }

        public GasStationsConfig setRefreshData(int refreshData) {
            this.refreshData = refreshData;
            return this;
        }

        /**
         * Sets 180 seconds for the list and 600 seconds for the data refresh.
         */
        public static GasStationsConfig getDefaultConfig() {
            return new GasStationsConfig()
                    .setRefreshList(DEFAULT_REFRESH_LIST_INTERVAL)
                    .setRefreshData(DEFAULT_REFRESH_DATA_INTERVAL);
        }

        /**
         * Inclusive check of both intervals. The defaults 180 and 600 pass for min 180 and max
         * 600, and fail for min 181 because the list interval is then too small.
         */
        public boolean areRefreshIntervalsValid(int min, int max) {
            return (refreshData >= min && refreshData <= max) && (refreshList >= min && refreshList <= max);
        }

        @Override
        public TimeUnits getRefreshIntervalTimeUnits() {
            return TimeUnits.TIME_UNITS_SECONDS;
        }
    }
    //end: GasStationsConfig class

    //start: ParkingConfig class
    public static class ParkingConfig implements ISDKConfig {
        //default for refresh list interval - 3 mins
        private static final int DEFAULT_REFRESH_LIST_INTERVAL = 180;
        //default for refresh data interval - 10 mins
        private static final int DEFAULT_REFRESH_DATA_INTERVAL = 600;

        /**
         * The JSON keys differ from the field names here: RecommendedRefreshIntervalCollection
         * fills refreshList and RecommendedRefreshIntervalDetails fills refreshData. Renaming the
         * Java fields leaves the JSON format unchanged, but changing these keys does not.
         */
        @SerializedName(value = "RecommendedRefreshIntervalCollection")
        private int refreshList;
        @SerializedName(value = "RecommendedRefreshIntervalDetails")
        private int refreshData;

        public int getRefreshList() {
            return refreshList;
        }

        public ParkingConfig setRefreshList(int refreshList) {
            this.refreshList = refreshList;
            return this;
        }

        public int getRefreshData() {
            return refreshData;
        }

        public ParkingConfig setRefreshData(int refreshData) {
            this.refreshData = refreshData;
            return this;
        }

        public static ParkingConfig getDefaultConfig() {
            return new ParkingConfig()
                    .setRefreshList(DEFAULT_REFRESH_LIST_INTERVAL)
                    .setRefreshData(DEFAULT_REFRESH_DATA_INTERVAL);
        }

        /**
         * Same rule as GasStationsConfig: both values must lie within min and max inclusive, so
         * the defaults 180 and 600 need min at most 180 and max at least 600.
         */
        public boolean areRefreshIntervalsValid(int min, int max) {
            return (refreshData >= min && refreshData <= max) && (refreshList >= min && refreshList <= max);
        }

        @Override
        public TimeUnits getRefreshIntervalTimeUnits() {
            return TimeUnits.TIME_UNITS_SECONDS;
        }
    }
    //end: ParkingConfig class

    //start: IncidentsConfig class
    public static class IncidentsConfig implements ISDKConfig {
        //default for cache expiry interval
        private static final int DEFAULT_CACHE_EXPIRY_INTERVAL = 60;
        private static final int DEFAULT_REFRESH_LIST_INTERVAL = 180;
        private static final int DEF_DEFAULT_TYPES_TO_REQUEST = 65535;
        private static final int DEF_DEFAULT_SOURCES_TO_REQUEST = 255;
        private static final int DEF_DEFAULT_OUTPUT_FIELDS_TO_REQUEST = 65535;
        /**
         * The severities default is held as one comma-separated string and passed through as is;
         * nothing in this class parses or checks it.
         */
        private static final String DEF_DEFAULT_SEVERITIES_TO_REQUEST = "0,1,2,3,4";

        /**
         * Default 60 seconds through getDefaultConfig; a JSON object without this key leaves 0.
         */
        @SerializedName(value = "CacheExpiryIntervalInSeconds")
        private int cacheExpiryInterval;

        /**
         * The three int request fields and the severities string are stored as given and are not
         * range-checked by areRefreshIntervalsValid.
         */
        @SerializedName(value = "DefaultTypesToRequest")
        private int defaultTypesToRequest;

        @SerializedName(value = "DefaultSourcesToRequest")
        private int defaultSourcesToRequest;

        @SerializedName(value = "DefaultOutputFieldsToRequest")
        private int defaultOutputFieldsToRequest;

        @SerializedName(value = "DefaultSeveritiesToRequest")
        private String defaultSeveritiesToRequest;

        @SerializedName(value = "RefreshList")
        private int refreshListInterval;

        public int getCacheExpiryInterval() {
            return cacheExpiryInterval;
        }

        public IncidentsConfig setCacheExpiryInterval(int refreshInterval) {
            this.cacheExpiryInterval = refreshInterval;
            return this;
        }

        public int getDefaultTypesToRequest() {
            return defaultTypesToRequest;
        }

        public IncidentsConfig setDefaultTypesToRequest(int defaultTypesToRequest) {
            this.defaultTypesToRequest = defaultTypesToRequest;
            return this;
        }

        public int getDefaultSourcesToRequest() {
            return defaultSourcesToRequest;
        }

        public IncidentsConfig setDefaultSourcesToRequest(int defaultSourcesToRequest) {
            this.defaultSourcesToRequest = defaultSourcesToRequest;
            return this;
        }

        public int getDefaultOutputFieldsToRequest() {
            return defaultOutputFieldsToRequest;
        }

        public IncidentsConfig setDefaultOutputFieldsToRequest(int defaultOutputFieldsToRequest) {
            this.defaultOutputFieldsToRequest = defaultOutputFieldsToRequest;
            return this;
        }

        public String getDefaultSeveritiesToRequest() {
            return defaultSeveritiesToRequest;
        }

        public IncidentsConfig setDefaultSeveritiesToRequest(String defaultSeveritiesToRequest) {
            this.defaultSeveritiesToRequest = defaultSeveritiesToRequest;
            return this;
        }

        public int getRefreshListInterval() {
            return refreshListInterval;
        }

        public IncidentsConfig setRefreshListInterval(int refreshListInterval) {
            this.refreshListInterval = refreshListInterval;
            return this;
        }

        /**
         * The cache expiry of 60 and the list refresh of 180 are the two values that
         * areRefreshIntervalsValid checks; the others are copied unchanged from the constants
         * above.
         */
        public static IncidentsConfig getDefaultConfig() {
            return new IncidentsConfig()
                    .setCacheExpiryInterval(DEFAULT_CACHE_EXPIRY_INTERVAL)
                    .setDefaultTypesToRequest(DEF_DEFAULT_TYPES_TO_REQUEST)
                    .setDefaultSourcesToRequest(DEF_DEFAULT_SOURCES_TO_REQUEST)
                    .setDefaultOutputFieldsToRequest(DEF_DEFAULT_OUTPUT_FIELDS_TO_REQUEST)
                    .setDefaultSeveritiesToRequest(DEF_DEFAULT_SEVERITIES_TO_REQUEST)
                    .setRefreshListInterval(DEFAULT_REFRESH_LIST_INTERVAL);
        }

        /**
         * With the defaults, min 60 and max 180 gives true because the bounds are inclusive; min
         * 61 gives false because of the cache expiry.
         */
        public boolean areRefreshIntervalsValid(int min, int max) {
            return (cacheExpiryInterval >= min && cacheExpiryInterval <= max) && (refreshListInterval >= min && refreshListInterval <= max);
        }

        @Override
        public TimeUnits getRefreshIntervalTimeUnits() {
            return TimeUnits.TIME_UNITS_SECONDS;
        }
    }
    //end: IncidentsConfig class

    //start: RoutesConfig class
    public static class RoutesConfig implements ISDKConfig {
        //default for travel times refresh interval
        private static final int DEFAULT_REFRESH_TRAVEL_TIMES = 180;
        //default route type
        private static final int DEF_DEFAULT_ROUTE_TYPE = 0;
        private static final int DEFAULT_MAX_ALTERNATIVES = 2;

        /**
         * Only RefreshTravelTimes is validated; DefaultType and MaxAlternates are plain ints that
         * any value satisfies here.
         */
        @SerializedName(value = "RefreshTravelTimes")
        private int refreshTravelTimesInterval;
        @SerializedName(value = "DefaultType")
        private int defaultRouteType;
        @SerializedName(value = "MaxAlternates")
        private int maxAlternatives;

        public int getDefaultRouteType() {
            return defaultRouteType;
        }

        public RoutesConfig setDefaultRouteType(int defaultRouteType) {
            this.defaultRouteType = defaultRouteType;
            return this;
        }

        public int getMaxAlternatives() {
            return maxAlternatives;
        }

        public RoutesConfig setMaxAlternatives(int maxAlternatives) {
            this.maxAlternatives = maxAlternatives;
            return this;
        }

        public int getRefreshTravelTimesInterval() {
            return refreshTravelTimesInterval;
        }

        public RoutesConfig setRefreshTravelTimesInterval(int refreshInterval) {
            this.refreshTravelTimesInterval = refreshInterval;
            return this;
        }

        /**
         * Defaults to route type 0, two alternates and a travel-times refresh of 180 seconds.
         */
        public static RoutesConfig getDefaultConfig() {
            return new RoutesConfig()
                    .setDefaultRouteType(DEF_DEFAULT_ROUTE_TYPE)
                    .setMaxAlternatives(DEFAULT_MAX_ALTERNATIVES)
                    .setRefreshTravelTimesInterval(DEFAULT_REFRESH_TRAVEL_TIMES);
        }

        /**
         * Single-field check: with the default of 180, it returns true whenever min is at most 180
         * and max at least 180.
         */
        public boolean areRefreshIntervalsValid(int min, int max) {
            return (refreshTravelTimesInterval >= min && refreshTravelTimesInterval <= max);
        }

        @Override
        public TimeUnits getRefreshIntervalTimeUnits() {
            return TimeUnits.TIME_UNITS_SECONDS;
        }
    }
    //end: RoutesConfig class

    //start: LocationsManagerConfig class
    public static class LocationsManagerConfig implements ISDKConfig {
        //default for cache expiry interval - 3 hrs
        private static final long DEFAULT_CACHE_EXPIRY_INTERVAL_MS = 10800000L;
        //default for update interval - 3 mins
        private static final long DEFAULT_UPDATE_INTERVAL_MS = 180000L;

        /**
         * Both fields are longs in milliseconds: 10800000 ms is 10800000 / 1000 / 3600 = 3 hours,
         * and 180000 ms is 3 minutes. The JSON keys carry no unit and Gson stores the number
         * unchanged, so JSON values must already be in milliseconds to match
         * getRefreshIntervalTimeUnits.
         */
        @SerializedName(value = "CacheExpiryInterval")
        private long cacheExpiryIntervalMs;
        @SerializedName(value = "UpdateInterval")
        private long updateIntervalMs;

        public long getUpdateIntervalMs() {
            return updateIntervalMs;
        }

        public LocationsManagerConfig setUpdateIntervalMs(long updateIntervalMs) {
            this.updateIntervalMs = updateIntervalMs;
            return this;
        }

        public long getCacheExpiryIntervalMs() {
            return cacheExpiryIntervalMs;
        }

        public LocationsManagerConfig setCacheExpiryIntervalMs(long cacheExpiryIntervalMs) {
            this.cacheExpiryIntervalMs = cacheExpiryIntervalMs;
            return this;
        }

        /**
         * Sets the 3-hour cache expiry and the 3-minute update interval, both in milliseconds.
         */
        public static LocationsManagerConfig getDefaultConfig() {
            return new LocationsManagerConfig()
                    .setCacheExpiryIntervalMs(DEFAULT_CACHE_EXPIRY_INTERVAL_MS)
                    .setUpdateIntervalMs(DEFAULT_UPDATE_INTERVAL_MS);
        }

        /**
         * The int bounds widen to long before comparison, so max can be at most Integer.MAX_VALUE,
         * about 24.8 days in milliseconds, and the 3-hour default fits. With the defaults, min
         * 1000 and max 10800000 gives true, while max 10799999 gives false.
         */
        public boolean areRefreshIntervalsValid(int min, int max) {
            return (cacheExpiryIntervalMs >= min && cacheExpiryIntervalMs <= max) &&
                    (updateIntervalMs >= min && updateIntervalMs <= max);
        }

        /**
         * This section and PHSConfig report milliseconds and every other section reports seconds,
         * so one min and max pair cannot serve all sections without converting.
         */
        @Override
        public TimeUnits getRefreshIntervalTimeUnits() {
            return TimeUnits.TIME_UNITS_MILLI_SECONDS;
        }
    }
    //end: LocationsManagerConfig class

    //start: TrafficQualityConfig class
    public static class TrafficQualityConfig implements ISDKConfig {
        //default for traffic quality service query interval
        private static final int DEFAULT_CACHE_EXPIRY_INTERVAL_INSECONDS = 120;
        private static final int DEFAULT_REFRESH_TRAFFIC_QUALITY = 180;

        /**
         * Defaults to 120 seconds through getDefaultConfig; missing from the JSON it stays 0.
         */
        @SerializedName(value = "CacheExpiryIntervalInSeconds")
        private int cacheExpiryIntervalInSeconds;
        @SerializedName(value = "RefreshTrafficQuality")
        private int refreshTrafficQualityInterval;

        public int getCacheExpiryIntervalInSeconds() {
            return cacheExpiryIntervalInSeconds;
        }

        public TrafficQualityConfig setCacheExpiryIntervalInSeconds(int cacheExpiryIntervalInSeconds) {
            this.cacheExpiryIntervalInSeconds = cacheExpiryIntervalInSeconds;
            return this;
        }

        public int getRefreshTrafficQualityInterval() {
            return refreshTrafficQualityInterval;
        }

        public TrafficQualityConfig setRefreshTrafficQualityInterval(int refreshTrafficQualityInterval) {
            this.refreshTrafficQualityInterval = refreshTrafficQualityInterval;
            return this;
        }


        /**
         * Defaults to a 120-second cache expiry and a 180-second refresh.
         */
        public static TrafficQualityConfig getDefaultConfig() {
            return new TrafficQualityConfig()
                    .setCacheExpiryIntervalInSeconds(DEFAULT_CACHE_EXPIRY_INTERVAL_INSECONDS)
                    .setRefreshTrafficQualityInterval(DEFAULT_REFRESH_TRAFFIC_QUALITY);
        }

        /**
         * With the defaults, min 120 and max 180 gives true; min 150 gives false because the cache
         * expiry of 120 is below it.
         */
        public boolean areRefreshIntervalsValid(int min, int max) {
            return (cacheExpiryIntervalInSeconds >= min && cacheExpiryIntervalInSeconds <= max) && (refreshTrafficQualityInterval >= min && refreshTrafficQualityInterval <= max);
        }

        @Override
        public TimeUnits getRefreshIntervalTimeUnits() {
            return TimeUnits.TIME_UNITS_SECONDS;
        }
    }
    //end: TrafficQualityConfig class

    //start: TrafficTilesConfig class
    public static class TrafficTilesConfig implements ISDKConfig {
        //default for traffic flow tile cache expiry and refresh intervals - 90 seconds
        private static final int DEFAULT_CACHE_EXPIRY_INTERVAL_INSECONDS = 90;
        private static final int DEFAULT_REFRESH = 90;

        /**
         * Cache expiry and refresh both default to 90 seconds.
         */
        @SerializedName(value = "CacheExpiryIntervalInSeconds")
        private int cacheExpiryIntervalInSeconds;
        @SerializedName(value = "Refresh")
        private int refreshInterval;

        public int getCacheExpiryIntervalInSeconds() {
            return cacheExpiryIntervalInSeconds;
        }

        /**
         * The parameter name differs from the field, but the value is stored in
         * cacheExpiryIntervalInSeconds.
         */
        public TrafficTilesConfig setCacheExpiryIntervalInSeconds(int pollInterval) {
            this.cacheExpiryIntervalInSeconds = pollInterval;
            return this;
        }

        public int getRefreshInterval() {
            return refreshInterval;
        }

        public TrafficTilesConfig setRefreshInterval(int refreshInterval) {
            this.refreshInterval = refreshInterval;
            return this;
        }

        public static TrafficTilesConfig getDefaultConfig() {
            return new TrafficTilesConfig().setCacheExpiryIntervalInSeconds(DEFAULT_CACHE_EXPIRY_INTERVAL_INSECONDS).setRefreshInterval(DEFAULT_REFRESH);
        }

        /**
         * With both defaults at 90, the check passes exactly when min is at most 90 and max at
         * least 90.
         */
        public boolean areRefreshIntervalsValid(int min, int max) {
            return (cacheExpiryIntervalInSeconds >= min && cacheExpiryIntervalInSeconds <= max) && (refreshInterval >= min && refreshInterval <= max);
        }

        @Override
        public TimeUnits getRefreshIntervalTimeUnits() {
            return TimeUnits.TIME_UNITS_SECONDS;
        }
    }
    //end: TrafficTilesConfig class

    //start: ISDKConfig interface
    public interface ISDKConfig {
        /**
         * Implementations here return true only when every interval field they include lies in the
         * inclusive range from min to max; each section chooses which fields count, and
         * NetworkingConfig includes none.
         */
        public boolean areRefreshIntervalsValid(int min, int max);

        /**
         * Gives the unit in which min and max for areRefreshIntervalsValid must be expressed for
         * this section; every implementation returns a constant.
         */
        public TimeUnits getRefreshIntervalTimeUnits();

        /**
         * Only two units exist, and each section reports exactly one of them.
         */
        public enum TimeUnits {
            TIME_UNITS_MILLI_SECONDS,
            TIME_UNITS_SECONDS
        }
    }
    //end: ISDKConfig interface

    //start: PHSConfig class
    public static class PHSConfig implements ISDKConfig {
        //default for phs upload interval - 1 min
        private static final int DEFAULT_UPLOAD_INTERVAL = 60000;
        //default for phs priority upload interval - 15 secs
        private static final int DEFAULT_PRIORITY_UPLOAD_INTERVAL = 15000;
        //priority phs mode lasts for 2 minutes by default
        private static final int DEFAULT_PRIORITY_DURATION = 120000;

        /**
         * In milliseconds per getRefreshIntervalTimeUnits: the default upload of 60000 ms is 60000
         * / 1000 = 60 seconds, the priority upload of 15000 ms is 15 seconds, and the priority
         * duration of 120000 ms is 2 minutes.
         */
        @SerializedName(value = "UploadInterval")
        private int uploadInterval;
        @SerializedName(value = "PriorityUploadInterval")
        private int priorityUploadInterval;
        @SerializedName(value = "PriorityDuration")
        private int priorityDuration;

        public int getUploadInterval() {
            return uploadInterval;
        }

        public PHSConfig setUploadInterval(int uploadInterval) {
            this.uploadInterval = uploadInterval;
            return this;
        }

        public int getPriorityUploadInterval() {
            return priorityUploadInterval;
        }

        public PHSConfig setPriorityUploadInterval(int priorityUploadInterval) {
            this.priorityUploadInterval = priorityUploadInterval;
            return this;
        }

        public int getPriorityDuration() {
            return priorityDuration;
        }

        public PHSConfig setPriorityDuration(int priorityDuration) {
            this.priorityDuration = priorityDuration;
            return this;
        }

        /**
         * The setters run in a different order from the field declarations; the order does not
         * matter because each one sets a single independent field.
         */
        public static PHSConfig getDefaultConfig() {
            return new PHSConfig()
                    .setPriorityDuration(DEFAULT_PRIORITY_DURATION)
                    .setPriorityUploadInterval(DEFAULT_PRIORITY_UPLOAD_INTERVAL)
                    .setUploadInterval(DEFAULT_UPLOAD_INTERVAL);
        }

        /**
         * All three values must lie within inclusive bounds given in milliseconds. Min 15000 and
         * max 120000 accepts the defaults 120000, 15000 and 60000, while max 60000 rejects them
         * because the priority duration of 120000 exceeds it.
         */
        public boolean areRefreshIntervalsValid(int min, int max) {
            return (priorityDuration >= min && priorityDuration <= max) &&
                    (priorityUploadInterval >= min && priorityUploadInterval <= max) &&
                    (uploadInterval >= min && uploadInterval <= max);
        }

        @Override
        public TimeUnits getRefreshIntervalTimeUnits() {
            return TimeUnits.TIME_UNITS_MILLI_SECONDS;
        }

        /**
         * A separate, looser check that only requires each value to be above zero, with no upper
         * bound. A PHS object read from JSON that lacks any of the three keys keeps 0 there and
         * fails it, while the defaults pass.
         */
        public boolean valid() {
            return this.getUploadInterval() > 0 && this.getPriorityUploadInterval() > 0 && this.getPriorityDuration() > 0;
        }
    }
    //end: PHSConfig class


    //start: SmartAlertsConfig class
    public static class SmartAlertsConfig implements ISDKConfig {
        //by default alerts will be updated every 3 mins
        private static final int DEFAULT_FREQUENCY = 180;
        private static final int DEFAULT_CONE_ANGLE = 90;
        private static final int DEFAULT_SPEED_FACTOR = 10;

        /**
         * Frequency defaults to 180 seconds; the cone angle of 90 and the speed factor of 10 are
         * set alongside it in getDefaultConfig.
         */
        @SerializedName(value = "Frequency")
        private int alertFrequency;
        @SerializedName(value = "ConeAngle")
        private int coneAngle;
        @SerializedName(value = "SpeedFactor")
        private int speedFactor;

        public int getAlertFrequency() {
            return alertFrequency;
        }

        public SmartAlertsConfig setAlertFrequency(int alertFrequency) {
            this.alertFrequency = alertFrequency;
            return this;
        }

        public int getConeAngle() {
            return coneAngle;
        }

        public SmartAlertsConfig setConeAngle(int coneAngle) {
            this.coneAngle = coneAngle;
            return this;
        }

        public int getSpeedFactor() {
            return speedFactor;
        }

        public SmartAlertsConfig setSpeedFactor(int speedFactor) {
            this.speedFactor = speedFactor;
            return this;
        }

        public static SmartAlertsConfig getDefaultConfig() {
            return new SmartAlertsConfig()
                    .setAlertFrequency(DEFAULT_FREQUENCY)
                    .setConeAngle(DEFAULT_CONE_ANGLE)
                    .setSpeedFactor(DEFAULT_SPEED_FACTOR);
        }

        /**
         * Only the frequency is validated; the cone angle and speed factor accept any int here.
         * With the default of 180, min 60 and max 300 gives true.
         */
        public boolean areRefreshIntervalsValid(int min, int max) {
            return (alertFrequency >= min && alertFrequency <= max);
        }

        /**
         * Seconds, matching the 180-second default frequency.
         */
        @Override
        public TimeUnits getRefreshIntervalTimeUnits() {
            return TimeUnits.TIME_UNITS_SECONDS;
        }
    }
    //end: SmartAlertsConfig class
}
