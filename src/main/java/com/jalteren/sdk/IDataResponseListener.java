/*
 * Callback pair through which a data request hands back either its typed result or an Error.
 */
package com.jalteren.sdk;

interface IDataResponseListener<T> {
    void onResult(T data);

    void onError(Error error);
}
