package com.jalteren.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.toolbox.HttpStack;
import com.jalteren.sdk.JalterenException;

import java.util.Calendar;
import java.util.UUID;

/**
 * UserPreferences user preferences utility class
 */
public class UserPreferences {
    /**
     * SDK preferences name
     */
    private static final String SDK_PREFERENCE_NAME = "jalteren_sdk";

    /**
     * CS JALTEREN user auth token
     */
    private static final String CS_AUTH_TOKEN = "jalteren_auth_token";

    /**
     * CS JALTEREN auth token expire time key
     */
    private static final String CS_AUTH_TOKEN_EXPIRE_TIME = "auth_token_expire_time";

    /**
     * CS device id
     */
    private static final String CS_DEVICE_ID = "jalteren_device_id";

    /**
     * Settings server url key
     */
    private static final String SETTINGS_SERVER = "settings_server";

    /**
     * Routing server url key
     */
    private static final String ROUTING_SERVER = "routing_server_mosi";

    /**
     * Traffic state server url key
     */
    private static final String TRAFFIC_STATE_SERVER = "traffic_state_server";

    /**
     * Travel data server url key
     */
    private static final String TRAVEL_DATA_SERVER = "travel_data_server";

    /**
     * Parking server url key
     */
    private static final String PARKING_SERVER = "parking_server";

    /**
     * Incidents server url key
     */
    private static final String INCIDENTS_SERVER = "incidents_server";

    /**
     * Mobile server url key
     */
    private static final String MOBILE_SERVER = "mobile_server";

    /**
     * Analytics server url key
     */
    private static final String ANALYTICS_SERVER = "analytics_server";

    /**
     * Cameras server url key
     */
    private static final String CAMERAS_SERVER = "cameras_server";

    /**
     * Composite tiles server url key
     */
    private static final String COMPOSITE_TILES_SERVER = "comp_tiles_server";

    /**
     * Dust server url key
     */
    private static final String DUST_SERVER = "dust_server";

    /**
     * Fuel server url key
     */
    private static final String FUEL_SERVER = "fuel_server";

    /**
     * Installation client id hash key
     */
    private static final String INSTALLATION_ID_HASH = "installation_id_hash";

    /**
     * Settings unit key
     */
    private static final String SETTINGS_UNITS = "unit";

    /**
     * 30 * 24 * 60 * 60 = 2592000 seconds, passed to Calendar.add as seconds, not milliseconds.
     */
    public static final int VEHICLE_ID_EXPIRATION = 30 * 24 * 60 * 60; // 30
    // days -> 2592000 sec.

    /**
     * App Version key
     */
    private static final String APP_VERSION = "app_version";

    /**
     * Key for the vehicleID
     */
    private static final String VEHICLE_ID = "vehicleID";

    /**
     * Key for the expiration date of the vehicleID
     */
    private static final String VEHICLE_ID_EXPIRES = "vehicleIDExpires";

    /**
     * shared preferences instance
     */
    protected static SharedPreferences settings;

    /**
     * Shared preferences editor
     */
    protected static SharedPreferences.Editor editor;

    /**
     * Singleton instance of HTTP stack
     */
    private static HttpStack httpStack = null;

    /**
     * Tile server url key
     */
    private static final String TILE_SERVER = "tile_server";


    /**
     * Region key
     */
    private static final String REGISTRATION_REGION = "registration_region";

    /**
     * Registration server url key
     */
    private static final String BASE_REGISTRATION_SERVER = "base_reg_server";

    /**
     * Authentication server url key
     */
    private static final String BASE_AUTHENTICATION_SERVER = "base_auth_server";

    /**
     * Defines if user with user preferences is logged in.
     */
    private static final String IS_REGISTERED = "is_user_registered";

