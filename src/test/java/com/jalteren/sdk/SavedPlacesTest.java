/*
 * Runs a saved-places life cycle against the test gateway: create three places, rename one,
 * reorder them, list, delete one, and read the last-update time, with each step using the results
 * of earlier ones. It also checks that option constructors refuse bad ids, empty or duplicate id
 * lists, bad coordinates and empty names before sending. assertRefused is package-private and
 * static, and the other test classes reuse it for their own refusal checks.
 */
package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalteren.sdk.LocationsManager.CreateLocationOptions;
import com.jalteren.sdk.LocationsManager.DeleteLocationOptions;
import com.jalteren.sdk.LocationsManager.LocationType;
import com.jalteren.sdk.LocationsManager.UpdateLocationOptions;
import com.jalteren.sdk.LocationsManager.UpdateLocationsOrderOptions;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.LastLocationsUpdate;
import com.jalteren.sdk.model.Location;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SavedPlacesTest extends GatewayTestBase {

    static class Places extends Outcome<List<Location>> implements LocationsManager.ILocationsGetResponseListener {
    }

    static class Saved extends Outcome<Location> implements LocationsManager.ILocationSaveResponseListener {
    }

    static class Deleted extends Outcome<Long> implements LocationsManager.ILocationDeleteResponseListener {
    }

    static class Ordered extends Outcome<Boolean> implements LocationsManager.IUpdateLocationsOrderListener {
    }

    static class LastUpdate extends Outcome<LastLocationsUpdate>
            implements LocationsManager.ILastLocationsUpdateResponseListener {
    }

    private final LocationsManager manager = JalterenCore.getLocationsManager();

    /**
     * Saves a place whose address is built from its name, so later checks can predict it, and
     * blocks for the saved place with its id.
     */
    private Location create(String name, LocationType type, double latitude, double longitude) {
        Saved saved = new Saved();
        manager.createLocation(new CreateLocationOptions(new GeoPoint(latitude, longitude), name, type)
                .setAddress(name + " street"), saved);
        return saved.await();
    }

    /**
     * Requests every saved place and blocks for the list.
     */
    private List<Location> list() {
        Places places = new Places();
        manager.requestSavedLocations(places);
        return places.await();
    }

    @Test
    public void createListUpdateReorderAndDelete() {
        signIn();
        Location home = create("Home", LocationType.HOME, 47.6, -122.3);
        Location work = create("Work", LocationType.WORK, 47.7, -122.2);
        Location gym = create("Gym", LocationType.OTHER, 47.5, -122.1);
        // getLocationType returns the raw stored value, and parseByValue maps it back to the enum.
        assertEquals(LocationType.WORK, LocationType.parseByValue(work.getLocationType()));
        assertEquals(47.7, work.getGeoPoint().getLatitude(), 1e-9);

        Saved updated = new Saved();
        // Changes only the name of the existing work place.
        manager.updateLocation(new UpdateLocationOptions(work.getLocationId()).setName("Office"), updated);
        assertEquals("Office", updated.await().getName());

        Ordered ordered = new Ordered();
        // The new order, gym, home, work, names all three ids.
        manager.updateOrder(new UpdateLocationsOrderOptions(
                Arrays.asList(gym.getLocationId(), home.getLocationId(), work.getLocationId())), ordered);
        assertTrue(ordered.await());
        List<Location> places = list();
        // The list follows the new order and shows the rename.
        assertEquals(Arrays.asList("Gym", "Home", "Office"),
                Arrays.asList(places.get(0).getName(), places.get(1).getName(), places.get(2).getName()));
        assertEquals("Home street", places.get(1).getAddress());

        Deleted deleted = new Deleted();
        manager.deleteLocation(new DeleteLocationOptions(gym.getLocationId()), deleted);
        // The cast unboxes the reported id so the long overload of assertEquals compares numbers.
        assertEquals(gym.getLocationId(), (long) deleted.await());
        // Two of the three places remain.
        assertEquals(2, list().size());

        LastUpdate lastUpdate = new LastUpdate();
        manager.getLastLocationsUpdate(lastUpdate);
        // Only the presence of the last-update value is checked.
        assertNotNull(lastUpdate.await().getLastLocationsUpdate());
    }

    @Test
    public void optionsAreCheckedBeforeSending() {
        // Id 0 is refused.
        assertRefused(LocationsManager.LocationsManagerException.INVALID_LOCATION_ID,
                () -> new UpdateLocationOptions(0));
        assertRefused(LocationsManager.LocationsManagerException.LOCATION_IDS_EMPTY,
                () -> new UpdateLocationsOrderOptions(Collections.<Long>emptyList()));
        // The id 5 appears twice, so the list is refused.
        assertRefused(LocationsManager.LocationsManagerException.LOCATION_IDS_DUPLICATE,
                () -> new UpdateLocationsOrderOptions(Arrays.asList(5L, 7L, 5L)));
        // Latitude 91 is beyond the pole.
        assertRefused(JalterenException.INVALID_GEOPOINT,
                () -> new CreateLocationOptions(new GeoPoint(91, 0), "Home", LocationType.HOME));
        // An empty name is refused with the same code as a missing one.
        assertRefused(JalterenException.PARAMETER_NULL,
                () -> new CreateLocationOptions(new GeoPoint(47, 0), "", LocationType.HOME));
    }

    @Test
    public void theGatewayRefusesUnknownPlaces() {
        signIn();
        Saved saved = new Saved();
        // Id 999 was never created.
        manager.updateLocation(new UpdateLocationOptions(999).setName("Nowhere"), saved);
        Error error = saved.awaitError();
        assertEquals(Error.Type.ServerError, error.getErrorType());
        assertEquals(44, error.getErrorId());
    }

    /**
     * Fails the test if the call returns normally; a thrown JalterenException must carry the
     * expected code, and other exceptions propagate.
     */
    static void assertRefused(int code, Runnable call) {
        try {
            call.run();
            fail("Not refused");
        } catch (JalterenException e) {
            assertEquals(code, e.getErrorCode());
        }
    }
}
