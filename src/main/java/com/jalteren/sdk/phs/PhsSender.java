/*
 * Sends the controller's whole point queue in one request built by RequestFactory, using response
 * and error listeners that do nothing.
 */
package com.jalteren.sdk.phs;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.model.PhsDataResponse;
import com.jalteren.sdk.transport.RequestFactory;

class PhsSender implements IPhsSender {
    private final RequestFactory requestFactory;
    private final IPhsController phsController;
    private Response.Listener<PhsDataResponse> responseListener;
    private Response.ErrorListener errorListener;

    public PhsSender(IPhsController phsController) {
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

    PhsSender(RequestFactory requestFactory, IPhsController phsController,
            Response.Listener<PhsDataResponse> listener, Response.ErrorListener errorListener) {
        this.requestFactory = requestFactory;
        this.phsController = phsController;
        this.responseListener = listener;
        this.errorListener = errorListener;
    }

    @Override
    public void send(String userID) {
        // getPayload() has already drained the queue before the request is built, so the points
        // are gone from it whatever the outcome; an empty queue sends nothing.
        String payload = phsController.getPayload();
        if (!TextUtils.isEmpty(payload)) {
            requestFactory.createPhsSendRequest(payload, responseListener, errorListener).execute();
        }
    }

}
