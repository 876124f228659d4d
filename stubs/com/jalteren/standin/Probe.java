/*
 * Part of the stand-in gateway (see StandInGateway): probe data (PHS), wrong traffic colour
 * reports and usage data; it counts and checks what it is sent.
 */
package com.jalteren.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

final class Probe {
    /**
     * The fields AnalyticsManager sends with every record.
     */
    private static final String[] REPORT_FIELDS = {"source", "version", "userid", "timestamp", "type", "latitude",
            "longitude", "sdkversion", "appversion"};

    final AtomicInteger phsPoints = new AtomicInteger();
    final AtomicInteger wrongTrafficPoints = new AtomicInteger();
    final AtomicInteger attachedPoints = new AtomicInteger();
    final AtomicInteger phsUploads = new AtomicInteger();
    final AtomicInteger wrongTrafficUploads = new AtomicInteger();
    volatile int pollingIntervalSeconds = 15;
    volatile int pollingLengthSeconds = 120;
    volatile String lastReportTimestamp;

    Probe(StandInGateway gateway) {
        gateway.on("SendPHS", false, false, call -> accepted(count(call, phsPoints, phsUploads)));
        gateway.on("SendPHSWrongTrafficColorMode", false, false, call -> {
            call.required("userReportId");
            return accepted(count(call, wrongTrafficPoints, wrongTrafficUploads));
        });
        gateway.on("ReportWrongTrafficColor", false, false, this::reportWrongTraffic);
        gateway.on("ReportData", false, false, this::reportData);
    }

    /**
     * Counts the comma-separated "lat|lon|..." records of a probe upload.
     */
    private static int count(StandInGateway.Call call, AtomicInteger points, AtomicInteger uploads)
            throws StandInGateway.Refusal {
        int count = 0;
        for (String record : call.body.split(",")) {
            String[] fields = record.split("\\|");
            if (fields.length >= 2) {
                try {
                    Double.parseDouble(fields[0]);
                    Double.parseDouble(fields[1]);
                    count++;
                } catch (NumberFormatException e) {
                    throw new StandInGateway.Refusal(StandInGateway.INVALID_PARAMETER, "Invalid probe record " + record);
                }
            }
        }
        points.addAndGet(count);
        uploads.incrementAndGet();
        return count;
    }

    /**
     * Counts the probe records that ride on any request as its "phsx" parameter.
     */
    void countAttached(String phsx) {
        if (phsx != null && !phsx.isEmpty()) {
            attachedPoints.addAndGet(phsx.split(",").length);
        }
    }

    private static Map<String, Object> accepted(int count) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("AcceptedCount", count);
        return result;
    }

    private Object reportWrongTraffic(StandInGateway.Call call) throws StandInGateway.Refusal {
        call.number("latitude");
        call.number("longitude");
        Map<String, Object> result = accepted(count(call, wrongTrafficPoints, new AtomicInteger()));
        result.put("PollingIntervalInSeconds", pollingIntervalSeconds);
        result.put("PollingLengthInSeconds", pollingLengthSeconds);
        result.put("UserReportId", UUID.randomUUID().toString());
        return result;
    }

    private Object reportData(StandInGateway.Call call) throws StandInGateway.Refusal {
        JsonArray records;
        try {
            records = JsonParser.parseString(call.body).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new StandInGateway.Refusal(StandInGateway.INVALID_PARAMETER, "The body must be a JSON array");
        }
        int accepted = 0;
        List<String> badData = new ArrayList<String>();
        for (JsonElement record : records) {
            if (complete(record)) {
                accepted++;
                lastReportTimestamp = record.getAsJsonObject().get("timestamp").getAsString();
            } else {
                badData.add(record.toString());
            }
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("Received", records.size());
        result.put("Accepted", accepted);
        result.put("BadData", badData);
        return result;
    }

    private static boolean complete(JsonElement record) {
        if (!record.isJsonObject()) {
            return false;
        }
        JsonObject fields = record.getAsJsonObject();
        for (String field : REPORT_FIELDS) {
            if (!fields.has(field) || fields.get(field).getAsString().isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
