package com.jalteren.sdk;

/**
 * Handed back by every asynchronous operation so the caller can stop it.
 */
public interface ICancellable {
    /**
     * Stops the operation that handed back this object.
     */
    void cancel();
}
