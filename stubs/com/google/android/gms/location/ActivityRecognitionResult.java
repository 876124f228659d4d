/*
 * Stand-in for the Google Play Services class of this name (Play Services can't be had here):
 * the result that ActivityRecognitionClient puts into the intents it sends.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities detected at one time.
 */
public class ActivityRecognitionResult {
    static final String EXTRA_ACTIVITIES = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";

    private final List<DetectedActivity> probableActivities;

    public ActivityRecognitionResult(List<DetectedActivity> probableActivities) {
        this.probableActivities = probableActivities;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_ACTIVITIES);
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        ArrayList<DetectedActivity> activities = intent.getParcelableArrayListExtra(EXTRA_ACTIVITIES);
        return new ActivityRecognitionResult(activities);
    }

    /**
     * @return The activity with the highest confidence.
     */
    public DetectedActivity getMostProbableActivity() {
        DetectedActivity best = null;
        for (DetectedActivity activity : probableActivities) {
            if (best == null || activity.getConfidence() > best.getConfidence()) {
                best = activity;
            }
        }
        return best;
    }

    void putInto(Intent intent) {
        intent.putParcelableArrayListExtra(EXTRA_ACTIVITIES, new ArrayList<DetectedActivity>(probableActivities));
    }
}
