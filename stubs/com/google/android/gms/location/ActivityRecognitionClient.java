/*
 * Stand-in for the Google Play Services client of this name (Play Services can't be had here).
 * connect() reports onConnected at once. The host feeds detected activities through
 * simulateActivities, which sends them to every PendingIntent registered for updates, as the
 * service does on a device.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityRecognitionClient {

    private static final List<PendingIntent> registered = new CopyOnWriteArrayList<PendingIntent>();

    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;

    /**
     * failedListener is ignored here, since connecting never fails.
     */
    public ActivityRecognitionClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.callbacks = callbacks;
    }

    /**
     * Calls back at once on this thread; Play Services connects asynchronously.
     */
    public void connect() {
        callbacks.onConnected(null);
    }

    public void disconnect() {
    }

    public void requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
        registered.remove(callbackIntent);
        registered.add(callbackIntent);
    }

    public void removeActivityUpdates(PendingIntent callbackIntent) {
        registered.remove(callbackIntent);
    }

    /**
     * Sends a result holding these activities to every PendingIntent registered for updates.
     *
     * @return How many PendingIntents were sent.
     */
    public static int simulateActivities(Context context, DetectedActivity... activities) {
        int sent = 0;
        for (PendingIntent pendingIntent : registered) {
            Intent fillIn = new Intent();
            new ActivityRecognitionResult(Arrays.asList(activities)).putInto(fillIn);
            try {
                pendingIntent.send(context, 0, fillIn);
                sent++;
            } catch (PendingIntent.CanceledException e) {
                registered.remove(pendingIntent);
            }
        }
        return sent;
    }
}
