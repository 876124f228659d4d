package com.jalteren.sdk.transport;

import com.jalteren.sdk.ICancellable;

/**
 * A built request that is sent through the request executor.
 */
public interface IJalterenRequest extends ICancellable {
    /**
     * Sends the request; the returned handle cancels it.
     */
    ICancellable execute();
}
