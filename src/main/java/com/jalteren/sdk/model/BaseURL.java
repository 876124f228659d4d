/*
 * Holds a reply that Gson fills from a "Result" object with a region and a list of typed
 * endpoints, and picks the registration and authentication addresses out of that list. Each lookup
 * scans the endpoints on first use and caches the matching href in a private field, so later calls
 * skip the scan. toString writes the whole object, caches included, back as JSON.
 */
package com.jalteren.sdk.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.List;

public class BaseURL extends JSONEntityBase {

    public static class ServerEndPoint {
        @SerializedName("type")
        public String endPointType = null;

        @SerializedName("href")
        public String endPointURL = null;
    }

    public static class BaseURLEntity {
        @SerializedName("Region")
        public String serverRegion;

        @SerializedName("Endpoints")
        public List<ServerEndPoint> serverEndPoints;
    }

    @SerializedName("Result")
    private BaseURLEntity urlEntity = null;

    public BaseURLEntity getUrlInfo() {
        return urlEntity;
    }

    public void setUrlInfo(BaseURLEntity urlInfo) {
        urlEntity = urlInfo;
    }

    /**
     * Caches for the two lookups; they stay null until a matching endpoint is found, and a null or
     * empty value makes the next call scan again.
     */
    private String registrationURL = null;
    private String authenticationURL = null;

    public static final String REGISTRATION_LABEL = "Registration";
    public static final String AUTHENTICATION_LABEL = "Auth";

    public String getRegistrationURL() {
        // Scans only when nothing is cached and the list is non-empty; the first entry whose type
        // equals the label ignoring case wins, so with types "registration" then "Registration"
        // the first href is returned. Without a match the result is null and the next call scans
        // again.
        if (TextUtils.isEmpty(registrationURL) && null != urlEntity && null != urlEntity.serverEndPoints && urlEntity.serverEndPoints.size() > 0) {
            Iterator<ServerEndPoint> it = urlEntity.serverEndPoints.iterator();
            while (it.hasNext()) {
                ServerEndPoint sep = it.next();
                if (sep.endPointType.equalsIgnoreCase(REGISTRATION_LABEL)) {
                    registrationURL = sep.endPointURL;
                    break;
                }
            }
        }
        return registrationURL;
    }

    public String getAuthenticationURL() {
        // Same lookup, matched against "Auth" in any letter case and cached separately.
        if (TextUtils.isEmpty(authenticationURL) && null != urlEntity && null != urlEntity.serverEndPoints && urlEntity.serverEndPoints.size() > 0) {
            Iterator<ServerEndPoint> it = urlEntity.serverEndPoints.iterator();
            while (it.hasNext()) {
                ServerEndPoint sep = it.next();
                if (sep.endPointType.equalsIgnoreCase(AUTHENTICATION_LABEL)) {
                    authenticationURL = sep.endPointURL;
                    break;
                }
            }
        }
        return authenticationURL;
    }

    public String getRegion() {
        if (null != urlEntity) {
            return urlEntity.serverRegion;
        }
        return null;
    }

    @Override
    public final String toString() {
        String result = null;
        try {
            // Allowing NaN and infinite values keeps Gson from rejecting them; any other failure
            // becomes a message string instead of escaping toString.
            Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
            result = gson.toJson(this);
        } catch (Exception e) {
            result = String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), e.toString());
        }
        return result;
    }
}
