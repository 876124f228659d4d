package com.jalteren.sdk.auth;

import android.location.Location;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;
import com.jalteren.sdk.model.BaseURL;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.transport.RequestFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches the base URLs for the device's region. The request needs a position, so without a fix it
 * waits for the next one.
 */
public class JalterenURLFetcher implements IOnGeolocationChangeListener {
    private static final Logger logger = LoggerFactory.getLogger(JalterenURLFetcher.class);

    /**
     * Receives the base URLs or the error.
     */
    public interface IURLFetchListener {
        void onURLFetchSuccess(BaseURL response);

        void onURLFetchFailed(VolleyError error);
    }

    private final IURLFetchListener listener;
    private final IGeolocationController geolocationController;
    private final RequestFactory requestFactory = new RequestFactory();
    private ICancellable currentRequest;
    /**
     * Once true it stays true: a cancelled fetcher never sends again, so use a new one.
     */
    private boolean cancelled;

    public JalterenURLFetcher(IURLFetchListener listener, IGeolocationController geolocationController) {
        this.listener = listener;
        this.geolocationController = geolocationController;
    }

    /**
     * Sends the request for the last known position, or once the next fix arrives.
     */
    public void getBaseURL() {
        logger.debug("Waiting for a location fix to fetch base URLs.");
        // Nothing is sent here; the request goes out from onGeolocationChange.
        geolocationController.addOnFixListener(this);
    }

    @Override
    public synchronized void onGeolocationChange(Location location) {
        if (cancelled) {
            return;
        }
        GeoPoint point = new GeoPoint(location.getLatitude(), location.getLongitude());
        // Only the latest request handle is kept, for cancel() to stop.
        currentRequest = requestFactory.createDeviceBaseUrlsRequest(point, new Response.Listener<BaseURL>() {
            @Override
            public void onResponse(BaseURL response) {
                listener.onURLFetchSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onURLFetchFailed(error);
            }
        }).execute();
    }

    /**
     * Cancels the request in flight and stops waiting for a fix.
     */
    public synchronized void cancel() {
        // Set before the listener is removed, so no later fix can start a request.
        cancelled = true;
        geolocationController.removeOnFixListener(this);
        if (currentRequest != null) {
            currentRequest.cancel();
            // Cleared so a second cancel() has nothing left to cancel.
            currentRequest = null;
        }
    }
}
