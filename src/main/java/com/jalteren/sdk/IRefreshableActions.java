/*
 * Lets a caller derive a refresh interval, as an int, from a settings object of type T.
 */
package com.jalteren.sdk;

public interface IRefreshableActions<T> {
    int getRefreshInterval(T settings);
}
