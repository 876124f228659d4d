/*
 * Checks the static UserPreferences store under Robolectric, loading it with the test application
 * and clearing it before each test so defaults hold. The tests cover the units setting and its
 * null check, the vehicle id's thirty-day lifetime and renewal, and what clear wipes.
 */
package com.jalteren.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalteren.sdk.JalterenException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserPreferencesTest {

    @Before
    public void load() {
        UserPreferences.load(RuntimeEnvironment.getApplication());
        UserPreferences.clear();
    }

    @Test
    public void unitsDefaultToMilesAndNullIsRefused() {
        assertEquals(UserPreferences.UNIT.MILES, UserPreferences.getSettingUnits());
        UserPreferences.setSettingUnits(UserPreferences.UNIT.METERS);
        assertEquals(UserPreferences.UNIT.METERS, UserPreferences.getSettingUnits());
        try {
            UserPreferences.setSettingUnits(null);
            fail("null accepted");
        } catch (JalterenException e) {
            assertEquals(JalterenException.PARAMETER_NULL, e.getErrorCode());
        }
        // A refused null leaves the earlier METERS value in place.
        assertEquals(UserPreferences.UNIT.METERS, UserPreferences.getSettingUnits());
    }

    @Test
    public void theVehicleIdIsKeptForThirtyDaysThenRenewed() {
        String vehicleId = UserPreferences.getVehicleId();
        assertFalse(vehicleId.isEmpty());
        // Thirty days is 2,592,000,000 ms; the expiry must fall within a minute of now plus that.
        long thirtyDays = 30L * 24 * 60 * 60 * 1000;
        long expires = UserPreferences.getVehicleIdExpirationDate();
        assertEquals(System.currentTimeMillis() + thirtyDays, expires, 60000);
        assertEquals(vehicleId, UserPreferences.getVehicleId());

        // An expiry one millisecond in the past makes the next getVehicleId give a new id with a
        // future expiry.
        UserPreferences.setVehicleIdExpirationDate(System.currentTimeMillis() - 1);
        String renewed = UserPreferences.getVehicleId();
        assertNotEquals(vehicleId, renewed);
        assertTrue(UserPreferences.getVehicleIdExpirationDate() > System.currentTimeMillis());
    }

    @Test
    public void storedSettingsUntilCleared() {
        UserPreferences.setStringSetting("name", "value");
        UserPreferences.setLongSetting("count", 42);
        // A null key is expected to be ignored without an exception.
        UserPreferences.setStringSetting(null, "ignored");
        UserPreferences.setLoggedIn(true);
        assertEquals("value", UserPreferences.getStringSetting("name"));
        assertEquals(42, UserPreferences.getLongSetting("count"));

        UserPreferences.clear();
        assertNull(UserPreferences.getStringSetting("name"));
        assertEquals(0, UserPreferences.getLongSetting("count"));
        assertFalse(UserPreferences.isLoggedIn());
        // After clear the device id is expected to be an empty string, not null.
        assertEquals("", UserPreferences.getDeviceId());
    }
}
