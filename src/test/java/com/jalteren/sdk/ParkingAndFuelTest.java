/*
 * Exercises parking-lot and fuel-station lookups against the test gateway, checking which results
 * come back and in what order, and checks that option objects refuse bad input before any request
 * is sent. Each nested Outcome subclass is also the manager's response listener, so a test passes
 * it to the call and then blocks on await() for the result or awaitError() for the gateway's
 * error. The lookup tests sign in first. The validation tests don't, because the refusals come
 * from constructors, setters or the call itself. The box-area test repeats its checks under every
 * unit preference.
 */
package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalteren.sdk.GasStationManager.GasStationManagerException;
import com.jalteren.sdk.GasStationManager.GasStationsBoxOptions;
import com.jalteren.sdk.GasStationManager.GasStationsRadiusOptions;
import com.jalteren.sdk.GasStationManager.SingleGasStationOptions;
import com.jalteren.sdk.ParkingManager.ParkingBoxOptions;
import com.jalteren.sdk.ParkingManager.ParkingInfoOptions;
import com.jalteren.sdk.ParkingManager.ParkingManagerException;
import com.jalteren.sdk.ParkingManager.ParkingRadiusOptions;
import com.jalteren.sdk.model.GasStation;
import com.jalteren.sdk.model.GasStationCollection;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.ParkingLot;
import com.jalteren.sdk.model.SingleGasStationResult;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.UserPreferences;
import com.jalteren.sdk.utils.UserPreferences.UNIT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class ParkingAndFuelTest extends GatewayTestBase {

    /**
     * Passed as the listener of each parking call; await() then yields the lot list.
     */
    static class Lots extends Outcome<List<ParkingLot>> implements ParkingManager.IParkingResponseListener {
    }

    static class Stations extends Outcome<GasStationCollection> implements GasStationManager.IGasStationResponseListener {
    }

    static class Station extends Outcome<SingleGasStationResult>
            implements GasStationManager.ISingleGasStationResponseListener {
    }

    private final ParkingManager parking = JalterenCore.getParkingManager();
    private final GasStationManager fuel = JalterenCore.getGasStationManager();

    /**
     * Reduces lots to their ids in result order, so one assertEquals checks both which lots came
     * back and how they are ordered.
     */
    private static List<Integer> ids(List<ParkingLot> lots) {
        List<Integer> ids = new ArrayList<Integer>();
        for (ParkingLot lot : lots) {
            ids.add(lot.getId());
        }
        return ids;
    }

    @Test
    public void parkingLotsNearAPointInABoxAndByIds() {
        signIn();
        Lots near = new Lots();
        // The arrival date is 3600000 ms, one hour, after now.
        parking.getParkingLotsInRadius(new ParkingRadiusOptions(new GeoPoint(47.6, -122.335), 3)
                .setUnits(UNIT.METERS).setSortBy(ParkingManager.SortBy.DISTANCE)
                .setArrivalDate(new Date(System.currentTimeMillis() + 3600000)), near);
        // Sorted by distance from the center, so 102 is nearest; the ids are not ascending.
        assertEquals(Arrays.asList(102, 101, 103), ids(near.await()));

        Lots inBox = new Lots();
        // Only lot 104 lies inside this box.
        parking.getParkingLotsInBox(new ParkingBoxOptions(new GeoPoint(47.6, -122.25), new GeoPoint(47.63, -122.15)), inBox);
        assertEquals(Arrays.asList(104), ids(inBox.await()));

        Lots byId = new Lots();
        parking.getParkingLotInformation(new ParkingInfoOptions(Arrays.asList(201, 101)), byId);
        List<ParkingLot> lots = byId.await();
        // Lots come back in the order the ids were asked for, 201 before 101, not sorted by id.
        assertEquals(Arrays.asList(201, 101), ids(lots));
        assertEquals("Centraal Parking", lots.get(0).getName());

        Lots unknown = new Lots();
        parking.getParkingLotInformation(new ParkingInfoOptions(Arrays.asList(999)), unknown);
        // An id the gateway does not know yields error id 44 instead of an empty list.
        assertEquals(44, unknown.awaitError().getErrorId());
    }

    @Test
    public void parkingOptionsAreCheckedBeforeSending() {
        // A radius of 0 is refused while the options are built, with no sign-in needed.
        SavedPlacesTest.assertRefused(ParkingManagerException.INVALID_RADIUS,
                () -> new ParkingRadiusOptions(new GeoPoint(47.6, -122.3), 0));
        SavedPlacesTest.assertRefused(ParkingManagerException.INVALID_ARRIVAL_DATE,
                () -> new ParkingRadiusOptions(new GeoPoint(47.6, -122.3), 1).setArrivalDate(new Date(0)));
        SavedPlacesTest.assertRefused(ParkingManagerException.INVALID_OUTPUT_FIELDS,
                () -> new ParkingRadiusOptions(new GeoPoint(47.6, -122.3), 1).setOutputFields(256));
        SavedPlacesTest.assertRefused(ParkingManagerException.INVALID_CORNER1,
                () -> new ParkingBoxOptions(new GeoPoint(95, 0), new GeoPoint(47, -122)));
    }

    @Test
    public void gasStationsInARadiusInABoxAndOne() {
        signIn();
        Stations near = new Stations();
        // A radius of 1 mile around the point holds two stations.
        fuel.getGasStationsInRadius(new GasStationsRadiusOptions(new GeoPoint(47.607, -122.333), 1, UNIT.MILES), near);
        assertEquals(2, near.await().getGasStations().size());

        Stations inBox = new Stations();
        fuel.getGasStationsInBox(new GasStationsBoxOptions(new GeoPoint(47.60, -122.35), new GeoPoint(47.625, -122.31)), inBox);
        assertEquals(3, inBox.await().getGasStations().size());

        Station one = new Station();
        // Only the id is filled in, with null and zeros for the rest, and the lookup still finds
        // F-5.
        fuel.getGasStationInformation(new SingleGasStationOptions(new GasStation("F-5", null, 0, 0)), one);
        assertEquals("F-5", one.await().getGasStation().getID());

        Station unknown = new Station();
        fuel.getGasStationInformation(new SingleGasStationOptions(new GasStation("F-9", null, 0, 0)), unknown);
        assertEquals(44, unknown.awaitError().getErrorId());
    }

    @Test
    public void boxesOverTheAreaLimitAreRefusedWhateverTheUnitSetting() {
        // 0.1 by 0.1 degrees at 47.6 N is about 11.1 km by 7.5 km: 32 square miles, over the 25 allowed
        GeoPoint corner1 = new GeoPoint(47.6, -122.4);
        GeoPoint corner2 = new GeoPoint(47.7, -122.3);
        for (UNIT setting : UNIT.values()) {
            // Sets the global unit preference; the next two lines show the area follows the unit
            // passed in, not this setting.
            UserPreferences.setSettingUnits(setting);
            assertEquals(32.1, GeoUtils.getAreaOfBox(corner1, corner2, UNIT.MILES), 0.2);
            // One square mile is about 2.59e6 square meters, so the meter area is the mile area
            // scaled by that, within 1e6.
            assertEquals(32.1 * 2.59e6, GeoUtils.getAreaOfBox(corner1, corner2, UNIT.METERS), 1e6);
            // The same box is refused on every pass of the loop, before any request leaves.
            SavedPlacesTest.assertRefused(GasStationManagerException.QUERY_AREA_EXCEEDED,
                    () -> fuel.getGasStationsInBox(new GasStationsBoxOptions(corner1, corner2), new Stations()));
        }
        // Halving both sides to 0.05 by 0.05 degrees quarters the area to about 8 square miles,
        // within the limit.
        assertTrue(fuel.isQueryAreaWithinLimits(corner1, new GeoPoint(47.65, -122.35)));
        SavedPlacesTest.assertRefused(GasStationManagerException.INVALID_RADIUS,
                () -> new GasStationsRadiusOptions(new GeoPoint(47.6, -122.3), 0));
        SavedPlacesTest.assertRefused(GasStationManagerException.INVALID_GAS_STATION_ID,
                () -> new SingleGasStationOptions(new GasStation("", null, 0, 0)));
    }
}