    /**
     * Load user preferences for selected context
     * @param context shared preferences context
     */
    public static void load(final Context context) {
        // Loads only once per process; a later call with another context keeps the first
        // SharedPreferences and editor.
        if (settings == null) {
            // All preference methods below dereference settings or editor, so load must run before
            // any of them or they throw NullPointerException.
            settings = context.getSharedPreferences(SDK_PREFERENCE_NAME, Context.MODE_PRIVATE);
            // One shared editor is kept; every setter commits it, which also writes any changes
            // staged but not yet committed.
            editor = settings.edit();
        }
    }

    /**
     * Save preferences
     * @return true if changes is saved and false otherwise
     */
    public static boolean save() {
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    /**
     * Check user preferences is loaded
     * @return true if preferences is loaded
     */
    public static boolean loaded() {
        // Callers can use this to avoid the NullPointerException that any getter throws before
        // load.
        return settings != null;
    }

    /**
     * Returns singleton instance of HTTP stack
     * @return HTTP stack instance
     */
    public static HttpStack getHttpStack() {
        // Null until setHttpStack runs and again after clear.
        return httpStack;
    }

    /**
     * Set HTTP stack instance
     * @param httpClientStack HTTP client stack
     */
    static void setHttpStack(final HttpStack httpClientStack) {
        httpStack = httpClientStack;
    }

    /**
     * Retrieve the deviceId.
     * 
     * @return The deviceId.
     */
    public static String getDeviceId() {
        // An empty string, not null, means no device id has been stored.
        return settings.getString(CS_DEVICE_ID, "");
    }

    /**
     * Sets the deviceID
     * 
     * @param value The deviceID
     */
    public static void setDeviceId(final String value) {
        editor.putString(CS_DEVICE_ID, value);
        editor.commit();
    }

    /**
     * Retrieve the AppVersion
     * 
     * @return The app version
     */
    public static String getAppVersion() {
        return settings.getString(APP_VERSION, "");
    }

    /**
     * Sets the Application Version
     * 
     * @param value The application version
     */
    public static void setAppVersion(final String value) {
        editor.putString(APP_VERSION, value);
        editor.commit();
    }


    /**
     * Retrieve the authorization token.
     * 
     * @return The authorization token.
     */
    public static String getAuthToken() {
        // Unlike getDeviceId, a missing token yields null.
        return settings.getString(CS_AUTH_TOKEN, null);
    }

    /**
     * Retrieve the authorization token expire time.
     * 
     * @return The authorization token expire date and time.
     */
    public static String getAuthTokenExpireTime() {
        // Missing expiry yields an empty string, which getDateFromString turns into null.
        return settings.getString(CS_AUTH_TOKEN_EXPIRE_TIME, "");
    }

    /**
     * Sets the authorization token.
     * 
     * @param value The authorization token.
     */
    public static void setAuthToken(final String value) {
        editor.putString(CS_AUTH_TOKEN, value);
        editor.commit();
    }

    /**
     * Sets the authorization token expire time.
     * 
     * @param expireTime The authorization token expire time.
     */
    public static void setAuthTokenExpireTime(final String expireTime) {
        editor.putString(CS_AUTH_TOKEN_EXPIRE_TIME, expireTime);
        editor.commit();
    }



    /**
     * Gets the mobile server.
     * 
     * @return Mobile server URL
     */
    public static String getMobileServer() {
        return settings.getString(MOBILE_SERVER, null);
    }

    /**
     * Sets the mobile server.
     * 
     * @param value the new value
     */
    public static void setMobileServer(final String value) {
        editor.putString(MOBILE_SERVER, value);
        editor.commit();
    }

    /**
     * Get tile server.
     * 
     * @return the String
     */
    public static String getTTSServer() {
        return settings.getString(TILE_SERVER, null);
    }



    /**
     * Sets the tile server.
     * 
     * @param value the new tile server
     */
    public static void setTTSServer(final String value) {

            // Written and committed immediately, like every other setter.
            editor.putString(TILE_SERVER, value);
        editor.commit();
    }

    /**
     * Gets URL of the analytics service.
     * 
     * @return URL of the analytics service.
     */
    public static String getAnalyticsServer() {
        return settings.getString(ANALYTICS_SERVER, null);
    }

    /**
     * Sets URL of the analytics service.
     * 
     * @param value URL of the analytics service.
     */
    public static void setAnalyticsServer(final String value) {
        editor.putString(ANALYTICS_SERVER, value);
        editor.commit();
    }

    /**
     * Gets URL of the cameras service.
     * 
     * @return URL of the cameras service.
     */
    public static String getCamerasServer() {
        return settings.getString(CAMERAS_SERVER, null);
    }

    /**
     * Sets URL of the cameras service.
     * 
     * @param value URL of the cameras service.
     */
    public static void setCamerasServer(final String value) {
        editor.putString(CAMERAS_SERVER, value);
        editor.commit();
    }



    /**
     * Gets URL of the Composite Tiles service.
     * 
     * @return URL of the Composite Tiles service.
     */
    public static String getCompositeTilesServer() {
        return settings.getString(COMPOSITE_TILES_SERVER, null);
    }

    /**
     * Sets URL of the Composite Tiles service.
     * 
     * @param value URL of the Composite Tiles service.
     */
    public static void setCompositeTilesServer(final String value) {
        editor.putString(COMPOSITE_TILES_SERVER, value);
        editor.commit();
    }

    /**
     * Gets URL of the Dust service.
     * 
     * @return URL of the Dust service.
     */
    public static String getDustServer() {
        return settings.getString(DUST_SERVER, null);
    }

    /**
     * Sets URL of the Dust service.
     * 
     * @param value URL of the Dust service.
     */
    public static void setDustServer(final String value) {
        editor.putString(DUST_SERVER, value);
        editor.commit();
    }

    /**
     * Gets URL of the Fuel service.
     * 
     * @return URL of the Fuel service.
     */
    public static String getFuelServer() {
        return settings.getString(FUEL_SERVER, null);
    }

    /**
     * Sets URL of the Fuel service.
     * 
     * @param value URL of the Fuel service.
     */
    public static void setFuelServer(final String value) {
        editor.putString(FUEL_SERVER, value);
        editor.commit();
    }

    /**
     * Gets URL of the Incidents service.
     * 
     * @return URL of the Incidents service.
     */
    public static String getIncidentsServer() {
        return settings.getString(INCIDENTS_SERVER, null);
    }

    /**
     * Sets URL of the Incidents service.
     * 
     * @param value URL of the Incidents service.
     */
    public static void setIncidentsServer(final String value) {
        editor.putString(INCIDENTS_SERVER, value);
        editor.commit();
    }

    /**
     * Gets URL of the Parking service.
     * 
     * @return URL of the Parking service.
     */
    public static String getParkingServer() {
        return settings.getString(PARKING_SERVER, null);
    }

    /**
     * Sets URL of the Parking service.
     * 
     * @param value URL of the Parking service.
     */
    public static void setParkingServer(final String value) {
        editor.putString(PARKING_SERVER, value);
        editor.commit();
    }

    /**
     * Gets URL of the Settings service.
     * 
     * @return URL of the Settings service.
     */
    public static String getSettingsServer() {
        return settings.getString(SETTINGS_SERVER, null);
    }

    /**
     * Sets URL of the Settings service.
     * 
     * @param value URL of the Settings service.
     */
    public static void setSettingsServer(final String value) {
        editor.putString(SETTINGS_SERVER, value);
        editor.commit();
    }

    /**
     * Gets URL of the TrafficState service.
     * 
     * @return URL of the TrafficState service.
     */
    public static String getTrafficStateServer() {
        return settings.getString(TRAFFIC_STATE_SERVER, null);
    }

    /**
     * Sets URL of the TrafficState service.
     * 
     * @param value URL of the TrafficState service.
     */
    public static void setTrafficStateServer(String value) {
        editor.putString(TRAFFIC_STATE_SERVER, value);
        editor.commit();
    }

    /**
     * Gets URL of the Routing service.
     * 
     * @return URL of the Routing service.
     */
    public static String getRoutingServer() {
        return settings.getString(ROUTING_SERVER, null);
    }

    /**
     * Sets URL of the Routing service.
     * 
     * @param value URL of the Routing service.
     */
    public static void setRoutingServer(String value) {
        editor.putString(ROUTING_SERVER, value);
        editor.commit();
    }


    /**
     * Gets URL of the TravelData service.
     * 
     * @return URL of the TravelData service.
     */
    public static String getTravelDataServer() {
        return settings.getString(TRAVEL_DATA_SERVER, null);
    }

    /**
     * Sets URL of the TravelData service.
     * 
     * @param value URL of the TravelData service.
     */
    public static void setTravelDataServer(String value) {
        editor.putString(TRAVEL_DATA_SERVER, value);
        editor.commit();
    }

    /**
     * Sets the registration server
     * 
     * @param value the registration server URL
     */
    public static void setRegistrationServer(final String value) {
        editor.putString(BASE_REGISTRATION_SERVER, value);
        editor.commit();
    }

    /**
     * Sets the authentication server
     * 
     * @param value the authentication server URL
     */
    public static void setAuthenticationServer(final String value) {
        editor.putString(BASE_AUTHENTICATION_SERVER, value);
        editor.commit();
    }

    /**
     * Get Registration url.
     * 
     * @return the String
     */
    public static String getRegistrationServer() {
        return settings.getString(BASE_REGISTRATION_SERVER, null);
    }

    /**
     * Get Authentication url.
     * 
     * @return the String
     */
    public static String getAuthenticationServer() {
        return settings.getString(BASE_AUTHENTICATION_SERVER, null);
    }

    /**
     * Get region.
     * 
     * @return the String
     */
    public static String getRegion() {
        return settings.getString(REGISTRATION_REGION, null);
    }

    /**
     * Sets the region
     * 
     * @param value the region
     */
    public static void setRegion(final String value) {
        editor.putString(REGISTRATION_REGION, value);
        editor.commit();
    }

    /**
     * Gets the installation ID hash.
     * 
     * @return the installation ID hash.
     */
    public static String getInstallationIdHash() {
        return settings.getString(INSTALLATION_ID_HASH, null);
    }

    /**
     * Sets the installation ID hash.
     * 
     * @param value the installation ID hash.
     */
    public static void setInstallationIdHash(final String value) {
        editor.putString(INSTALLATION_ID_HASH, value);
        editor.commit();
    }

    /**
     * Gets the setting units.
     * 
     * @return the setting units
     */
    public static UNIT getSettingUnits() {
        // Stored as the enum ordinal in a long; any value other than the MILES ordinal reads back
        // as METERS.
        final long index = settings.getLong(SETTINGS_UNITS, UNIT.MILES.ordinal());
        // Reordering the UNIT constants would change what stored values mean.
        return index == UNIT.MILES.ordinal() ? UNIT.MILES : UNIT.METERS;
    }

    /**
     * Sets the setting units.
     * 
     * @param value the setting units
     * @throws JalterenException On null value, with error code 1002
     */
    public static void setSettingUnits(final UNIT value) {
        // Null is rejected before anything is written, so the stored unit stays unchanged.
        if (value == null) {
            throw new JalterenException(1002);
        }
        // Must stay a long: reading this key with getInt would throw ClassCastException.
        editor.putLong(SETTINGS_UNITS, (long)value.ordinal());
        editor.commit();
    }

    /**
     * Checks if is logged in.
     * 
     * @return true, if is logged in
     */
    public static boolean isLoggedIn() {
        return settings.getBoolean(IS_REGISTERED, false);
    }

    /**
     * Set login state.
     * 
     * @param value True if user is logged in
     */
    public static void setLoggedIn(final boolean value) {
        editor.putBoolean(IS_REGISTERED, value);
        editor.commit();
    }

    /**
     * Clear user preferences
     */
    public static void clear() {
        // Removes every key in this preference file, including the vehicle id and server URLs;
        // settings and editor remain usable.
        editor.clear();
        editor.commit();
        // Also forgets the HTTP stack, so getHttpStack returns null until set again.
        httpStack = null;
    }

    /**
     * Retrieve the vehicle ID.
     * 
     * @return The vehicle id.
     */
    public static String getVehicleId() {
        // May generate and store a new id first, so this getter can write to preferences.
        renewVehicleIdIfExpired();
        return settings.getString(VEHICLE_ID, "");
    }

    /**
     * Retrieve the expiration date of the vehicle ID.
     * 
     * @return The vehicle Id expires.
     */
    public static long getVehicleIdExpirationDate() {
        // Returns -1 when no expiry is stored.
        return settings.getLong(VEHICLE_ID_EXPIRES, -1);
    }

    /**
     * Generates a new vehicleID with a new expiration date if the stored one
     * is missing or expired.
     * 
     * @see java.util.Date
     * 
     * @see java.util.Date#getTime()
     */
    private static final void renewVehicleIdIfExpired() {
        // Read directly instead of via getVehicleId, which would recurse back into this method.
        final String vehicleId = settings.getString(VEHICLE_ID, "");
        final long vehicleIdExpirationDate = settings.getLong(VEHICLE_ID_EXPIRES, -1);
        // Renews on empty id, missing expiry (-1) or an expiry earlier than now in epoch
        // milliseconds.
        if (TextUtils.isEmpty(vehicleId) || vehicleIdExpirationDate < 0
                || vehicleIdExpirationDate < Calendar.getInstance().getTime().getTime()) {
            // The expiry is set 30 days from now, e.g. now + 2592000 s.
            final Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.SECOND, VEHICLE_ID_EXPIRATION);

            final long vehicleIdExpires = calendar.getTime().getTime();
            // A random UUID; the id and its expiry are committed in two writes, not atomically.
            setVehicleId(UUID.randomUUID().toString());
            setVehicleIdExpirationDate(vehicleIdExpires);
        }
    }

