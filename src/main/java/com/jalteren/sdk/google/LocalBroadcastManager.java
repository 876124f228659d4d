/*
 * Process-wide singleton around the support library's LocalBroadcastManager. It exists so that
 * callers such as ActivityRecognitionIntentService and its receivers share one delegate through a
 * single class.
 */
package com.jalteren.sdk.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * In-process broadcasts, delivered on the main thread; hands on to the support library's
 * LocalBroadcastManager.
 */
public final class LocalBroadcastManager {

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static LocalBroadcastManager instance;

    private final android.support.v4.content.LocalBroadcastManager delegate;

    private LocalBroadcastManager(Context context) {
        delegate = android.support.v4.content.LocalBroadcastManager.getInstance(context);
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so the singleton does not
            // hold on to whichever component asked first. Contexts passed later are ignored.
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        delegate.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        delegate.unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        return delegate.sendBroadcast(intent);
    }
}
