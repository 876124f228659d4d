/*
 * Part of the stand-in gateway (see StandInGateway): saved places, kept in memory per device.
 */
package com.jalteren.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SavedPlaces {
    private final Map<String, List<Map<String, Object>>> placesByDevice = new LinkedHashMap<String, List<Map<String, Object>>>();
    private final Map<String, Long> lastChangeByDevice = new LinkedHashMap<String, Long>();
    private long nextId = 1;

    SavedPlaces(StandInGateway gateway) {
        gateway.on("GetLocations", false, false, this::list);
        gateway.on("CreateLocation", false, false, this::create);
        gateway.on("UpdateLocation", false, false, this::update);
        gateway.on("DeleteLocation", false, false, this::delete);
        gateway.on("ReorderLocations", false, false, this::reorder);
        gateway.on("GetUpdatedTimeInfoForConsumer", false, false, this::lastChange);
    }

    private synchronized Object list(StandInGateway.Call call) {
        List<Map<String, Object>> places = new ArrayList<Map<String, Object>>(places(call));
        places.sort(Comparator.comparingInt(place -> (Integer) place.get("Ordering")));
        return places;
    }

    private synchronized Object create(StandInGateway.Call call) throws StandInGateway.Refusal {
        List<Map<String, Object>> places = places(call);
        Map<String, Object> place = new LinkedHashMap<String, Object>();
        place.put("LocationId", nextId++);
        place.put("Name", call.required("name"));
        place.put("LocationType", (int) call.number("locationtype", 0));
        place.put("Address", call.optional("address"));
        place.put("ConsumerId", call.deviceId);
        place.put("CustomData", call.optional("customdata"));
        place.put("Latitude", call.number("latitude"));
        place.put("Longitude", call.number("longitude"));
        place.put("Ordering", places.size());
        places.add(place);
        changed(call);
        return place;
    }

    private synchronized Object update(StandInGateway.Call call) throws StandInGateway.Refusal {
        Map<String, Object> place = find(call, call.required("locationid"));
        for (String[] field : new String[][] {{"name", "Name"}, {"address", "Address"}, {"customdata", "CustomData"}}) {
            if (call.optional(field[0]) != null) {
                place.put(field[1], call.optional(field[0]));
            }
        }
        changed(call);
        return place;
    }

    private synchronized Object delete(StandInGateway.Call call) throws StandInGateway.Refusal {
        Map<String, Object> place = find(call, call.required("locationid"));
        places(call).remove(place);
        changed(call);
        return place;
    }

    private synchronized Object reorder(StandInGateway.Call call) throws StandInGateway.Refusal {
        List<String> order = Arrays.asList(call.required("order").split(","));
        if (order.size() != places(call).size() || new HashSet<String>(order).size() != order.size()) {
            throw new StandInGateway.Refusal(StandInGateway.INVALID_PARAMETER, "The order must name every location once");
        }
        List<Map<String, Object>> ordered = new ArrayList<Map<String, Object>>();
        for (String id : order) {
            ordered.add(find(call, id));
        }
        for (int i = 0; i < ordered.size(); i++) {
            ordered.get(i).put("Ordering", i);
        }
        changed(call);
        return null;
    }

    private synchronized Object lastChange(StandInGateway.Call call) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        Long time = lastChangeByDevice.get(call.deviceId);
        result.put("Location", time == null ? null : StandInGateway.utc(time));
        return result;
    }

    private List<Map<String, Object>> places(StandInGateway.Call call) {
        return placesByDevice.computeIfAbsent(call.deviceId, id -> new ArrayList<Map<String, Object>>());
    }

    private Map<String, Object> find(StandInGateway.Call call, String id) throws StandInGateway.Refusal {
        for (Map<String, Object> place : places(call)) {
            if (String.valueOf(place.get("LocationId")).equals(id)) {
                return place;
            }
        }
        throw new StandInGateway.Refusal(StandInGateway.NOT_FOUND, "Unknown location " + id);
    }

    private void changed(StandInGateway.Call call) {
        lastChangeByDevice.put(call.deviceId, System.currentTimeMillis());
    }
}
