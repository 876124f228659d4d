/*
 * Tests how the geolocation controller receives positions and how activity recognition switches
 * driving mode and the GPS request, on a started SDK that is not signed in. Positions arrive
 * either through feedFix on the platform LocationManager or through a replacement source.
 * Activities are sent with simulateActivities and delivered by running each started
 * ActivityRecognitionIntentService by hand, because the shadow application only records started
 * services. detect returns how many updates were sent, and that count drops to 0 while recognition
 * is stopped. The last test follows the SDK through shutdown and its delayed passive mode, then
 * resume, end of session, re-initialisation and reset.
 */
package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.DetectedActivity;
import com.jalteren.sdk.activityrecognition.ActivityRecognitionIntentService;
import com.jalteren.sdk.geolocation.IGeolocationSource;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;
import com.jalteren.sdk.geolocation.PlayServicesLocationSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LocationAndDrivingTest extends GatewayTestBase {

    /**
     * Taken when the test instance is built, before startSdk runs; the last test still reads this
     * same controller after reset.
     */
    private final GeolocationController geolocation = GeolocationController.getInstance();
    private final LocationManager locationManager = app.getSystemService(LocationManager.class);

    /**
     * Detects an activity as Play Services does and runs the service it starts, as the host does.
     */
    private int detect(int type) {
        // STILL at confidence 10 and the requested type at 80 make the requested type the most
        // confident one. The loop runs every service start that was recorded, not just the first.
        int sent = ActivityRecognitionClient.simulateActivities(app, new DetectedActivity(DetectedActivity.STILL, 10),
                new DetectedActivity(type, 80));
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(ActivityRecognitionIntentService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildIntentService(ActivityRecognitionIntentService.class, started).create().handleIntent();
        }
        // Idling the main looper runs whatever the service handling posted there before the caller
        // checks state.
        shadowOf(Looper.getMainLooper()).idle();
        return sent;
    }

    @Test
    public void fixesReachTheControllerThroughTheDefaultSource() {
        assertTrue(geolocation.getLocationSource() instanceof PlayServicesLocationSource);
        List<Location> heard = new ArrayList<Location>();
        geolocation.addOnGeolocationChangeListener(heard::add);

        Location first = feedFix(47.6, -122.3);
        assertEquals(first.getLatitude(), geolocation.getLastKnownLocation().getLatitude(), 0);
        // A single fix without a bearing gives NaN. The second fix lies due west at the same
        // latitude, so the bearing worked out from the two fixes is about -90, while the third fix
        // carries bearing 15, which is used as given.
        assertTrue(Float.isNaN(geolocation.getLastKnownBearing()));
        feedFix(47.6, -122.31);
        assertEquals(-90, geolocation.getLastKnownBearing(), 1);
        feedFix(47.61, -122.31, 10, 15);
        assertEquals(15, geolocation.getLastKnownBearing(), 0);
        assertEquals(3, heard.size());
    }

    @Test
    public void anotherSourceReplacesTheDefaultOne() {
        // A one-element array lets the anonymous source hand its listener out, since a captured
        // local must be effectively final.
        final IOnGeolocationChangeListener[] active = new IOnGeolocationChangeListener[1];
        JalterenCore.setLocationSource(new IGeolocationSource() {
            @Override
            public void activate(IOnGeolocationChangeListener listener) {
                active[0] = listener;
            }

            @Override
            public void deactivate() {
                active[0] = null;
            }
        });
        feedFix(47.6, -122.3);
        // Once the source has been replaced, fixes from the platform LocationManager no longer
        // reach the controller.
        assertNull(geolocation.getLastKnownLocation());

        Location own = new Location("own");
        own.setLatitude(52.37);
        own.setLongitude(4.89);
        active[0].onGeolocationChange(own);
        assertSame(own, geolocation.getLastKnownLocation());
    }

    @Test
    public void activityRecognitionDrivesTheSourcePriority() {
        assertFalse(geolocation.isDriving());
        // Before any detection there is no GPS request. IN_VEHICLE turns driving on with a null
        // priority and adds one GPS request; ON_FOOT turns driving off, sets priority 105 and
        // removes the request again.
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        assertEquals(1, detect(DetectedActivity.IN_VEHICLE));
        assertTrue(geolocation.isDriving());
        assertEquals(null, geolocation.getPriority());
        assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        detect(DetectedActivity.ON_FOOT);
        assertFalse(geolocation.isDriving());
        assertEquals(Integer.valueOf(105), geolocation.getPriority());
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        JalterenCore.stopActivityRecognition();
        // After recognition stops, nothing is sent and the controller stays out of driving mode.
        assertEquals(0, detect(DetectedActivity.IN_VEHICLE));
        assertFalse(geolocation.isDriving());
    }

    @Test
    public void passiveModeAfterThePauseThenBackOnResume() {
        detect(DetectedActivity.IN_VEHICLE);
        JalterenCore.shutdown();
        // Driving is still on 9 seconds after shutdown and off by 11 seconds, so passive mode
        // starts between the two. Recognition is stopped from then on, which is why detect sends
        // 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(geolocation.isDriving());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(geolocation.isDriving());
        assertEquals(0, detect(DetectedActivity.IN_VEHICLE));

        JalterenCore.resumeTrackingSession(app);
        assertEquals(1, detect(DetectedActivity.IN_VEHICLE));
        assertTrue(geolocation.isDriving());
        assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        JalterenCore.endTrackingSession();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // After endTrackingSession and the same 11 second wait, initialize with only the context
        // brings recognition back; reset then stops it and clears the location source.
        JalterenCore.initialize(app);
        assertEquals(1, detect(DetectedActivity.ON_FOOT));

        JalterenCore.reset();
        assertEquals(0, detect(DetectedActivity.IN_VEHICLE));
        assertNull(geolocation.getLocationSource());
        assertFalse(geolocation.isDriving());
    }
}
