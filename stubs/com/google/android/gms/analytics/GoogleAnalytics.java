/*
 * Stand-in for the Google Play Services analytics class of this name (Play Services can't be had
 * here). It keeps its trackers and the activities reported started and not yet stopped, so a run
 * can read them.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final List<Tracker> trackers = new ArrayList<Tracker>();
    private final List<Activity> startedActivities = new ArrayList<Activity>();
    private final Logger logger = new Logger() {
        @Override
        public void setLogLevel(int level) {
            // nothing is logged off the device, so there is no level to keep
        }
    };

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void enableAutoActivityReports(Application application) {
        // activities are reported only through reportActivityStart/Stop here
    }

    public Logger getLogger() {
        return logger;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    /**
     * @return The trackers made so far, oldest first.
     */
    public synchronized List<Tracker> getTrackers() {
        return new ArrayList<Tracker>(trackers);
    }

    public synchronized void reportActivityStart(Activity activity) {
        startedActivities.add(activity);
    }

    public synchronized void reportActivityStop(Activity activity) {
        startedActivities.remove(activity);
    }

    /**
     * @return The activities reported started and not yet stopped.
     */
    public synchronized List<Activity> getStartedActivities() {
        return new ArrayList<Activity>(startedActivities);
    }
}
