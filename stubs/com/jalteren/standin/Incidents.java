/*
 * Part of the stand-in gateway (see StandInGateway): the incidents store, and traffic quality
 * computed from it (a plain stand-in for the traffic state service).
 */
package com.jalteren.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Incidents {
    static final int CONSTRUCTION = 1;
    static final int EVENT = 2;
    static final int FLOW = 3;
    static final int ACCIDENT = 4;
    static final int POLICE = 6;
    static final int HAZARD = 8;

    /**
     * Severity given to incidents that users report.
     */
    private static final int REPORTED_SEVERITY = 1;

    static final class Incident {
        final long id;
        int version = 1;
        final int type;
        final int severity;
        double latitude;
        double longitude;
        String description;
        int confirmations;

        Incident(long id, int type, int severity, double latitude, double longitude, String description) {
            this.id = id;
            this.type = type;
            this.severity = severity;
            this.latitude = latitude;
            this.longitude = longitude;
            this.description = description;
        }

        /**
         * Minutes of delay this incident adds to traffic near it.
         */
        double delayMinutes() {
            return 3 * (severity + 1);
        }

        Map<String, Object> toJson() {
            Map<String, Object> json = new LinkedHashMap<String, Object>();
            json.put("Id", id);
            json.put("Version", version);
            json.put("Type", type);
            json.put("Severity", severity);
            json.put("Latitude", latitude);
            json.put("Longitude", longitude);
            json.put("Impacting", true);
            json.put("Source", "community");
            json.put("ShortDesc", description);
            json.put("FullDesc", description);
            return json;
        }
    }

    private final List<Incident> incidents = new ArrayList<Incident>();
    private long nextId = 1;

    Incidents(StandInGateway gateway) {
        gateway.on("ReportAccidentIncident", false, false, call -> report(call, ACCIDENT));
        gateway.on("ReportHazardIncident", false, false, call -> report(call, HAZARD));
        gateway.on("ReportConstructionIncident", false, false, call -> report(call, CONSTRUCTION));
        gateway.on("ReportPoliceIncident", false, false, call -> report(call, POLICE));
        gateway.on("ConfirmIncident", false, false, call -> review(call, true));
        gateway.on("ConfirmIncidentCleared", false, false, call -> review(call, false));
        gateway.on("CancelIncident", false, false, this::cancel);
        gateway.on("GetIncidentsInBox", false, false, this::inBox);
        gateway.on("GetIncidentsInRadius", false, false, this::inRadius);
        gateway.on("GetTrafficQuality", false, false, this::trafficQuality);
    }

    /**
     * Stores an incident, as a data feed would.
     */
    synchronized Incident add(int type, int severity, double latitude, double longitude, String description) {
        Incident incident = new Incident(nextId++, type, severity, latitude, longitude, description);
        incidents.add(incident);
        return incident;
    }

    /**
     * @return The incidents within radiusKm of a point.
     */
    synchronized List<Incident> near(double latitude, double longitude, double radiusKm) {
        List<Incident> result = new ArrayList<Incident>();
        for (Incident incident : incidents) {
            if (Geo.distanceKm(latitude, longitude, incident.latitude, incident.longitude) <= radiusKm) {
                result.add(incident);
            }
        }
        return result;
    }

    private synchronized Object report(StandInGateway.Call call, int type) throws StandInGateway.Refusal {
        String[] location = call.required("location").split("\\|");
        double latitude = Double.parseDouble(location[0]);
        double longitude = Double.parseDouble(location[1]);
        if (call.optional("incidentid") == null) {
            return add(type, REPORTED_SEVERITY, latitude, longitude, call.optional("description")).toJson();
        }
        Incident incident = find(call);
        incident.latitude = latitude;
        incident.longitude = longitude;
        incident.description = call.optional("description");
        incident.version++;
        return incident.toJson();
    }

    private synchronized Object review(StandInGateway.Call call, boolean confirmed) throws StandInGateway.Refusal {
        Incident incident = find(call);
        if (confirmed) {
            incident.confirmations++;
        } else {
            incidents.remove(incident);
        }
        return null;
    }

    private synchronized Object cancel(StandInGateway.Call call) throws StandInGateway.Refusal {
        incidents.remove(find(call));
        return null;
    }

    private Incident find(StandInGateway.Call call) throws StandInGateway.Refusal {
        String id = call.required("incidentid");
        for (Incident incident : incidents) {
            if (String.valueOf(incident.id).equals(id)) {
                if (!String.valueOf(incident.version).equals(call.optional("incidentversion"))) {
                    throw new StandInGateway.Refusal(StandInGateway.VERSION_MISMATCH, "Incident version mismatch");
                }
                return incident;
            }
        }
        throw new StandInGateway.Refusal(StandInGateway.NOT_FOUND, "Unknown incident " + id);
    }

    private synchronized Object inBox(StandInGateway.Call call) throws StandInGateway.Refusal {
        double[] corner1 = Geo.point(call.required("corner1"));
        double[] corner2 = Geo.point(call.required("corner2"));
        List<Object> result = new ArrayList<Object>();
        for (Incident incident : incidents) {
            if (between(incident.latitude, corner1[0], corner2[0])
                    && between(incident.longitude, corner1[1], corner2[1]) && matches(call, incident)) {
                result.add(incident.toJson());
            }
        }
        return result;
    }

    private synchronized Object inRadius(StandInGateway.Call call) throws StandInGateway.Refusal {
        double[] center = Geo.point(call.required("center"));
        double radiusKm = Geo.toKm(call.number("radius"), call.optional("units"));
        List<Object> result = new ArrayList<Object>();
        for (Incident incident : near(center[0], center[1], radiusKm)) {
            if (matches(call, incident)) {
                result.add(incident.toJson());
            }
        }
        return result;
    }

    private Object trafficQuality(StandInGateway.Call call) throws StandInGateway.Refusal {
        double delay = 0;
        for (Incident incident : near(call.number("latitude"), call.number("longitude"), 10)) {
            delay += incident.delayMinutes();
        }
        int value = (int) Math.max(0, 100 - 2 * delay);
        int bucket = value >= 80 ? 0 : value >= 50 ? 1 : value >= 20 ? 2 : 3;
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("OverallDelayTime", delay);
        result.put("TrafficQualityValue", value);
        result.put("TrafficQualityBucket", bucket);
        result.put("TrafficQualityText", new String[] {"Free flow", "Moderate", "Heavy", "Severe"}[bucket]);
        return result;
    }

    private static boolean between(double value, double a, double b) {
        return value >= Math.min(a, b) && value <= Math.max(a, b);
    }

    /**
     * Applies the type words, source words and severities of a search.
     */
    private static boolean matches(StandInGateway.Call call, Incident incident) {
        String types = call.optional("incidenttype");
        String sources = call.optional("incidentsource");
        String severities = call.optional("severity");
        return (types == null || types.equalsIgnoreCase("all") || Arrays.asList(types.split(",")).contains(typeWord(incident.type)))
                && (sources == null || sources.equalsIgnoreCase("all") || Arrays.asList(sources.split(",")).contains("community"))
                && (severities == null || Arrays.asList(severities.split(",")).contains(String.valueOf(incident.severity)));
    }

    private static String typeWord(int type) {
        switch (type) {
            case CONSTRUCTION:
                return "construction";
            case EVENT:
                return "events";
            case FLOW:
                return "congestion";
            case POLICE:
                return "police";
            case HAZARD:
                return "hazard";
            default:
                return "incident";
        }
    }
}
