package com.jalteren.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines key property name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
@interface PropertyName {
    /**
     * Specifies key name.
     *
     * @return The key name.
     */
    String name();
}
