package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalteren.sdk.IncidentsManager.IncidentBoxOptions;
import com.jalteren.sdk.IncidentsManager.IncidentDeleteOptions;
import com.jalteren.sdk.IncidentsManager.IncidentRadiusOptions;
import com.jalteren.sdk.IncidentsManager.IncidentReportOptions;
import com.jalteren.sdk.IncidentsManager.IncidentReviewOptions;
import com.jalteren.sdk.IncidentsManager.IncidentsManagerException;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.List;

import org.junit.Test;

public class IncidentsTest extends GatewayTestBase {

    /**
     * Each of these four classes only ties Outcome's type parameter to the listener interface of
     * one manager call, so all of them inherit onResult, onError, await and awaitError unchanged.
     */
    static class Found extends Outcome<List<Incident>> implements IncidentsManager.IIncidentsResponseListener {
    }

    static class Reported extends Outcome<Incident> implements IncidentsManager.IIncidentReportListener {
    }

    static class Reviewed extends Outcome<Boolean> implements IncidentsManager.IIncidentReviewListener {
    }

    static class Deleted extends Outcome<Boolean> implements IncidentsManager.IIncidentDeleteListener {
    }

    private final IncidentsManager manager = JalterenCore.getIncidentsManager();

    /**
     * Blocks until the listener answers, and await fails the test on an error answer or after the
     * 20 second wait; inRadius below works the same way.
     */
    private List<Incident> inBox(IncidentBoxOptions options) {
        Found found = new Found();
        manager.getIncidentsInBox(options, found);
        return found.await();
    }

    private List<Incident> inRadius(IncidentRadiusOptions options) {
        Found found = new Found();
        manager.getIncidentsInRadius(options, found);
        return found.await();
    }

    /**
     * Builds a new box on each call, so a filter chained onto one search's options is not shared
     * with the next search; the box spans latitudes 47.5 to 47.7 and longitudes -122.5 to -122.2,
     * which covers the sign-in fix and every seeded point.
     */
    private IncidentBoxOptions box() {
        return new IncidentBoxOptions(new GeoPoint(47.5, -122.5), new GeoPoint(47.7, -122.2));
    }

    private Incident report(IncidentReportOptions options) {
        Reported reported = new Reported();
        manager.reportIncident(options, reported);
        return reported.await();
    }

    @Test
    public void aReportedIncidentIsFoundReviewedAndDeleted() {
        signIn();
        // The accident is expected at the sign-in latitude 47.61 with version 1, so a report takes
        // its position from the last fix rather than from the options.
        Incident accident = report(IncidentReportOptions.getReportAccidentOptions().setDescription("Two cars"));
        assertEquals(IncidentsManager.INCIDENT_TYPE_ACCIDENT, accident.getType());
        assertEquals(1, accident.getVersion());
        assertEquals(47.61, accident.getLatitude(), 1e-9);
        Incident hazard = report(IncidentReportOptions.getReportHazardOptions());

        assertEquals(2, inBox(box()).size());
        // The radius 2 is read in the default unit; both reports are expected inside it, with the
        // accident listed first.
        List<Incident> near = inRadius(new IncidentRadiusOptions(new GeoPoint(47.6, -122.3), 2));
        assertEquals(2, near.size());
        assertEquals("Two cars", near.get(0).getShortDescription());

        Reviewed confirmed = new Reviewed();
        // Both reviews pass version 1 and both are expected to succeed, so the confirming review
        // is not expected to make version 1 stale for the clearing one.
        manager.reviewIncident(new IncidentReviewOptions(accident.getId(), 1), confirmed);
        assertTrue(confirmed.await());
        Reviewed cleared = new Reviewed();
        manager.reviewIncident(new IncidentReviewOptions(accident.getId(), 1).setConfirmed(false), cleared);
        assertTrue(cleared.await());
        Deleted deleted = new Deleted();
        manager.deleteIncident(new IncidentDeleteOptions(hazard.getId(), 1), deleted);
        assertTrue(deleted.await());

        // Only the hazard was deleted, yet the box comes back empty, so the cleared accident no
        // longer shows up in searches either.
        assertTrue(inBox(box()).isEmpty());
    }

