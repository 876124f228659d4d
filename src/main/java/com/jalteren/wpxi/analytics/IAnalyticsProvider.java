/*
 * Declares the callbacks an analytics backend receives: session start and end, events, errors,
 * screen views and a version report.
 */
package com.jalteren.wpxi.analytics;

import android.content.Context;

public interface IAnalyticsProvider {
    void onStartSession(Context context);

    void onEndSession(Context context);

    void onEvent(String activity, String name, String value);

    void onError(String category, String message, Throwable ex);

    void reportAppAndOSVersion(String source);

    void onScreen(String screen);
}
