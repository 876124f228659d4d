/*
 * Turns activity recognition from Google Play services on and off and, from the recognized
 * activity, switches the geolocation controller's driving state on or off. Each start, stop or
 * simulate call records the wanted action and opens a connection; onConnected performs that action
 * and then disconnects, so the client is connected only for the length of one command. START
 * requests updates delivered to ActivityRecognitionIntentService and registers the nested receiver
 * for the local broadcast "activity_recognition_broadcast_action". The receiver then calls
 * setDriving only when the detected activity type changes.
 */
package com.jalteren.sdk.activityrecognition;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.DetectedActivity;
import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.google.LocalBroadcastManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityRecognitionController implements
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {
    private static final Logger logger = LoggerFactory
            .getLogger(ActivityRecognitionController.class);

    // Constants that define the activity detection interval
    public static final int MILLISECONDS_PER_SECOND = 1000;
    public static final int DETECTION_INTERVAL_SECONDS = 86400;
    public static final int SECONDS_PER_DAY = 24 * 60 * 60;
    /**
     * 1000 × 86,400 = 86,400,000 ms, one day, which still fits in an int.
     */
    public static final int DETECTION_INTERVAL_MILLISECONDS =
            MILLISECONDS_PER_SECOND * SECONDS_PER_DAY;

    // private Broadcast receiver that receives intent from IntentService
    private ActivityBroadcastReceiver broadcastReceiver;

    /**
     * Used to check Play services, build the client and the PendingIntent, and reach the local
     * broadcast manager.
     */
    private Context context;

    /**
     * Created on the first command that finds Play services available, then reused; it connects
     * for each command and onConnected disconnects it again.
     */
    private ActivityRecognitionClient activityRecognitionClient;
    /**
     * Kept from the START connection so that STOP and SIMULATE remove the same updates; null until
     * a START has connected.
     */
    private PendingIntent activityRecognitionPendingIntent;

    /**
     * The action that the next onConnected performs; the last call made before the connection
     * completes wins.
     */
    private Action curAction = Action.START;

    /**
     * True from connect() until onConnected, onDisconnected or onConnectionFailed. While it is
     * true, sendCommand does nothing, but curAction is still overwritten, so the pending
     * connection performs the latest action.
     */
    private boolean isConnecting = false;

    /**
     * Set only when a connection completes (true after START or SIMULATE, false after STOP), not
     * when the request is made.
     */
    private boolean isActive;

    public ActivityRecognitionController(Context context,
            IGeolocationController geoController) {
        logger.debug("Instance created.");
        this.context = context;
        // Built once per controller; it receives nothing until a START or SIMULATE connection
        // registers it.
        broadcastReceiver = new ActivityBroadcastReceiver();
        broadcastReceiver.setGeolocationController(geoController);
    }

    public synchronized void startActivityRecognition() {
        this.curAction = Action.START;
        // If recognition is already active, only curAction changes and no connection is made.
        if (!this.isActive()) {
            logger.debug("Send request to start AR");
            sendCommand();
        }
    }

    public synchronized void stopActivityRecognition() {
        this.curAction = Action.STOP;
        // If recognition is not active, only curAction changes. A start that is still connecting
        // can then carry out this STOP instead.
        if (this.isActive()) {
            logger.debug("Send request to stop AR");
            sendCommand();
        }
    }

    /**
     * Switches to simulation mode: real updates are removed and the receiver
     * stays registered for simulated broadcasts.
     */
    private synchronized void startSimulationMode() {
        this.curAction = Action.SIMULATE;
        logger.debug("Send request to simulate AR");
        sendCommand();
    }

    private synchronized void sendCommand() {
        if (!isConnecting) {
            // Checked on every command. On failure only an error is logged and isConnecting stays
            // false, so a later call tries again.
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            // If Google Play services is available, send command to connect
            if (resultCode != ConnectionResult.SUCCESS) {
                logger.error(
                        "Google Play Services are not available on this device! "
                        + "Unable to start activity recognition!");
            } else {
                // Pass the current request object to Location Services
                if (activityRecognitionClient == null) {
                    activityRecognitionClient = new ActivityRecognitionClient(
                            context, // context
                            this, // ConnectionCallbacks
                            this); // OnConnectionFailedListener
                }
                isConnecting = true;
                activityRecognitionClient.connect();
            }
        }
    }

    /**
     * Enum holds the possible actions. Start, Stop, Simulate.
     * 
     */
    private enum Action {
        START, STOP, SIMULATE
    }

    /**
     * Called by Location Services once the client is connected; performs the
     * pending action and disconnects again.
     */
    @Override
    public final synchronized void onConnected(Bundle dataBundle) {
        logger.debug("Activity recognition connected: " + curAction);
        isConnecting = false;
        if (curAction == Action.START) {
            logger.debug("Request activity updates");
            // Create an intent for the IntentService
            Intent intent = new Intent(context,
                    ActivityRecognitionIntentService.class);
            // Create a PendingIntent for the IntentService
            activityRecognitionPendingIntent = PendingIntent.getService(context,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Start the updates
            activityRecognitionClient.requestActivityUpdates(
                    DETECTION_INTERVAL_MILLISECONDS,
                    activityRecognitionPendingIntent);
            // Register for local broadcast by BroadcastReceiver
            IntentFilter statusIntentFilter = new IntentFilter(
                    "activity_recognition_broadcast_action");
            LocalBroadcastManager.getInstance(context).registerReceiver(
                    broadcastReceiver,
                    statusIntentFilter);
            // Cleared so that the first detection after a start is always compared against nothing
            // and acted on.
            broadcastReceiver.currentActivity = null;
            isActive = true;
        } else if (curAction == Action.STOP) {
            logger.debug("Remove activity updates: "
                    + activityRecognitionPendingIntent);
            // A STOP that connects before any START has connected has no updates to remove, but it
            // still clears isActive and unregisters the receiver.
            if (activityRecognitionPendingIntent != null) {
                activityRecognitionClient.removeActivityUpdates(
                        activityRecognitionPendingIntent);
            }
            isActive = false;
            LocalBroadcastManager.getInstance(context)
                    .unregisterReceiver(broadcastReceiver);            
        } else if (curAction == Action.SIMULATE) {
            logger.debug("Remove activity updates. Simulation mode is on");
            // If real updates are running, they are removed while the receiver stays registered
            // and isActive stays true. Otherwise the receiver is registered and isActive is set
            // without requesting any updates.
            if (isActive() && activityRecognitionPendingIntent != null) {
                activityRecognitionClient.removeActivityUpdates(
                        activityRecognitionPendingIntent);
            } else {
                this.isActive = true;
                // Register for local broadcast by BroadcastReceiver
                IntentFilter statusIntentFilter = new IntentFilter(
                        "activity_recognition_broadcast_action");
                LocalBroadcastManager.getInstance(context)
                        .registerReceiver(broadcastReceiver,
                                statusIntentFilter);
            }
        } 
        // Disconnect the client
        logger.debug("disconnect from client");
        // Runs after every action, including STOP and SIMULATE, so no connection is left open
        // between commands.
        activityRecognitionClient.disconnect();
    }

    public synchronized boolean isActive() {
        return isActive;
    }

    /**
     * Called by Location Services once the location client is disconnected.
     */
    @Override
    public final void onDisconnected() {
        logger.debug("Activity recognition disconnected.");
        // Clearing the flag lets the next start or stop call open a new connection.
        isConnecting = false;
    }

    /**
     * Called by Location Services if the attempt to Location Services fails.
     */
    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        logger.error("Activity recognition connection failed: {}.", result.getErrorCode());
        // The recorded action is not retried; nothing happens until another command is sent.
        isConnecting = false;
    }

    /**
     * Receives the broadcast from IntentService, decide driving/not driving
     */
    static class ActivityBroadcastReceiver extends BroadcastReceiver {
        private static final Logger logger = LoggerFactory.getLogger(ActivityBroadcastReceiver.class);

        // geolocation controller instance
        private IGeolocationController geoController;

        /**
         * The last activity type acted on. setDriving is called only when the detected type
         * changes; each start of recognition clears it, so the first detection after it counts.
         */
        private DetectedActivity currentActivity = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent must carry extras holding a DetectedActivity under this key; both the
            // extras and the activity are dereferenced without a check.
            DetectedActivity activity = intent.getExtras().getParcelable(
                    "activity_recognition_broadcast_extra");
            logger.debug("Received activity recognition update: " + activity.toString());
            if (currentActivity != null) {
                logger.debug("Current activity: " + currentActivity);
                if (geoController != null)
                    logger.debug("GeolocationController is driving: " + geoController.isDriving());
            }
            // Only the type is compared. For example, ON_FOOT followed by IN_VEHICLE switches
            // driving on, a second IN_VEHICLE only logs "activity is the same", and STILL switches
            // driving off if it was on.
            if (currentActivity == null
                    || currentActivity.getType() != activity.getType()) {
                currentActivity = activity;
                // Without a geolocation controller, the new activity is still recorded but nothing
                // else happens.
                if (geoController != null) {
                    if (activity.getType() == DetectedActivity.IN_VEHICLE) {
                        if (!geoController.isDriving()) {
                            logger.debug("We are driving! Enable geolocation tracking.");
                            geoController.setDriving(true);
                        }
                    } else {
                        if (geoController.isDriving()) {
                            logger.debug("We are not driving! Disable geolocation tracking.");
                            geoController.setDriving(false);
                        }
                    }
                }
            } else {
                logger.debug("activity is the same");
            }
        }

        public void setGeolocationController(IGeolocationController geoController) {
            this.geoController = geoController;
        }
    }
}
