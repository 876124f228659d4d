package com.jalteren.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;
import android.os.Looper;

import com.jalteren.standin.StandInGateway;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in gateway and the SDK on it, as an app does; positions are fed through the
 * platform LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GatewayTestBase {
    protected static final String VENDOR_ID = "test-vendor";
    protected static final String VENDOR_TOKEN = "test-vendor-token";

    protected final Application app = RuntimeEnvironment.getApplication();
    protected StandInGateway gateway;

    @Before
    public void startSdk() throws Exception {
        // The gateway starts first because the SDK configuration takes its base URL from it.
        gateway = new StandInGateway(VENDOR_ID, VENDOR_TOKEN).start();
        // Both location permissions are granted before initialize, so the SDK starts with location
        // access.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        initialize(VENDOR_TOKEN);
    }

    @After
    public void stopSdk() {
        // JalterenCore is static, so it is reset before the gateway stops; otherwise the next test
        // would find an already started SDK.
        JalterenCore.reset();
        gateway.stop();
    }

    /**
     * Initializes the SDK on the stand-in and waits for its background start-up.
     */
    protected void initialize(String vendorToken) {
        JalterenConfig config = new JalterenConfig();
        config.setVendorId(VENDOR_ID);
        config.setVendorToken(vendorToken);
        config.setBaseUrl(gateway.getBaseUrl());
        JalterenCore.initialize(app, config);
        // Start-up runs in the background, so the location source may still be null right after
        // initialize returns.
        waitFor(() -> GeolocationController.getInstance().getLocationSource() != null);
        // The source is set before start-up ends. Entering and leaving this lock blocks until
        // start-up lets go of it, and it also makes start-up's writes visible to this thread.
        synchronized (JalterenCore.getInstance()) {
            // the start-up thread holds this lock until it is done
        }
    }

    /**
     * Feeds a GPS fix the way a device gives one.
     */
    protected android.location.Location feedFix(double latitude, double longitude) {
        return feedFix(latitude, longitude, Float.NaN, Float.NaN);
    }

    /**
     * Feeds a GPS fix with a speed (m/s) and bearing (degrees); NaN leaves either out.
     */
    protected android.location.Location feedFix(double latitude, double longitude, float speed, float bearing) {
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // A fixed 5 m accuracy, stamped with the current time, so the fix reads as fresh and
        // precise.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // NaN is the "leave out" sign. Calling a setter would mark the fix as having speed or
        // bearing.
        if (!Float.isNaN(speed)) {
            fix.setSpeed(speed);
        }
        if (!Float.isNaN(bearing)) {
            fix.setBearing(bearing);
        }
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // The main looper is idled so listeners have seen the fix before this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return fix;
    }

    /**
     * Signs in: feeds a fix and waits until the SDK holds a token.
     */
    protected void signIn() {
        // Reports made after this are placed at this fix: IncidentsTest expects latitude 47.61.
        feedFix(47.61, -122.33);
        waitFor(JalterenCore::isReady);
    }

    /**
     * Runs the main looper until the condition holds, for up to 20 seconds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // Deadline of 20000 ms from now, checked before each round.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out");
            }
            // Idling delivers main-thread callbacks. The 5 ms sleep gives background threads time
            // to answer.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Collects the one answer of a data request.
     */
    protected static class Outcome<T> implements IDataResponseListener<T> {
        /**
         * Volatile, since the answer can arrive on a thread other than the one polling in await.
         */
        volatile T data;
        volatile Error error;
        volatile boolean done;

        @Override
        public void onResult(T data) {
            this.data = data;
            // done is written after the value, so a reader that sees done also sees data.
            done = true;
        }

        @Override
        public void onError(Error error) {
            this.error = error;
            // Same order as onResult: error first, then done.
            done = true;
        }

        public T await() {
            waitFor(() -> done);
            // The message is the error's text, or "null" when there is none.
            assertNull(String.valueOf(error), error);
            return data;
        }

        public Error awaitError() {
            waitFor(() -> done);
            assertNotNull("Expected an error, got " + data, error);
            return error;
        }
    }
}
