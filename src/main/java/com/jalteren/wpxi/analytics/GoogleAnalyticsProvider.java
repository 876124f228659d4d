/*
 * Forwards the app's analytics calls to a Google Analytics tracker that the constructor builds
 * once from the given key. Session calls report activity start and stop to the shared
 * GoogleAnalytics instance. Events and screen views go out as hits through the single tracker,
 * whose screen name carries over between hits. Empty categories and screen names are dropped, and
 * send failures are swallowed.
 */
package com.jalteren.wpxi.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.jalteren.wpxi.R;

public class GoogleAnalyticsProvider implements IAnalyticsProvider {
    private static final String TAG = "GoogleAnalytics";
    private final Context mContext;
    private final String mKey;

    private final Tracker mTracker;

    private final GoogleAnalytics mGoogleAnalytics;

    public GoogleAnalyticsProvider(String googleKey, Application context) {
        mContext = context;
        mKey = googleKey;

        // Automatic activity reports are enabled here, but automatic tracking is turned off on the
        // tracker, so screen hits come only from onScreen.
        mGoogleAnalytics = GoogleAnalytics.getInstance(mContext);
        mGoogleAnalytics.enableAutoActivityReports(context);
        mGoogleAnalytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        mTracker = mGoogleAnalytics.newTracker(mKey);
        mTracker.enableAutoActivityTracking(false);
        // The tracker starts with the screen name from resources, so hits sent before the first
        // onScreen call carry it.
        String screen = context.getString(R.string.google_analytic_screen1);
        mTracker.setScreenName(screen);

        Log.i(TAG, "GoogleAnalaytic key=" + googleKey + " Screen=" + screen);

        mTracker.enableExceptionReporting(true);
    }

    @Override
    public void onStartSession(Context c) {
        mGoogleAnalytics.reportActivityStart((Activity) c);
        Log.i(TAG, "GoogleAnalaytic StartSession");
    }

    @Override
    public void onEndSession(Context c) {
        mGoogleAnalytics.reportActivityStop((Activity) c);
        Log.i(TAG, "GoogleAnalaytic EndSession");
    }

    @Override
    public void onEvent(String cat, String action, String label) {
        sendEvent(cat, action, label);
        Log.i(TAG, "GoogleAnalaytic Event " + cat + " " + action + " " + label);
    }

    @Override
    public void onScreen(String screen) {
        if (!TextUtils.isEmpty(screen)) {
            sendScreen(screen);
            Log.i(TAG, "GoogleAnalaytic Screen " + screen);
        }
    }

    @Override
    public void onError(String category, String message, Throwable ex) {
        Log.i(TAG, "GoogleAnalaytic Error " + message);
    }

    @Override
    public void reportAppAndOSVersion(String source) {
    }

    private void sendScreen(String screenName) {
        // The name stays set on the tracker after this hit, so later event hits are attributed to
        // this screen too.
        mTracker.setScreenName(screenName);
        try {
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception ex) {
        }
    }

    private void sendEvent(String cat, String action, String label) {
        // A null or empty category sends nothing, though onEvent still logs the call.
        if (!TextUtils.isEmpty(cat)) {
            try {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(cat)
                        .setAction(action)
                        .setLabel(label)
                        .build());
            } catch (Exception ex) {
            }
        }
    }

}
