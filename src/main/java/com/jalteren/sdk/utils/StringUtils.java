/*
 * Static string validators; the private constructor prevents instances.
 */
package com.jalteren.sdk.utils;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * String checks.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isValidEmail(String email) {
        // Null and empty input is rejected before the pattern runs, so matcher() never receives
        // null.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
