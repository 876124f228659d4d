/*
 * Parses strings into boxed numbers. Null, empty or unparsable input returns null instead of
 * throwing, and a parse failure only prints a stack trace.
 */
package com.jalteren.sdk.utils;

import android.text.TextUtils;

public final class ValueConverter {

    /**
     * Prevents initializing this type.
     */
    ValueConverter() throws InstantiationException {

        // Throwing here blocks instances even from code in the same package.
        throw new InstantiationException("Instances of this type are forbidden.");
    }

    public static final Integer tryParseInt(final String value) {

        Integer result = null;

        // TextUtils.isEmpty catches both null and "", so parsing is skipped and null is returned.
        if (!TextUtils.isEmpty(value)) {

            try {

                // parseInt does not trim, so " 5" fails and yields null.
                result = Integer.parseInt(value);
            } catch (final NumberFormatException ex) {

                // Malformed input such as "12a" ends here, leaving result null.
                ex.printStackTrace();
            }
        }
        return result;
    }

    public final static Double tryParseDouble(final String value) {

        Double result = null;

        if (!TextUtils.isEmpty(value)) {

            try {

                // parseDouble trims whitespace and accepts "NaN", so " 1.5 " gives 1.5.
                result = Double.parseDouble(value);
            } catch (final NumberFormatException ex) {

                ex.printStackTrace();
            }
        }
        return result;
    }

    public final static Float tryParseFloat(final String value) {

        Float result = null;

        if (!TextUtils.isEmpty(value)) {

            try {

                result = Float.parseFloat(value);
            } catch (final NumberFormatException ex) {

                ex.printStackTrace();
            }
        }
        return result;
    }

    public static final Long tryParseLong(final String value) {

        Long result = null;

        if (!TextUtils.isEmpty(value)) {

            try {

                // Out-of-range text like "9223372036854775808" throws here, so the method returns
                // null.
                result = Long.parseLong(value);
            } catch (final NumberFormatException ex) {

                ex.printStackTrace();
            }
        }
        return result;
    }
}
