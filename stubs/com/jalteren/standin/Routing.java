/*
 * Part of the stand-in gateway (see StandInGateway): a plain stand-in for the routing service.
 * Routes run start -> waypoints -> destination as straight legs at a fixed speed, delayed by the
 * stored incidents near them; alternates pass through an offset midpoint. Routes are remembered
 * by id for travel times.
 */
package com.jalteren.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Routing {
    static final double SPEED_KMH = 60;
    /**
     * Incidents this close to a route point delay and are attached to the route.
     */
    static final double INCIDENT_SNAP_KM = 0.5;
    /**
     * Points are laid along each leg this far apart.
     */
    static final double POINT_SPACING_KM = 0.1;

    static final class PlannedRoute {
        final long id;
        final List<double[]> points;
        final double distanceKm;
        final List<Incidents.Incident> incidents;

        PlannedRoute(long id, List<double[]> points, double distanceKm, List<Incidents.Incident> incidents) {
            this.id = id;
            this.points = points;
            this.distanceKm = distanceKm;
            this.incidents = incidents;
        }

        int uncongestedMinutes() {
            return (int) Math.round(distanceKm / SPEED_KMH * 60);
        }

        int delayMinutes() {
            double delay = 0;
            for (Incidents.Incident incident : incidents) {
                delay += incident.delayMinutes();
            }
            return (int) Math.round(delay);
        }
    }

    private final Incidents incidents;
    private final Map<Long, PlannedRoute> routes = new ConcurrentHashMap<Long, PlannedRoute>();
    private long nextId = 1000;

    Routing(StandInGateway gateway, Incidents incidents) {
        this.incidents = incidents;
        gateway.on("FindRoute", false, false, this::findRoute);
        gateway.on("GetRouteTravelTimes", false, false, this::travelTimes);
    }

    /**
     * Plans the route through these stops and, when asked, alternates through offset midpoints.
     */
    synchronized List<PlannedRoute> plan(List<double[]> stops, int alternates) {
        List<PlannedRoute> result = new ArrayList<PlannedRoute>();
        result.add(plan(stops));
        double[] start = stops.get(0);
        double[] end = stops.get(stops.size() - 1);
        for (int i = 1; i <= alternates; i++) {
            double offset = 0.1 * i * (i % 2 == 0 ? -1 : 1);
            double[] middle = {(start[0] + end[0]) / 2 - offset * (end[1] - start[1]),
                    (start[1] + end[1]) / 2 + offset * (end[0] - start[0])};
            List<double[]> detour = new ArrayList<double[]>();
            detour.add(start);
            detour.add(middle);
            detour.add(end);
            result.add(plan(detour));
        }
        return result;
    }

    private PlannedRoute plan(List<double[]> stops) {
        List<double[]> points = new ArrayList<double[]>();
        points.add(stops.get(0));
        double distance = 0;
        for (int i = 1; i < stops.size(); i++) {
            double[] from = stops.get(i - 1);
            double[] to = stops.get(i);
            double leg = Geo.distanceKm(from[0], from[1], to[0], to[1]);
            int steps = Math.max(1, (int) Math.ceil(leg / POINT_SPACING_KM));
            for (int step = 1; step <= steps; step++) {
                double f = (double) step / steps;
                points.add(new double[] {from[0] + f * (to[0] - from[0]), from[1] + f * (to[1] - from[1])});
            }
            distance += leg;
        }
        List<Incidents.Incident> near = new ArrayList<Incidents.Incident>();
        for (double[] point : points) {
            for (Incidents.Incident incident : incidents.near(point[0], point[1], INCIDENT_SNAP_KM)) {
                if (!near.contains(incident)) {
                    near.add(incident);
                }
            }
        }
        PlannedRoute route = new PlannedRoute(nextId++, points, distance, near);
        routes.put(route.id, route);
        return route;
    }

    private Object findRoute(StandInGateway.Call call) throws StandInGateway.Refusal {
        List<double[]> stops = new ArrayList<double[]>();
        stops.add(Geo.point(call.required("Start")));
        String waypoints = call.optional("waypoints");
        if (waypoints != null) {
            String[] values = waypoints.split(",");
            for (int i = 0; i + 1 < values.length; i += 2) {
                stops.add(Geo.point(values[i] + "," + values[i + 1]));
            }
        }
        stops.add(Geo.point(call.required("Destination")));
        boolean miles = !"1".equals(call.optional("units"));

        List<Object> routeList = new ArrayList<Object>();
        Map<Long, Object> attached = new LinkedHashMap<Long, Object>();
        for (PlannedRoute route : plan(stops, (int) call.number("maxalternates", 0))) {
            Map<String, Object> json = new LinkedHashMap<String, Object>();
            double distance = miles ? route.distanceKm / Geo.KM_PER_MILE : route.distanceKm;
            int minutes = route.uncongestedMinutes() + route.delayMinutes();
            List<Long> ids = new ArrayList<Long>();
            for (Incidents.Incident incident : route.incidents) {
                ids.add(incident.id);
                attached.put(incident.id, incident.toJson());
            }
            json.put("Id", String.valueOf(route.id));
            json.put("StatusId", 0);
            json.put("TotalDistance", distance);
            json.put("CompressionPoints", encode(route.points));
            json.put("TravelTimeMinutes", minutes);
            json.put("UncongestedTravelTimeMinutes", route.uncongestedMinutes());
            json.put("AbnormalityMinutes", route.delayMinutes());
            json.put("TrafficConsidered", !"false".equals(call.optional("usetraffic")));
            json.put("AverageSpeed", minutes == 0 ? 0 : distance / minutes * 60);
            json.put("Incidents", ids);
            routeList.add(json);
        }
        Map<String, Object> trip = new LinkedHashMap<String, Object>();
        trip.put("Routes", routeList);
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("Trip", trip);
        result.put("Incidents", new ArrayList<Object>(attached.values()));
        return result;
    }

    private Object travelTimes(StandInGateway.Call call) throws StandInGateway.Refusal {
        PlannedRoute route = routes.get((long) call.number("routeid"));
        if (route == null) {
            throw new StandInGateway.Refusal(StandInGateway.NOT_FOUND, "Unknown route " + call.optional("routeid"));
        }
        int count = (int) call.number("traveltimecount", 1);
        long intervalMs = (long) call.number("traveltimeinterval", 15) * 60000;
        int minutes = route.uncongestedMinutes() + route.delayMinutes();
        boolean byArrival = call.optional("departuretime") == null && call.optional("arrivaltime") != null;
        long anchor = call.optional("departuretime") != null ? StandInGateway.parseDate(call.optional("departuretime"))
                : byArrival ? StandInGateway.parseDate(call.optional("arrivaltime")) : System.currentTimeMillis();
        List<Object> slots = new ArrayList<Object>();
        for (int i = 0; i < count; i++) {
            long departure = byArrival ? anchor - i * intervalMs - minutes * 60000L : anchor + i * intervalMs;
            Map<String, Object> slot = new LinkedHashMap<String, Object>();
            slot.put("DepartureTime", StandInGateway.utc(departure));
            slot.put("ArrivalTime", StandInGateway.utc(departure + minutes * 60000L));
            slot.put("TravelTimeMinutes", minutes);
            slot.put("AbnormalityMinutes", route.delayMinutes());
            slot.put("AverageSpeed", minutes == 0 ? 0 : route.distanceKm / minutes * 60);
            slots.add(slot);
        }
        Map<String, Object> travelTimes = new LinkedHashMap<String, Object>();
        travelTimes.put("Id", route.id);
        travelTimes.put("UncongestedTravelTimeMinutes", route.uncongestedMinutes());
        travelTimes.put("TravelTimes", slots);
        List<Object> routeList = new ArrayList<Object>();
        routeList.add(travelTimes);
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("Routes", routeList);
        return result;
    }

    /**
     * Encodes points at 1e-5 degrees as successive zigzag deltas in 5-bit groups, each group
     * offset by 63 and flagged 0x20 while more follow: the form Route.decodePoints reads.
     */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLon = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lon = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lon - lastLon, out);
            lastLat = lat;
            lastLon = lon;
        }
        return out.toString();
    }

    private static void encodeValue(long delta, StringBuilder out) {
        long value = delta < 0 ? ~(delta << 1) : delta << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }
}
