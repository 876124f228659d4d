/*
 * Checks GoogleAnalyticsProvider against the stub analytics classes, which keep every hit and
 * started activity for reading. Each test builds its own provider and checks the newest tracker in
 * the GoogleAnalytics singleton.
 */
package com.jalteren.wpxi.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final IAnalyticsProvider provider = new GoogleAnalyticsProvider("UA-0000-1", app);
    private final List<Tracker> trackers = GoogleAnalytics.getInstance(app).getTrackers();
    /**
     * The singleton keeps trackers from earlier tests, so the last one is taken as the one this
     * test's provider made.
     */
    private final Tracker tracker = trackers.get(trackers.size() - 1);

    @Test
    public void screensAndEventsAreSentWithTheFirstScreenNameFromResources() {
        assertEquals("Main", tracker.getScreenName());

        provider.onEvent("navigation", "start", "home");
        provider.onEvent("", "ignored", "ignored");
        provider.onScreen("Map");
        // The empty category and the null screen name are expected to send nothing, leaving
        // exactly two hits.
        provider.onScreen(null);

        List<Map<String, String>> hits = tracker.getSentHits();
        assertEquals(2, hits.size());
        assertEquals("event", hits.get(0).get("&t"));
        assertEquals("navigation", hits.get(0).get("&ec"));
        assertEquals("start", hits.get(0).get("&ea"));
        assertEquals("home", hits.get(0).get("&el"));
        // The event hit carries &cd 'Main' because the stub Tracker adds the current screen name
        // to each hit.
        assertEquals("Main", hits.get(0).get("&cd"));
        assertEquals("UA-0000-1", hits.get(0).get("&tid"));
        assertEquals("screenview", hits.get(1).get("&t"));
        assertEquals("Map", hits.get(1).get("&cd"));
    }

    @Test
    public void activityStartAndStopAreReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        provider.onStartSession(activity);
        assertTrue(GoogleAnalytics.getInstance(app).getStartedActivities().contains(activity));
        provider.onEndSession(activity);
        assertTrue(GoogleAnalytics.getInstance(app).getStartedActivities().isEmpty());
    }
}
