/*
 * Sends usage records through the analytics manager and checks the gateway's counts of received,
 * accepted and bad entries, the UTC timestamp the gateway receives, and the refusal of bad option
 * values before sending. report() sends one record and blocks on the response.
 */
package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalteren.sdk.AnalyticsManager.AnalyticsManagerException;
import com.jalteren.sdk.AnalyticsManager.ReportDataOptions;
import com.jalteren.sdk.model.ReportDataResponse;

import org.junit.Test;

import java.util.Date;
import java.util.TimeZone;

public class UsageDataTest extends GatewayTestBase {

    static class Reported extends Outcome<ReportDataResponse> implements AnalyticsManager.IReportDataListener {
    }

    private ReportDataResponse report(ReportDataOptions options) {
        Reported reported = new Reported();
        JalterenCore.getAnalyticsManager().reportData(options, reported);
        return reported.await();
    }

    @Test
    public void theGatewayCountsReceivedAcceptedAndBadRecords() {
        signIn();
        // One record with a single custom parameter.
        ReportDataResponse good = report(new ReportDataOptions("maps-app", "1.2", "launch")
                .addCustomParameter("screen", "home"));
        assertEquals(1, good.getReceivedEntriesCount());
        assertEquals(1, good.getAcceptedEntriesCount());
        assertTrue(good.getBadDataEntries().isEmpty());

        ReportDataResponse bad = report(new ReportDataOptions("maps-app", "1.2", "launch")
                .addCustomParameter("userid", ""));
        assertEquals(1, bad.getReceivedEntriesCount());
        assertEquals(0, bad.getAcceptedEntriesCount());
        assertEquals(1, bad.getBadDataEntries().size());
    }

    @Test
    public void theTimestampNamesTheInstantInUtcWhateverTheDeviceZone() {
        signIn();
        TimeZone deviceZone = TimeZone.getDefault();
        // Switches the default zone away from UTC to show the timestamp ignores it; the finally
        // block restores it so later tests see the device zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            report(new ReportDataOptions("maps-app", "1.2", "route-start").setReportDate(new Date(1700000000000L)));
        } finally {
            TimeZone.setDefault(deviceZone);
        }
        // The gateway must see this instant written in UTC, ending in Z, not the Berlin wall-clock
        // time.
        assertEquals("2023-11-14T22:13:20Z", gateway.getLastReportTimestamp());
    }

    @Test
    public void optionsAreCheckedBeforeSending() {
        signIn();
        SavedPlacesTest.assertRefused(AnalyticsManagerException.PARAMETER_CONTAINS_INVALID_SYMBOLS,
                () -> new ReportDataOptions("maps app", "1.2", "launch"));
        SavedPlacesTest.assertRefused(AnalyticsManagerException.PARAMETER_EXCEEDS_ALLOWED_LIMIT,
                () -> new ReportDataOptions("maps-app", "1.2", "a-type-name-longer-than-twenty"));
        SavedPlacesTest.assertRefused(JalterenException.PARAMETER_NULL,
                () -> new ReportDataOptions("maps-app", "", "launch"));
    }
}
