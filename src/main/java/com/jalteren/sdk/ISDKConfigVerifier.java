/*
 * Checks whether an SDKConfig as a whole, or one of its individual configs, is valid.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.model.SDKConfig;

interface ISDKConfigVerifier {
    boolean isConfigValid(SDKConfig config);

    boolean isIndividualConfigValid(SDKConfig.ISDKConfig config);
}
