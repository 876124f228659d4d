/*
 * Contract for pushing pending points upstream, given a user identifier.
 */
package com.jalteren.sdk.phs;

public interface IPhsSender {

    void send(String userId);
}
