/*
 * Authentication errors with codes counting up from 13000 (13000, 13001, 13002). The static block
 * registers a message for each code in the inherited errorMap, so an exception built from the code
 * alone has a message.
 */
package com.jalteren.sdk.auth;

import com.jalteren.sdk.JalterenException;

public final class AuthenticationException extends JalterenException {
    private static final int BASE_ERROR_CODE = 13000;

    private static final long serialVersionUID = 1L;
    
    public static int REGION_NOT_SUPPORTED = BASE_ERROR_CODE;
    
    public static int REGISTRATION_SERVER_NOT_SET = BASE_ERROR_CODE + 1;
    
    public static int AUTHENTICATION_SERVER_NOT_SET = BASE_ERROR_CODE + 2;
    
    static {
        errorMap.put(REGISTRATION_SERVER_NOT_SET, "Unable to get Registration server");
        errorMap.put(AUTHENTICATION_SERVER_NOT_SET, "Unable to get Authentication server");
        errorMap.put(REGION_NOT_SUPPORTED, "The region you are connecting from is not supported");
    }
    
    public AuthenticationException(int errorCode) {
        super(errorCode);
    }
    
    public AuthenticationException(String errorMessage, int errorCode) {
        super(errorMessage, errorCode);
    }
}
