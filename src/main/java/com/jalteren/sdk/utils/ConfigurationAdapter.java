/*
 * Answers configuration questions for requests by reading values from UserPreferences and from the
 * JalterenCore configuration, and stores user, token and device values back into UserPreferences.
 * Most methods pass straight through. getHardwareId creates and saves an installation id on first
 * use.
 */
package com.jalteren.sdk.utils;

import android.os.Build;
import android.text.TextUtils;

import com.jalteren.sdk.JalterenCore;

import java.util.Locale;
import java.util.UUID;

/**
 * Adapts configuration to availve core data
 */
public class ConfigurationAdapter {

    /**
     * Gets Current Device Id
     */
    public String getDeviceId() {
        return UserPreferences.getDeviceId();
    }

    /**
     * Gets Application Version, User Agent Friendly
     */
    public String getAppVersion() {
        return JalterenCore.getInstance().getConfiguration().getVersion();
    }

    public boolean hasActiveUser() {
        return UserPreferences.isLoggedIn();
    }

    public void setHasActiveUser(boolean hasActiveUser) {
        UserPreferences.setLoggedIn(hasActiveUser);
    }

    public void clearActiveUser() {
        UserPreferences.clear();
    }

    public void saveDeviceId(String deviceId) {
        UserPreferences.setDeviceId(deviceId);
    }

    public void setAuthTokenExpirationTime(String time) {
        UserPreferences.setAuthTokenExpireTime(time);
    }

    public void setAuthToken(String token) {
        UserPreferences.setAuthToken(token);
    }

    public String getCurrentLocale() {
        // Joins language and country with a hyphen. For example, "en" and "US" give "en-US"; an
        // empty country gives "en-".
        return Locale.getDefault().getLanguage()
                + "-" + Locale.getDefault().getCountry();
    }

    public String getVendorId() {
        return JalterenCore.getInstance().getConfiguration().getVendorId();
    }

    public String getVendorToken() {
        return JalterenCore.getInstance().getConfiguration().getVendorToken();
    }

    public String getDeviceModel() {
        // This always answers "android", whatever the device. The device's actual model is
        // returned by getDeviceName.
        return "android";
    }

    public String getSdkVersion() {
        return JalterenCore.getInstance().getSdkVersion();
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getHardwareId() {

        String hardwareId = UserPreferences.getInstallationIdHash();

        // TextUtils.isEmpty covers both null and "". The stored device id is cleared before a new
        // random UUID is stored, so a fresh hardware id never sits beside an old device id, and
        // getDeviceId may change after this call.
        if (TextUtils.isEmpty(hardwareId)) {
            UserPreferences.setDeviceId(null);
            UUID uuid = UUID.randomUUID();
            hardwareId = uuid.toString();
            UserPreferences.setInstallationIdHash(hardwareId);
        }

        return hardwareId;
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    public String getVehicleId() {
        return UserPreferences.getVehicleId();
    }
}
