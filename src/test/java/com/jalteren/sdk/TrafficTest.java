/*
 * Checks traffic quality at a point before and after two accidents are added close by, the
 * wrong-traffic report with polling settings set by the gateway, and refusal of invalid points.
 * quality() sends one request and blocks for the answer.
 */
package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalteren.sdk.TrafficManager.TrafficQualityOptions;
import com.jalteren.sdk.TrafficManager.WrongTrafficReportOptions;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.ReportWrongTrafficColorConfig;
import com.jalteren.sdk.model.TrafficQuality;

import org.junit.Test;

public class TrafficTest extends GatewayTestBase {

    static class Quality extends Outcome<TrafficQuality> implements TrafficManager.ITrafficQualityResponseListener {
    }

    static class WrongTraffic extends Outcome<ReportWrongTrafficColorConfig>
            implements TrafficManager.IWrongTrafficReportListener {
    }

    private TrafficQuality quality(GeoPoint point) {
        Quality quality = new Quality();
        JalterenCore.getTrafficManager().getTrafficQuality(new TrafficQualityOptions(point), quality);
        return quality.await();
    }

    @Test
    public void trafficQualityFollowsTheIncidentsNearby() {
        signIn();
        GeoPoint point = new GeoPoint(47.6, -122.3);
        TrafficQuality clear = quality(point);
        // With no incidents, the bucket is 0 and the value is 100.
        assertEquals(0, clear.getBucket());
        assertEquals(100, clear.getValue());

        // Two severity-4 accidents, each about a kilometre from the point, one north and one
        // south-west.
        gateway.addIncident(IncidentsManager.INCIDENT_TYPE_ACCIDENT, 4, 47.61, -122.3, "Crash");
        gateway.addIncident(IncidentsManager.INCIDENT_TYPE_ACCIDENT, 4, 47.59, -122.31, "Crash");
        TrafficQuality busy = quality(point);
        // Together they give a 30-minute delay, value 40, bucket 2 and the text "Heavy".
        assertEquals(30, busy.getDelayTime(), 0.01);
        assertEquals(40, busy.getValue());
        assertEquals(2, busy.getBucket());
        assertEquals("Heavy", busy.getText());
    }

    @Test
    public void aWrongTrafficReportGetsAnIdAndPollingSettings() {
        signIn();
        // The polling interval of 20 and length of 90 set here come back in the report's config.
        gateway.setWrongTrafficPolling(20, 90);
        WrongTraffic report = new WrongTraffic();
        JalterenCore.getTrafficManager().reportWrongTraffic(new WrongTrafficReportOptions(new GeoPoint(47.6, -122.3))
                .setVehicleId("vehicle-1").setStartWrongTrafficReporting(false), report);
        ReportWrongTrafficColorConfig config = report.await();
        // The gateway assigns a report id.
        assertNotNull(config.getUserReportId());
        assertEquals(20, config.getPollingIntervalInSeconds());
        assertEquals(90, config.getPollingLengthInSeconds());
    }

    @Test
    public void invalidPointsAreRefused() {
        SavedPlacesTest.assertRefused(TrafficManager.TrafficManagerException.INVALID_GEOPOINT,
                () -> new TrafficQualityOptions(new GeoPoint(0, 200)));
        // A null point is refused with the same code as an out-of-range one.
        SavedPlacesTest.assertRefused(TrafficManager.TrafficManagerException.INVALID_GEOPOINT,
                () -> new WrongTrafficReportOptions(null));
        // The overload without arguments returns null.
        assertTrue(JalterenCore.getTrafficManager().reportWrongTraffic() == null);
    }
}
