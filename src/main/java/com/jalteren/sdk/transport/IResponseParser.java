package com.jalteren.sdk.transport;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * Turns a network response into an entity, or fails with a VolleyError.
 *
 * @param <T> Result entity
 */
public interface IResponseParser<T> {
    /**
     * Throws a VolleyError when the response can't become a T.
     */
    T parse(NetworkResponse response) throws VolleyError;
}
