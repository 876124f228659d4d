/*
 * Tests incident alerts and route incident alerts against incidents placed on the gateway, driven
 * by fixes fed through GatewayTestBase. An incident alert reports incidents inside a cone ahead of
 * the driver's heading, within the distance covered in one hour at the current speed divided by
 * the speed factor. A route alert fetches a route and reports incidents on it, tracks the driver's
 * status along it, and re-routes from the current position when the driver leaves it. Cancelled
 * alerts must deliver nothing, and invalid options are refused when built.
 */
package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalteren.sdk.AlertsManager.AlertsManagerException;
import com.jalteren.sdk.AlertsManager.IOnRouteStatusListener.OnRouteStatus;
import com.jalteren.sdk.AlertsManager.IncidentAlertOptions;
import com.jalteren.sdk.AlertsManager.RouteIncidentAlertOptions;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.RoutesCollection;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class AlertsTest extends GatewayTestBase {

    /**
     * Adapts Outcome to the incident-alert listener, so the first list of incidents can be
     * awaited.
     */
    static class Alerts extends Outcome<List<Incident>> implements AlertsManager.IIncidentsAlertListener {
    }

    /**
     * Routes can arrive more than once, after a re-route, so every result is kept as well as the
     * first.
     */
    static class Routes extends Outcome<RoutesCollection> implements RouteManager.IRouteResponseListener {
        final List<RoutesCollection> all = new CopyOnWriteArrayList<RoutesCollection>();

        @Override
        public void onResult(RoutesCollection data) {
            all.add(data);
            // Stored before super.onResult, so a caller released by await already finds the route
            // in all.
            super.onResult(data);
        }
    }

    static List<Long> ids(List<Incident> incidents) {
        List<Long> ids = new ArrayList<Long>();
        for (Incident incident : incidents) {
            ids.add(incident.getId());
        }
        return ids;
    }

    /**
     * A driver at 47.6 N 122.3 W heading west at 20 m/s, with congestion to the north.
     */
    private long[] westboundScene() {
        signIn();
        gateway.addIncident(3, 1, 47.618, -122.3, "Slow traffic");
        // 0.03 degrees of longitude at 47.6 N is about 2.25 km west, inside the 7.2 km one-hour
        // radius computed from 20 m/s and speed factor 10.
        long ahead = gateway.addIncident(IncidentsManager.INCIDENT_TYPE_ACCIDENT, 2, 47.6, -122.33, "Ahead");
        // About 2.25 km east, behind a driver heading west.
        gateway.addIncident(IncidentsManager.INCIDENT_TYPE_ACCIDENT, 2, 47.6, -122.27, "Behind");
        gateway.addIncident(IncidentsManager.INCIDENT_TYPE_CONSTRUCTION, 2, 47.6005, -122.32, "Road works ahead");
        // 0.15 degrees of longitude is about 11 km west, beyond the 7.2 km radius.
        long farAhead = gateway.addIncident(IncidentsManager.INCIDENT_TYPE_HAZARD, 2, 47.6, -122.45, "Far ahead");
        // Bearing 270 is due west.
        feedFix(47.6, -122.3, 20, 270);
        return new long[] {ahead, farAhead};
    }

    @Test
    public void incidentAlertsReportWhatLiesAheadWithinTheCone() {
        long[] ids = westboundScene();
        Alerts alerts = new Alerts();
        IncidentAlert alert = JalterenCore.getAlertsManager().createIncidentAlert(new IncidentAlertOptions(1), alerts);
        // Of the five incidents placed, only "Ahead" is expected.
        assertEquals(Arrays.asList(ids[0]), ids(alerts.await()));
        // one hour at 20 m/s is 72 km, in miles, over the speed factor of 10
        assertEquals(72 / 1.609344 / 10, alert.getLastRequestedDistance(), 0.01);
        alert.cancel();
    }

    @Test
    public void aHeadingTakenFromTwoFixesPointsTheConeTheSameWay() {
        signIn();
        gateway.addIncident(3, 1, 47.618, -122.3, "Slow traffic");
        // About 1.11 km south and 1.12 km west of the start, the same south-west direction the two
        // fixes give.
        long southWest = gateway.addIncident(IncidentsManager.INCIDENT_TYPE_ACCIDENT, 2, 47.59, -122.315, "Ahead");
        // NaN means the fixes carry no bearing. The heading then comes from the move between them:
        // 0.001 degrees south (about 111 m) and 0.0015 west (about 112 m), roughly south-west.
        feedFix(47.6, -122.3, 20, Float.NaN);
        feedFix(47.599, -122.3015, 20, Float.NaN);
        Alerts alerts = new Alerts();
        IncidentAlert alert = JalterenCore.getAlertsManager().createIncidentAlert(new IncidentAlertOptions(1), alerts);
        assertEquals(Arrays.asList(southWest), ids(alerts.await()));
        alert.cancel();
    }

    @Test
    public void anIncidentOutsideTheConeIsReportedOnceTheDriverTurnsToIt() {
        long[] ids = westboundScene();
        // Turning east first puts "Ahead" behind the driver, so the first reports must not contain
        // it.
        feedFix(47.6, -122.3, 20, 90);
        List<Long> reported = new CopyOnWriteArrayList<Long>();
        IncidentAlert alert = JalterenCore.getAlertsManager().createIncidentAlert(new IncidentAlertOptions(1), new Alerts() {
            @Override
            public void onResult(List<Incident> data) {
                reported.addAll(ids(data));
            }
        });
        waitFor(() -> !reported.isEmpty());
        assertFalse(reported.contains(ids[0]));

        // Heading west again brings "Ahead" into the cone on a later poll.
        feedFix(47.6, -122.3, 20, 270);
        waitFor(() -> reported.contains(ids[0]));
        alert.cancel();
    }

    @Test
    public void aCancelledAlertStaysQuiet() throws Exception {
        westboundScene();
        // With no last location, the new alert has no position to poll from.
        GeolocationController.getInstance().resetLastKnownLocation();
        Alerts waiting = new Alerts();
        IncidentAlert alert = JalterenCore.getAlertsManager().createIncidentAlert(new IncidentAlertOptions(1), waiting);
        Thread.sleep(1500); // its poll finds no location and waits for a fix
        alert.cancel();

        Routes routes = new Routes();
        RouteIncidentAlert routeAlert = JalterenCore.getAlertsManager().createRouteIncidentAlert(
                new RouteManager.RouteOptions(new GeoPoint(47.6, -122.3), new GeoPoint(47.7, -122.3)),
                new RouteIncidentAlertOptions(1), 0, routes, new Alerts(), null);
        routeAlert.cancel();

        // A fix and a live alert that does report give the cancelled alerts both a position and
        // time in which they would have fired had they still been active.
        feedFix(47.6, -122.3, 20, 270);
        Alerts later = new Alerts();
        IncidentAlert laterAlert = JalterenCore.getAlertsManager().createIncidentAlert(new IncidentAlertOptions(1), later);
        later.await();
        laterAlert.cancel();
        assertFalse(waiting.done);
        assertTrue(routes.all.isEmpty());
        assertFalse(routeAlert.isAlertActive());
    }

    @Test
    public void theOneHourRadiusIsInKilometresWithTheMetricSetting() {
        long[] ids = westboundScene();
        // With metric units the radius is expressed in kilometres: 20 m/s for an hour is 72 km,
        // over the factor 10 gives 7.2.
        UserPreferences.setSettingUnits(UserPreferences.UNIT.METERS);
        Alerts alerts = new Alerts();
        IncidentAlert alert = JalterenCore.getAlertsManager().createIncidentAlert(
                new IncidentAlertOptions(1, null, 90), alerts);
        assertEquals(Arrays.asList(ids[0]), ids(alerts.await()));
        assertEquals(7.2, alert.getLastRequestedDistance(), 0.01);
        alert.cancel();
    }

    @Test
    public void routeAlertsFollowTheRouteAndWarnOfClustersAhead() {
        signIn();
        // "Crash" is about 2.2 km north on the northbound route, and "Debris" lies 55 m beyond it,
        // so the two lie together.
        long first = gateway.addIncident(IncidentsManager.INCIDENT_TYPE_ACCIDENT, 3, 47.62, -122.3, "Crash");
        long second = gateway.addIncident(IncidentsManager.INCIDENT_TYPE_HAZARD, 2, 47.6205, -122.3, "Debris");
        // Nine-tenths of a degree north is about 8.9 km away, on the route but beyond the 7.2 km
        // radius, so it is listed on the route but not alerted.
        gateway.addIncident(IncidentsManager.INCIDENT_TYPE_ACCIDENT, 2, 47.68, -122.3, "Later");
        feedFix(47.6, -122.3, 20, 0);

        Routes routes = new Routes();
        Alerts alerts = new Alerts();
        List<OnRouteStatus> statuses = new CopyOnWriteArrayList<OnRouteStatus>();
        RouteIncidentAlert alert = JalterenCore.getAlertsManager().createRouteIncidentAlert(
                new RouteManager.RouteOptions(new GeoPoint(47.6, -122.3), new GeoPoint(47.7, -122.3)),
                new RouteIncidentAlertOptions(1), 0, routes, alerts, statuses::add);
        assertEquals(3, routes.await().getRoutes().get(0).getIncidents().size());
        // Compared as sets, since the two alerted incidents may arrive in either order.
        assertEquals(new HashSet<Long>(Arrays.asList(first, second)), new HashSet<Long>(ids(alerts.await())));

        // 55 m from the start counts as AtStart, and halfway along counts as OnRoute. The list
        // holds only these two, so the fix fed before the alert was made produced no status.
        feedFix(47.6005, -122.3, 20, 0);
        feedFix(47.65, -122.3, 20, 0);
        assertEquals(Arrays.asList(OnRouteStatus.AtStart, OnRouteStatus.OnRoute), statuses);

        // 0.02 degrees of longitude is about 1.5 km east of the route, which counts as OffRoute
        // and triggers a re-route.
        feedFix(47.65, -122.28, 20, 0);
        assertEquals(OnRouteStatus.OffRoute, statuses.get(2));
        waitFor(() -> routes.all.size() == 2);
        // The new route starts at the off-route fix's latitude, so it was computed from the
        // current position.
        assertEquals(47.65, routes.all.get(1).getRoutes().get(0).getPoints().get(0).getLatitude(), 1e-5);

        // About 111 m short of the destination counts as AtDestination, and the alert then
        // deactivates itself.
        feedFix(47.699, -122.3, 20, 0);
        assertEquals(OnRouteStatus.AtDestination, statuses.get(3));
        assertFalse(alert.isAlertActive());
    }

    @Test
    public void alertOptionsAreChecked() {
        // A zero interval, a zero speed factor and a cone angle of 360 are each refused when the
        // options are built.
        SavedPlacesTest.assertRefused(AlertsManagerException.INVALID_INTERVAL, () -> new RouteIncidentAlertOptions(0));
        SavedPlacesTest.assertRefused(AlertsManagerException.INVALID_SPEED_FACTOR,
                () -> new RouteIncidentAlertOptions(1).setSpeedFactor(0));
        SavedPlacesTest.assertRefused(AlertsManagerException.INVALID_FORWARD_CONE_ANGLE,
                () -> new IncidentAlertOptions(1).setForwardConeAngle(360));
        // The refresh interval for the SMART_ALERT action must be positive.
        assertTrue(JalterenCore.getAlertsManager().getRefreshInterval(AlertsManager.ACTIONS.SMART_ALERT) > 0);
    }
}
