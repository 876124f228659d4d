/*
 * Runs the SDK end to end inside one Robolectric test. It starts the gateway, initializes the SDK
 * against its URL, feeds one GPS fix, waits until the SDK is ready, saves two places and lists
 * them, printing each step. Asynchronous results are awaited by pumping the main looper in
 * runUntil, and an AtomicInteger counts the replies still due.
 */
package com.jalteren.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.jalteren.sdk.Error;
import com.jalteren.sdk.JalterenConfig;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.LocationsManager;
import com.jalteren.sdk.LocationsManager.CreateLocationOptions;
import com.jalteren.sdk.LocationsManager.LocationType;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.standin.StandInGateway;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: the SDK on the Robolectric host against the stand-in gateway. Signs in,
 * saves two places and lists them. Not part of the test run:
 * mvn -q test -Dtest=SavedPlacesExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SavedPlacesExample {

    @Test
    public void run() throws Exception {
        // Started first, because its base URL goes into the config below. The vendor id and token
        // must match the ones set on the config.
        StandInGateway gateway = new StandInGateway("example-vendor", "example-token").start();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before initialize, so the SDK's location requests are not refused on the host.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);

        JalterenConfig config = new JalterenConfig();
        config.setVendorId("example-vendor");
        config.setVendorToken("example-token");
        config.setBaseUrl(gateway.getBaseUrl());
        JalterenCore.initialize(app, config);
        System.out.println("SDK " + JalterenCore.getVersion() + " on " + gateway.getBaseUrl());

        // The device gives a fix once the SDK listens for one.
        runUntil(() -> !shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        // A GPS fix at 52.37 N, 4.89 E, stamped with the current time so that it counts as fresh.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.37);
        fix.setLongitude(4.89);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // runUntil does not throw on timeout, so the printed flag shows whether readiness was
        // reached within 20 seconds.
        runUntil(JalterenCore::isReady);
        System.out.println("Ready: " + JalterenCore.isReady());

        LocationsManager places = JalterenCore.getLocationsManager();
        // Starts at 2, one for each createLocation. onResult and onError both decrement, so a
        // failed save still ends the wait instead of running to the deadline.
        AtomicInteger pending = new AtomicInteger(2);
        LocationsManager.ILocationSaveResponseListener saved = new LocationsManager.ILocationSaveResponseListener() {
            @Override
            public void onResult(com.jalteren.sdk.model.Location place) {
                System.out.println("Saved #" + place.getLocationId() + " " + place.getName());
                pending.decrementAndGet();
            }

            @Override
            public void onError(Error error) {
                System.out.println("Not saved: " + error);
                pending.decrementAndGet();
            }
        };
        // Both saves share one listener. Their replies may arrive in either order.
        places.createLocation(new CreateLocationOptions(new GeoPoint(52.37, 4.89), "Home", LocationType.HOME), saved);
        places.createLocation(new CreateLocationOptions(new GeoPoint(52.31, 4.94), "Work", LocationType.WORK), saved);
        runUntil(() -> pending.get() == 0);

        // Set to 1 again for the single list request.
        pending.set(1);
        places.requestSavedLocations(new LocationsManager.ILocationsGetResponseListener() {
            @Override
            public void onResult(List<com.jalteren.sdk.model.Location> list) {
                for (com.jalteren.sdk.model.Location place : list) {
                    // parseByValue maps the stored type value back to a LocationType for printing.
                    System.out.println("Listed " + place.getName() + " at " + place.getGeoPoint()
                            + " (" + LocationType.parseByValue(place.getLocationType()) + ")");
                }
                pending.decrementAndGet();
            }

            @Override
            public void onError(Error error) {
                System.out.println("Not listed: " + error);
                pending.decrementAndGet();
            }
        });
        runUntil(() -> pending.get() == 0);

        // The SDK is reset before the gateway stops, leaving no SDK state behind for later tests
        // in the same JVM.
        JalterenCore.reset();
        gateway.stop();
    }

    /**
     * The host's main loop: runs it until the condition holds, for up to 20 seconds.
     */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Time limit of 20000 ms. When it passes the loop simply returns and the caller carries
        // on.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // idle runs everything queued on the main looper, where posted callbacks are
            // delivered. The 5 ms sleep lets work on other threads progress between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
