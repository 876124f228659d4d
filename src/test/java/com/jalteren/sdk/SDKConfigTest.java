/*
 * Checks that the SDK configuration starts from built-in defaults, switches to the gateway's
 * values after sign-in, passes them on to the managers' refresh intervals, and reports success or
 * failure to a change listener. The listener writes two volatile fields from its callback, and
 * waitFor polls them on the test thread. Expiry of a stored config is judged against the
 * time-since-boot clock.
 */
package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.android.volley.VolleyError;
import com.jalteren.sdk.model.SDKConfig;

import org.junit.Test;

public class SDKConfigTest extends GatewayTestBase {

    /**
     * Volatile so that writes made on the callback's thread are seen by the polling loop in
     * waitFor.
     */
    private volatile SDKConfig heardConfig;
    private volatile VolleyError heardError;

    /**
     * Records the latest config and error passed to the change listener.
     */
    private void listen() {
        JalterenCore.getSDKConfigManager().setConfigChangeListener((config, error) -> {
            heardConfig = config;
            heardError = error;
        });
    }

    @Test
    public void defaultsUntilTheGatewayAnswersThenItsValues() {
        SDKConfigManager manager = JalterenCore.getSDKConfigManager();
        // Before sign-in both refresh values hold the default of 180.
        assertEquals(180, manager.getParkingConfig().getRefreshList());
        assertEquals(180, manager.getIncidentsConfig().getRefreshListInterval());
        listen();

        signIn();
        // Blocks until the gateway's config has reached the listener.
        waitFor(() -> heardConfig != null);

        assertNull(heardError);
        assertEquals(300, manager.getParkingConfig().getRefreshList());
        assertEquals(1200, manager.getParkingConfig().getRefreshData());
        assertEquals(240, manager.getIncidentsConfig().getRefreshListInterval());
        assertEquals(30000, manager.getPHSConfig().getUploadInterval());
        // The parking manager's interval picks up the new refresh-list value of 300.
        assertEquals(300, JalterenCore.getParkingManager().getRefreshInterval(ParkingManager.ACTIONS.GET_PARKINGLOTS));
        assertEquals(240000, JalterenCore.getLocationsManager()
                .getRefreshInterval(LocationsManager.ACTIONS.GET_SAVED_LOCATIONS));
    }

    @Test
    public void aRequestRefusedBeforeTheStartLeavesLaterOnesFree() {
        JalterenCore.reset();
        SDKConfigPreferences.initDefaultSDKPreferences(); // a stored config that has expired
        JalterenCore.getSDKConfigManager().getRoutesConfig(); // refused at once: the SDK is not started
        // Starts the SDK with the valid token after the refused request, and the request that
        // follows is the one that must succeed.
        initialize(VENDOR_TOKEN);
        listen();
        JalterenCore.getSDKConfigManager().getRoutesConfig();

        signIn();
        waitFor(() -> heardConfig != null);
        // The gateway's value of 240 arrives even though an earlier request was refused.
        assertEquals(240, JalterenCore.getSDKConfigManager().getRoutesConfig().getRefreshTravelTimesInterval());
    }

    @Test
    public void aConfigStoredBeforeARebootHasExpired() {
        // Stored at the current time since boot, the config is not expired.
        SDKConfigPreferences.storeSDKConfig(SDKConfig.getDefaultConfig(), SystemClock.elapsedRealtime());
        assertFalse(SDKConfigPreferences.configExpired());
        // A stored time one hour later than the current time since boot can only come from before
        // a reboot, since that clock restarts at boot, so the config counts as expired.
        SDKConfigPreferences.storeSDKConfig(SDKConfig.getDefaultConfig(), SystemClock.elapsedRealtime() + 3600000);
        assertTrue(SDKConfigPreferences.configExpired());
    }

    @Test
    public void theListenerHearsAFailedRequest() {
        JalterenCore.reset();
        // A wrong vendor token makes the sign-in fail.
        initialize("not-the-vendor-token");
        listen();
        JalterenCore.getSDKConfigManager().getRoutesConfig();
        // The waiting request goes out only once a location fix arrives.
        feedFix(47.61, -122.33);

        waitFor(() -> heardError != null);
        assertNull(heardConfig);
        // The default of 2 alternatives stays in force after the failure.
        assertEquals(2, JalterenCore.getSDKConfigManager().getRoutesConfig().getMaxAlternatives());
    }
}
