/*
 * Lists server regions. INVALID_REGION comes first, so its ordinal is zero.
 */
package com.jalteren.sdk.transport;

public enum ServerRegion {
    INVALID_REGION,
    EU,
    NA,
    KR,
    CN
}
