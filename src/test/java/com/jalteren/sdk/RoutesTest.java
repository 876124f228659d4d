/*
 * Checks route requests with waypoints, alternates and incidents, travel times over a window of
 * departures, the best time to leave, and option validation. A route fetched through routes() is
 * passed back into TravelTimeOptions, so the travel-time calls rely on the gateway having issued
 * that route. A route it never issued gets an error. Nested Outcome subclasses serve as listeners,
 * and await or awaitError blocks until the callback.
 */
package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalteren.sdk.RouteManager.RouteManagerException;
import com.jalteren.sdk.RouteManager.RouteOptions;
import com.jalteren.sdk.RouteManager.TravelTimeOptions;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.model.RoutesCollection;
import com.jalteren.sdk.model.TravelTimeResponse;
import com.jalteren.sdk.model.TripInformation.TravelTime;
import com.jalteren.sdk.utils.UserPreferences.UNIT;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class RoutesTest extends GatewayTestBase {

    static class Routes extends Outcome<RoutesCollection> implements RouteManager.IRouteResponseListener {
    }

    static class Times extends Outcome<TravelTimeResponse> implements RouteManager.ITravelTimeResponseListener {
    }

    static class Best extends Outcome<TravelTime> implements RouteManager.IBestTimeToLeaveListener {
    }

    private final RouteManager manager = JalterenCore.getRouteManager();

    /**
     * Sends one route request and blocks for the answer; index 0 of the list is the main route.
     */
    private List<Route> routes(RouteOptions options) {
        Routes routes = new Routes();
        manager.requestRoutes(options, routes);
        return routes.await().getRoutes();
    }

    @Test
    public void routesWithWaypointsAlternatesAndIncidents() {
        signIn();
        // The accident sits beside the waypoint at 47.65, -122.31, so the main route passes it.
        long incident = gateway.addIncident(IncidentsManager.INCIDENT_TYPE_ACCIDENT, 3, 47.65, -122.305, "Crash");
        List<Route> routes = routes(new RouteOptions(new GeoPoint(47.6, -122.3), new GeoPoint(47.7, -122.3))
                .setWaypoints(Arrays.asList(new GeoPoint(47.65, -122.31))).setNumAlternates(2).setUnits(UNIT.METERS));

        // The main route plus the two alternates asked for.
        assertEquals(3, routes.size());
        Route main = routes.get(0);
        List<GeoPoint> points = main.getPoints();
        assertEquals(47.6, points.get(0).getLatitude(), 1e-5);
        assertEquals(47.7, points.get(points.size() - 1).getLatitude(), 1e-5);
        // The path is densely sampled, with over 100 points between start and end.
        assertTrue(points.size() > 100);
        // In line with the 0.1-degree north-south span, about 11.1 km, plus a small detour through
        // the waypoint.
        assertEquals(11.2, main.getTotalDistance(), 0.2);
        assertEquals(1, main.getIncidents().size());
        assertEquals(incident, main.getIncidents().get(0).getId());
        // The incident adds 12 minutes, and the total travel time is the uncongested time plus
        // those 12.
        assertEquals(12, main.getAbnormalityMinutes());
        assertEquals(main.getUncongestedTravelTimeMinutes() + 12, main.getTravelTimeMinutes());
        // The first alternate avoids the incident.
        assertTrue(routes.get(1).getIncidents().isEmpty());
    }

    @Test
    public void travelTimesOverAWindowAndTheBestTimeToLeave() {
        signIn();
        Route route = routes(new RouteOptions(new GeoPoint(47.6, -122.3), new GeoPoint(47.7, -122.3))).get(0);
        // One hour, 3600000 ms, after now.
        Date departure = new Date(System.currentTimeMillis() + 3600000);

        Times times = new Times();
        // Asks for 4 departure slots spaced 15 minutes apart, starting at the departure time.
        manager.requestTravelTimes(new TravelTimeOptions(route, 4, 15).setDepartureTime(departure), times);
        List<TravelTime> slots = times.await().getTravelTimes();
        assertEquals(4, slots.size());
        // Dividing by 1000 compares whole seconds and ignores milliseconds.
        assertEquals(departure.getTime() / 1000, slots.get(0).getDepartureTime().getTime() / 1000);
        // 15 * 60000 ms is the 15-minute gap between the first two slots.
        assertEquals(15 * 60000L, slots.get(1).getDepartureTime().getTime() - slots.get(0).getDepartureTime().getTime());
        // The last slot's travel time equals the route's own travel time.
        assertEquals(route.getTravelTimeMinutes(), slots.get(3).getTravelTime());

        Best best = new Best();
        // The same instant is now the target arrival, with 3 slots 30 minutes apart.
        manager.getBestTimeToLeave(new TravelTimeOptions(route, 3, 30).setArrivalTime(departure), best);
        TravelTime bestSlot = best.await();
        assertNotNull(bestSlot);
        // The chosen slot arrives at the requested time, to the second.
        assertEquals(departure.getTime() / 1000, bestSlot.getArrivalTime().getTime() / 1000);
    }

    @Test
    public void optionsAreCheckedAndUnknownRoutesRefused() {
        // A heading of 361 is refused.
        SavedPlacesTest.assertRefused(RouteManagerException.INVALID_HEADING,
                () -> new RouteOptions(new GeoPoint(47, -122), new GeoPoint(48, -122)).setHeading(361));
        // A waypoint at latitude 200 is refused.
        SavedPlacesTest.assertRefused(RouteManagerException.INVALID_WAYPOINTS,
                () -> new RouteOptions(new GeoPoint(47, -122), new GeoPoint(48, -122))
                        .setWaypoints(Arrays.asList(new GeoPoint(200, 0))));
        // A null end point is refused.
        SavedPlacesTest.assertRefused(RouteManagerException.INVALID_END_POINT,
                () -> new RouteOptions(new GeoPoint(47, -122), null));

        signIn();
        Route route = routes(new RouteOptions(new GeoPoint(47.6, -122.3), new GeoPoint(47.7, -122.3))).get(0);
        // A count of zero travel-time slots is refused.
        SavedPlacesTest.assertRefused(RouteManagerException.INVALID_TRAVEL_TIME_COUNT,
                () -> new TravelTimeOptions(route, 0, 15));
        // Builds, through Gson, a route the gateway never issued: id 999 carrying the real route's
        // polyline.
        JsonObject unknownRoute = new JsonObject();
        unknownRoute.addProperty("Id", "999");
        unknownRoute.addProperty("CompressionPoints", route.getPolyline());
        Times unknown = new Times();
        manager.requestTravelTimes(new TravelTimeOptions(new Gson().fromJson(unknownRoute, Route.class), 2, 15), unknown);
        // The unknown route yields error id 44.
        assertEquals(44, unknown.awaitError().getErrorId());
    }
}
