/*
 * Reads an XML user check reply and reports whether its EmailInUse element is true; the status
 * attributes come from XMLEntityBase.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class UserCheckResult extends XMLEntityBase {

    public UserCheckResult() {
    }

    /**
     * An optional element: when it is absent, the flag stays false.
     */
    @Element(name = "EmailInUse", required = false)
    private boolean isEmailInUse;

    public boolean isUserExists() {
        return isEmailInUse;
    }

    @Override
    public final String toString() {
        String s;

        try {
            // Like the JSON models, converts this object to JSON text and returns a message if
            // Gson fails.
            final Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
            s = gson.toJson(this);
        } catch (Exception ex) {
            s = String.format("Failed to serialize %s to JSON. Reason: %s.",
                    this.getClass().getSimpleName(),
                    ex.toString());
        }

        return s;
    }
}
