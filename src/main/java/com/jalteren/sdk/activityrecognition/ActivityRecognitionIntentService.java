/*
 * Runs on IntentService's worker thread, one intent at a time, and turns each Play Services
 * activity result into an in-process broadcast that carries only the most probable
 * DetectedActivity.
 */
package com.jalteren.sdk.activityrecognition;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.jalteren.sdk.google.LocalBroadcastManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Started by Play Services with each activity recognition result; passes the most probable
 * activity on to ActivityRecognitionController's receiver through a local broadcast.
 */
public class ActivityRecognitionIntentService extends IntentService {
    private static final Logger logger = LoggerFactory.getLogger(ActivityRecognitionIntentService.class);

    /**
     * The name passed to super names the worker thread that IntentService creates.
     */
    public ActivityRecognitionIntentService() {
        super("ActivityRecognitionIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without a recognition result are ignored, so no broadcast goes out for them.
        if (ActivityRecognitionResult.hasResult(intent)) {
            DetectedActivity activity = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity();
            logger.debug("Most probable activity: {}", activity);
            // Receivers have to register for this exact action string and read the activity back
            // under the same extra key.
            Intent broadcast = new Intent("activity_recognition_broadcast_action");
            broadcast.putExtra("activity_recognition_broadcast_extra", activity);
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        }
    }
}