    /**
     * Sets the vehicle ID.
     * 
     * @param value The vehicle ID
     */
    public static void setVehicleId(final String value) {
        editor.putString(VEHICLE_ID, value);
        editor.commit();
    }

    /**
     * Sets the vehicle ID expiration date.
     * 
     * @param dateMilli Milliseconds since January 1, 1970, midnight GMT.
     * 
     * @see java.util.Date
     * 
     * @see java.util.Date#setTime(long)
     */
    public static void setVehicleIdExpirationDate(final long dateMilli) {
        editor.putLong(VEHICLE_ID_EXPIRES, dateMilli);
        editor.commit();
    }

    /**
     * Returns the value of a saved setting
     * 
     * @param settingName Setting key
     * @return setting value for a key
     */
    public static String getStringSetting(final String settingName) {
        return settings.getString(settingName, null);
    }

    /**
     * Set application setting
     * 
     * @param settingName Setting key
     * @param settingValue Setting value
     */
    public static void setStringSetting(final String settingName, final String settingValue) {
        // A null key is ignored and nothing is written.
        if (settingName != null) {
            editor.putString(settingName, settingValue);
            editor.commit();
        }
    }

    /**
     * Returns the value of a saved setting
     * 
     * @param settingName Setting key
     * @return setting value for a key
     */
    public static long getLongSetting(final String settingName) {
        // A missing key reads as 0, which cannot be told apart from a stored 0.
        return settings.getLong(settingName, 0);
    }

    /**
     * Set application setting
     * 
     * @param settingName Setting key
     * @param settingValue Setting value
     */
    public static void setLongSetting(final String settingName, final long settingValue) {
        // A null key is ignored and nothing is written.
        if (settingName != null) {
            editor.putLong(settingName, settingValue);
            editor.commit();
        }
    }

    /**
     * {@link UNIT} the unit to use, Miles or metric
     */
    public enum UNIT {

        /**
         * The unit is in Miles.
         */
        MILES,
        /**
         * The unit is metric.
         */
        METERS,
    }
}
