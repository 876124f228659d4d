/*
 * Stand-in for the Google Play Services analytics class of this name (Play Services can't be had
 * here). Nothing leaves the device: every hit is kept, with the screen name set at the time, and
 * logged, so a run can read what was sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        // hits come only from send here
    }

    public void enableExceptionReporting(boolean enabled) {
        // no crash reports leave the device
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getScreenName() {
        return screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("&tid", trackingId);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        sentHits.add(hit);
        Log.i("GAv4", "Hit sent: " + hit);
    }

    /**
     * @return A copy of every hit sent so far.
     */
    public List<Map<String, String>> getSentHits() {
        synchronized (sentHits) {
            return new ArrayList<Map<String, String>>(sentHits);
        }
    }
}
