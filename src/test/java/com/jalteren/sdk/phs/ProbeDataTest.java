/*
 * Drives a simulated vehicle to test point tracking. Fixes are queued while moving, uploaded on a
 * 30-second timer, and attached to other requests while the URL stays under its limit. Tracking
 * stops after thirty empty ticks. A wrong-traffic report switches uploads to a faster mode for the
 * gateway's polling length. Time moves only when pass() advances the Robolectric main looper, so
 * timer ticks run only then. The static latitude carries over between tests, so each test starts
 * its drive at a new degree north.
 */
package com.jalteren.sdk.phs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalteren.sdk.GatewayTestBase;
import com.jalteren.sdk.IncidentsManager;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.TrafficManager;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.ReportWrongTrafficColorConfig;

import java.time.Duration;

import org.junit.Test;

public class ProbeDataTest extends GatewayTestBase {

    static class Reported extends Outcome<Incident> implements IncidentsManager.IIncidentReportListener {
    }

    static class WrongTraffic extends Outcome<ReportWrongTrafficColorConfig>
            implements TrafficManager.IWrongTrafficReportListener {
    }

    /**
     * Each test drives a degree further north, beyond the reach of earlier breadcrumbs.
     */
    private static double latitude = 40;

    /**
     * Cast to PhsController to reach the queue, payload and tracking methods.
     */
    private final PhsController phs = (PhsController) PhsController.getInstance();

    @Override
    protected void signIn() {
        // After sign-in, waits until the gateway's upload interval of 30000 replaces the default,
        // so ticks fall every 30 seconds.
        super.signIn();
        waitFor(() -> JalterenCore.getSDKConfigManager().getPHSConfig().getUploadInterval() == 30000);
        // Moves to the next whole degree.
        latitude = Math.floor(latitude) + 1;
    }

    /**
     * Drives on: each fix about 110 m north of the last, at 15 m/s.
     */
    private void drive(int fixes) {
        for (int i = 0; i < fixes; i++) {
            // 0.001 degrees of latitude is about 111 m.
            latitude += 0.001;
            feedFix(latitude, -122.3, 15, 0);
        }
    }

    private static void pass(int seconds) {
        // Advances the main looper's clock by the given seconds, running every task that falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void trackedPointsAreUploadedEachInterval() {
        signIn();
        drive(3);
        // All three fixes are queued.
        assertEquals(3, phs.getTotalPointsInQueue());
        // At 29 seconds nothing is uploaded yet; the 30th second triggers the upload.
        pass(29);
        assertEquals(0, gateway.getProbePointCount());
        pass(1);
        // The upload finishes asynchronously, so this polls.
        waitFor(() -> gateway.getProbePointCount() == 3);
        assertEquals(0, phs.getTotalPointsInQueue());
    }

    @Test
    public void pointsWithoutSpeedOrTooCloseAreDropped() {
        // No sign-in here, so this test moves to a new degree itself.
        latitude = Math.floor(latitude) + 1;
        // A fix without speed is not queued.
        feedFix(latitude, -122.3);
        assertEquals(0, phs.getTotalPointsInQueue());
        feedFix(latitude, -122.3, 15, 0);
        // 0.00005 degrees is about 5.5 m, too close to the queued point, so the fix is dropped.
        feedFix(latitude + 0.00005, -122.3, 15, 0);
        assertEquals(1, phs.getTotalPointsInQueue());
        // 0.0002 degrees is about 22 m, far enough to be queued.
        feedFix(latitude + 0.0002, -122.3, 15, 0);
        assertEquals(2, phs.getTotalPointsInQueue());
    }

