/*
 * Part of the stand-in gateway (see StandInGateway): parking lots and gas stations, read from
 * places.json beside it.
 */
package com.jalteren.standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Places {
    private final List<Map<String, Object>> parking;
    private final List<Map<String, Object>> fuel;

    @SuppressWarnings("unchecked")
    Places(StandInGateway gateway) {
        Map<String, Object> data = (Map<String, Object>) gateway.readJson("places.json");
        parking = (List<Map<String, Object>>) data.get("parking");
        fuel = (List<Map<String, Object>>) data.get("fuel");
        gateway.on("GetParkingLotsInRadius", false, false, call -> inRadius(call, parking));
        gateway.on("GetParkingLotsInBox", false, false, call -> inBox(call, parking));
        gateway.on("GetParkingLotInformation", false, false, call -> {
            checkArrival(call);
            List<Object> lots = new ArrayList<Object>();
            for (String id : call.required("parkinglotids").split(",")) {
                lots.add(find(parking, "Id", id));
            }
            return lots;
        });
        gateway.on("GetGasStationsInRadius", false, false, call -> inRadius(call, fuel));
        gateway.on("GetGasStationsInBox", false, false, call -> inBox(call, fuel));
        gateway.on("GetGasStationInformation", false, false, call -> find(fuel, "id", call.required("gasStationId")));
    }

    private static Object inRadius(StandInGateway.Call call, List<Map<String, Object>> places)
            throws StandInGateway.Refusal {
        checkArrival(call);
        double latitude = call.number("latitude");
        double longitude = call.number("longitude");
        double radiusKm = Geo.toKm(call.number("radius"), call.optional("units"));
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> place : places) {
            if (distanceKm(place, latitude, longitude) <= radiusKm) {
                result.add(place);
            }
        }
        if ("distance".equals(call.optional("sort"))) {
            result.sort(Comparator.comparingDouble(place -> distanceKm(place, latitude, longitude)));
        }
        return result;
    }

    private static Object inBox(StandInGateway.Call call, List<Map<String, Object>> places)
            throws StandInGateway.Refusal {
        checkArrival(call);
        double lat1 = call.number("startlatitude");
        double lon1 = call.number("startlongitude");
        double lat2 = call.number("endlatitude");
        double lon2 = call.number("endlongitude");
        List<Object> result = new ArrayList<Object>();
        for (Map<String, Object> place : places) {
            double latitude = (Double) place.get("latitude");
            double longitude = (Double) place.get("longitude");
            if (latitude >= Math.min(lat1, lat2) && latitude <= Math.max(lat1, lat2)
                    && longitude >= Math.min(lon1, lon2) && longitude <= Math.max(lon1, lon2)) {
                result.add(place);
            }
        }
        return result;
    }

    private static Map<String, Object> find(List<Map<String, Object>> places, String idField, String id)
            throws StandInGateway.Refusal {
        for (Map<String, Object> place : places) {
            Object value = place.get(idField);
            String text = value instanceof Double ? String.valueOf(((Double) value).longValue()) : String.valueOf(value);
            if (text.equals(id)) {
                return place;
            }
        }
        throw new StandInGateway.Refusal(StandInGateway.NOT_FOUND, "Unknown id " + id);
    }

    private static void checkArrival(StandInGateway.Call call) throws StandInGateway.Refusal {
        if (call.optional("arrivaltime") != null) {
            StandInGateway.parseDate(call.optional("arrivaltime"));
        }
    }

    private static double distanceKm(Map<String, Object> place, double latitude, double longitude) {
        return Geo.distanceKm(latitude, longitude, (Double) place.get("latitude"), (Double) place.get("longitude"));
    }
}
