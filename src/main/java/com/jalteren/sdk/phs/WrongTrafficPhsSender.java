/*
 * Sends the controller's whole point queue as a wrong-traffic report, adding the stored vehicle id
 * and the report's user id to a request built by RequestFactory. The listeners do nothing with the
 * outcome.
 */
package com.jalteren.sdk.phs;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.model.PhsDataResponse;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.UserPreferences;

class WrongTrafficPhsSender implements IPhsSender {
    private final RequestFactory requestFactory;
    private final IPhsController phsController;
    private Response.Listener<PhsDataResponse> responseListener;
    private Response.ErrorListener errorListener;

    public WrongTrafficPhsSender(IPhsController phsController) {
        this(new RequestFactory(), phsController, new Response.Listener<PhsDataResponse>() {
            @Override
            public void onResponse(PhsDataResponse response) {
                // No implementation
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No implementation
            }
        });
    }

    WrongTrafficPhsSender(RequestFactory requestFactory, IPhsController phsController,
            Response.Listener<PhsDataResponse> listener, Response.ErrorListener errorListener) {
        this.requestFactory = requestFactory;
        this.phsController = phsController;
        this.responseListener = listener;
        this.errorListener = errorListener;
    }

    @Override
    public void send(String userID) {
        // This drains the queue before the request is built, so the points are gone from it
        // whatever the request's outcome; an empty queue sends nothing.
        String payload = phsController.getPayload();
        if (!TextUtils.isEmpty(payload)) {
            // Each point in the payload already carries this vehicle id, because getPayload()
            // includes it, and the request also receives it as a separate argument.
            String vehicleId = UserPreferences.getVehicleId();
            requestFactory.createPhsSendWrongTrafficColorModeRequest(
                    vehicleId, userID, payload, responseListener, errorListener).execute();
        }
    }

}