    @Test
    public void queuedPointsRideOnRequestsWithinTheUrlBudget() {
        signIn();
        drive(3);
        // peek reads the first point without removing it.
        String first = phs.getQueue().peek().toQueryString(true);
        StringBuilder url = new StringBuilder();
        // Pads until url.length() + 1 + first.length() equals MAX_URL_LENGTH; with a limit of 2000
        // and a 100-character point, that is 1899 x's.
        while (url.length() < PhsController.MAX_URL_LENGTH - first.length() - 1) {
            url.append('x');
        }
        // The point fits exactly, so it is returned and taken from the queue.
        assertEquals(first, phs.getPayload(url.toString()));
        // One more character leaves no room, so the payload is empty and the queue is unchanged.
        assertEquals("", phs.getPayload(url.append('x').toString()));
        assertEquals(2, phs.getTotalPointsInQueue());

        Reported reported = new Reported();
        JalterenCore.getIncidentsManager().reportIncident(
                IncidentsManager.IncidentReportOptions.getReportHazardOptions(), reported);
        reported.await();
        // The hazard report shows three attached points while the queue keeps its two.
        assertEquals(3, gateway.getAttachedProbePointCount());
        assertEquals(2, phs.getTotalPointsInQueue());

        // The listener ignores the answer; only the points this request carries matter.
        JalterenCore.getTrafficManager().getTrafficQuality(new TrafficManager.TrafficQualityOptions(
                new GeoPoint(47.6, -122.3)), new TrafficManager.ITrafficQualityResponseListener() {
                    @Override
                    public void onResult(com.jalteren.sdk.model.TrafficQuality data) {
                    }

                    @Override
                    public void onError(com.jalteren.sdk.Error error) {
                    }
                });
        // This request carries the remaining two, for five in all, emptying the queue.
        waitFor(() -> gateway.getAttachedProbePointCount() == 5);
        assertEquals(0, phs.getTotalPointsInQueue());
    }

    @Test
    public void thirtyEmptyTicksStopTracking() {
        signIn();
        drive(1);
        // The first tick uploads the single point.
        pass(30);
        waitFor(() -> gateway.getProbePointCount() == 1);
        // 29 more ticks with an empty queue leave tracking on.
        pass(29 * 30);
        assertTrue(phs.isTrackingEnabled());
        pass(30);
        // The 30th empty tick turns tracking off.
        assertFalse(phs.isTrackingEnabled());
    }

    @Test
    public void theTimerTellsItsMode() {
        // Built with a null argument, the timer still switches and reports its modes.
        PhsTimer timer = new PhsTimer(null);
        timer.startTurbo();
        assertEquals(IPhsTimer.PhsTimerMode.Turbo, timer.getCurrentMode());
        timer.startNormal();
        assertEquals(IPhsTimer.PhsTimerMode.Normal, timer.getCurrentMode());
        timer.stop();
        // After stop the mode is Unknown.
        assertEquals(IPhsTimer.PhsTimerMode.Unknown, timer.getCurrentMode());
    }

    @Test
    public void aWrongTrafficReportUploadsInTurboModeForThePollingLength() {
        signIn();
        // Uploads every 15 seconds for 60 seconds after a report.
        gateway.setWrongTrafficPolling(15, 60);
        drive(1);
        WrongTraffic report = new WrongTraffic();
        JalterenCore.getTrafficManager().reportWrongTraffic(
                new TrafficManager.WrongTrafficReportOptions(new GeoPoint(47.6, -122.3)), report);
        report.await();
        // The report itself carries the one point driven so far.
        assertEquals(1, gateway.getWrongTrafficPointCount());

        drive(1);
        pass(15);
        // Index 1 counts the uploads made every 15 seconds after the report.
        waitFor(() -> gateway.getProbeUploadCounts()[1] == 1);
        drive(1);
        pass(15);
        waitFor(() -> gateway.getProbeUploadCounts()[1] == 2);
        // No 30-second upload happened during the polling length.
        assertEquals(0, gateway.getProbeUploadCounts()[0]);

        // These 30 seconds complete the 60-second polling length, after which uploads return to
        // the 30-second ticks counted at index 0.
        pass(30);
        drive(1);
        pass(30);
        waitFor(() -> gateway.getProbeUploadCounts()[0] == 1);
        assertEquals(2, gateway.getProbeUploadCounts()[1]);
    }
}
