package com.jalteren.sdk;

import android.content.Context;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings read from a properties file in the application's assets. Every field of the subclass
 * that carries {@link PropertyName} is set from the property of that name; absent keys keep the
 * field's default, and a file that can't be read leaves every value as it is.
 */
public abstract class Settings {

    private static final Logger logger = LoggerFactory.getLogger(Settings.class);

    /**
     * @return Name of the assets file read by {@link #loadFromProperties(Context)}.
     */
    public abstract String getDefaultPropertiesFilename();

    /**
     * @return true when every required value is set.
     */
    public abstract boolean isValid();

    public void loadFromProperties(Context context) {
        loadFromProperties(context, getDefaultPropertiesFilename());
    }

    public void loadFromProperties(Context context, String filename) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(filename)) {
            properties.load(in);
        } catch (Exception e) {
            logger.error("Unable to read settings file {}: {}", filename, e.toString());
            // Any read failure, including a missing asset, returns before a single field is set,
            // so a file never half-applies.
            return;
        }

        // Only fields declared by the runtime class itself are scanned, not inherited ones. Each
        // annotated field must be a String: set() throws IllegalArgumentException for other types,
        // and that is not caught here.
        for (Field field : getClass().getDeclaredFields()) {
            PropertyName name = field.getAnnotation(PropertyName.class);
            if (name != null && properties.containsKey(name.name())) {
                try {
                    // Lets private fields be set.
                    field.setAccessible(true);
                    field.set(this, properties.getProperty(name.name()));
                } catch (IllegalAccessException e) {
                    logger.error("Unable to set {}: {}", name.name(), e.toString());
                }
            }
        }
    }
}
