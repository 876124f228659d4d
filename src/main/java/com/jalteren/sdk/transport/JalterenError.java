/*
 * A VolleyError that carries a numeric status id and its text from the service, so these failures
 * can be told apart from transport errors. toString prints both parts. JalterenRequest treats
 * status id 43 as an expired token.
 */
package com.jalteren.sdk.transport;

import com.android.volley.VolleyError;

public final class JalterenError extends VolleyError {

    private static final long serialVersionUID = 1L;

    private int statusId = Integer.MIN_VALUE;
    private String statusText = "";

    public JalterenError(int statusId, String statusText) {
        super();
        this.statusId = statusId;
        this.statusText = statusText;
    }

    /**
     * @return the statusId
     */
    public final int getStatusId() {
        return statusId;
    }

    /**
     * @return the statusText
     */
    public String getStatusText() {
        return statusText;
    }

    @Override
    public final String toString() {
        // Format is "JalterenError: <id>:<text>", for example "JalterenError: 43:Expired".
        return getClass().getSimpleName() + ": " + statusId + ":" + statusText;
    }
}