    @Test
    public void searchesApplyTypeSourceSeverityAndUnits() {
        // Only the two seeded incidents exist in this test, because signIn feeds a fix but reports
        // nothing.
        signIn();
        gateway.addIncident(IncidentsManager.INCIDENT_TYPE_POLICE, 3, 47.62, -122.32, "Speed check");
        gateway.addIncident(IncidentsManager.INCIDENT_TYPE_CONSTRUCTION, 1, 47.65, -122.3, "Lane closed");

        assertEquals(1, inBox(box().setIncidentType(IncidentsManager.INCIDENT_RESULT_TYPE_POLICE)).size());
        // The result-type constants are combined as a bit mask, so OR-ing the police and
        // construction flags widens the match from 1 incident to 2.
        assertEquals(2, inBox(box().setIncidentType(IncidentsManager.INCIDENT_RESULT_TYPE_POLICE
                | IncidentsManager.INCIDENT_RESULT_TYPE_CONSTRUCTION)).size());
        // Seeded incidents count as community ones: that source filter matches both, and the other
        // source filter matches neither.
        assertEquals(0, inBox(box().setIncidentSource(IncidentsManager.INCIDENT_SOURCE_INRIXONLY)).size());
        assertEquals(2, inBox(box().setIncidentSource(IncidentsManager.INCIDENT_SOURCE_COMMUNITY)).size());
        // Of the seeded incidents only the police one has a severity in {3, 4}; the construction
        // one has severity 1.
        assertEquals(1, inBox(box().setSeverity(new Integer[] {3, 4})).size());

        // 47.65 is about 4.5 km (2.8 miles) north of the centre
        GeoPoint center = new GeoPoint(47.61, -122.3);
        // The police incident is about 1.9 km from the centre. A radius of 3 under the METERS
        // setting reaches only that incident, while 3 miles, about 4.8 km, also reaches the
        // construction incident about 4.5 km away.
        assertEquals(1, inRadius(new IncidentRadiusOptions(center, 3).setUnits(UserPreferences.UNIT.METERS)).size());
        assertEquals(2, inRadius(new IncidentRadiusOptions(center, 3).setUnits(UserPreferences.UNIT.MILES)).size());
    }

    @Test
    public void optionsAreCheckedBeforeSending() {
        SavedPlacesTest.assertRefused(IncidentsManagerException.INVALID_INCIDENT_SEVERITY,
                () -> box().setSeverity(new Integer[] {5}));
        SavedPlacesTest.assertRefused(IncidentsManagerException.INVALID_RADIUS,
                () -> new IncidentRadiusOptions(new GeoPoint(47, -122), 0));
        SavedPlacesTest.assertRefused(IncidentsManagerException.INVALID_CORNER1,
                () -> new IncidentBoxOptions(new GeoPoint(100, 0), new GeoPoint(47, -122)));
        SavedPlacesTest.assertRefused(IncidentsManagerException.INVALID_INCIDENT_VERSION,
                () -> new IncidentDeleteOptions(1, 0));
        // Police report options with an id set are expected to be refused with the
        // missing-parameters code.
        SavedPlacesTest.assertRefused(IncidentsManagerException.REQUIRED_INCIDENT_REPORT_PARAMETERS_MISSING,
                () -> manager.reportIncident(IncidentReportOptions.getReportPoliceOptions().setId(5L), new Reported()));
    }

    @Test
    public void theGatewayRefusesUnknownIncidentsAndStaleVersions() {
        signIn();
        Deleted unknown = new Deleted();
        manager.deleteIncident(new IncidentDeleteOptions(999, 1), unknown);
        assertEquals(44, unknown.awaitError().getErrorId());

        Incident police = report(IncidentReportOptions.getReportPoliceOptions());
        Reviewed stale = new Reviewed();
        manager.reviewIncident(new IncidentReviewOptions(police.getId(), 2), stale);
        assertEquals(46, stale.awaitError().getErrorId());
    }
}
