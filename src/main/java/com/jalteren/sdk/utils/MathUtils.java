package com.jalteren.sdk.utils;

/**
 * A class of static helpers only.
 */
public class MathUtils {

    /**
     * Clamps the value to the range [min, max].
     * If the argument is less than min, min is returned; if it is greater than max, max is returned, otherwise it is returned unchanged.
     * NOTE: If min and max equal the function is meaningless. Also, the function does not throw, if min is greater than max.
     * 
     * @param value the value to clamp.
     * @param min minimal value in the clamp interval.
     * @param max maximal value in the clamp interval.
     * @return the clamped value.
     */
    public static final int clamp(final int value, final int min, final int max) {
        // With min greater than max, values below min return min and all others return max.
        return value < min ? min : value > max ? max : value;
    }
}
