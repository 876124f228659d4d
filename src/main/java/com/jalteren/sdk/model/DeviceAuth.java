/*
 * Holds a device authentication reply: a token, its UTC expiry and a list of server paths, each
 * with a type, an address and a region. After Gson fills the entity, parseEndPointsFromServer
 * keeps the paths for the stored region and copies each address into the public field named for
 * its type; storeEndPointsInUserPreferences persists those fields and getURL hands them out by
 * ServerType. tryParseStoredAuthToken rebuilds the same object from preferences instead, and
 * isExpired compares the parsed expiry with the current time, caching the parsed date on the outer
 * object.
 */
package com.jalteren.sdk.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.auth.AuthHelper;
import com.jalteren.sdk.transport.ServerRegion;
import com.jalteren.sdk.transport.ServerType;
import com.jalteren.sdk.utils.UserPreferences;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceAuth extends JSONEntityBase {

    /**
     * One server path entry; region is compared in parseEndPointsFromServer and type is looked up
     * in varNameMap.
     */
    public class ServerURLEntity {
        @SerializedName("type")
        public String endPointType = null;

        @SerializedName("href")
        public String url = null;

        @SerializedName("region")
        public String region = null;
    }

    public static class DeviceAuthEntity {

        @SerializedName("Token")
        public String token;

        /**
         * Expected in the time format held below; getExpirationDate parses it.
         */
        @SerializedName("TokenExpireDtUtc")
        public String tokenExpireDateUTC;

        @SerializedName("ServerPaths")
        public List<ServerURLEntity> serverURLs;

        /**
         * One address per ServerType, each starting empty; they are filled by
         * parseEndPointsFromServer or tryParseStoredAuthToken, and any type the reply lacked for
         * the region stays empty.
         */
        public String mobileServer = "";
        public String ttsServer = "";
        public String analyticsServer = "";
        public String camerasServer = "";
        public String compositeTilesServer = "";
        public String dustServer = "";
        public String fuelServer = "";
        public String incidentsServer = "";
        public String parkingServer = "";
        public String settingsServer = "";
        public String trafficStateServer = "";
        public String travelDataServer = "";
        public String routingServer = "";

        /**
         * Maps type strings from the reply to the names of the address fields above; the values
         * must be the exact Java field names, since storeServerEndPoint finds fields by name.
         */
        public HashMap<String, String> varNameMap = null;

        public DeviceAuthEntity() {
            // Built here so the map is ready when Gson creates the entity through this constructor
            // and parseEndPointsFromServer runs afterwards.
            buildVarNameMap();
        }

        public String getTokenExpirationUtcString() {
            return tokenExpireDateUTC;
        }

        public String getToken() {
            return token;
        }

        /**
         * Keeps only the end points for the stored region, or NA when none is stored. Returns true
         * when at least one entry matched. A later entry of the same type overwrites an earlier
         * one, and an entry without a region is skipped.
         */
        public boolean parseEndPointsFromServer() {
            boolean bReturn = false;
            // Region preference; when it is empty the name of the NA constant is used, and the
            // comparison below ignores letter case.
            String region = UserPreferences.getRegion();
            if (TextUtils.isEmpty(region)) {
                region = ServerRegion.NA.name();
            }
            if (null != serverURLs && false == serverURLs.isEmpty()) {
                for (ServerURLEntity urlEnt : serverURLs) {
                    if (region.equalsIgnoreCase(urlEnt.region)) {
                        bReturn = true;
                        storeServerEndPoint(urlEnt);
                    }
                }
            }
            return bReturn;
        }

        /**
         * Writes all thirteen addresses as they stand, so calling this before
         * parseEndPointsFromServer stores empty strings, which tryParseStoredAuthToken later
         * rejects.
         */
        public void storeEndPointsInUserPreferences() {
            UserPreferences.setMobileServer(mobileServer);
            UserPreferences.setTTSServer(ttsServer);
            UserPreferences.setAnalyticsServer(analyticsServer);
            UserPreferences.setCamerasServer(camerasServer);
            UserPreferences.setCompositeTilesServer(compositeTilesServer);
            UserPreferences.setDustServer(dustServer);
            UserPreferences.setFuelServer(fuelServer);
            UserPreferences.setIncidentsServer(incidentsServer);
            UserPreferences.setParkingServer(parkingServer);
            UserPreferences.setSettingsServer(settingsServer);
            UserPreferences.setTrafficStateServer(trafficStateServer);
            UserPreferences.setTravelDataServer(travelDataServer);
            UserPreferences.setRoutingServer(routingServer);
        }

        // sets the field named in varNameMap for this end point type via reflection
        private void storeServerEndPoint(ServerURLEntity urlEnt) {
            if (null != urlEnt) {
                // A type missing from the map gives null and the entry is skipped.
                String field = varNameMap.get(urlEnt.endPointType);
                if (null != field) {
                    try {
                        // getField sees only public fields, so the address fields must stay public
                        // for this to work; any reflection failure leaves the field unchanged.
                        getClass().getField(field).set(this, urlEnt.url);
                    } catch (Exception e) {
                        // Do nothing
                    }
                }
            }
        }

        // retrieve the correct server to use for each code path
        public String getURL(ServerType endPointType) {
            String returnURL = null;
            // A null type returns null.
            if (null != endPointType) {
                switch (endPointType) {
                    case MOBILE:
                        returnURL = mobileServer;
                        break;

                    case TTS:
                        returnURL = ttsServer;
                        break;

                    case ANALYTICS:
                        returnURL = analyticsServer;
                        break;

                    case CAMERAS:
                        returnURL = camerasServer;
                        break;

                    case COMPOSITE_TILES:
                        returnURL = compositeTilesServer;
                        break;

                    case DUST:
                        returnURL = dustServer;
                        break;

                    case FUEL:
                        returnURL = fuelServer;
                        break;

                    case INCIDENTS:
                        returnURL = incidentsServer;
                        break;

                    case PARKING:
                        returnURL = parkingServer;
                        break;

                    case SETTINGS:
                        returnURL = settingsServer;
                        break;

                    case TRAFFIC_STATE:
                        returnURL = trafficStateServer;
                        break;

                    case TRAVEL_DATA:
                        returnURL = travelDataServer;
                        break;

                    case ROUTING:
                        returnURL = routingServer;
                        break;

                    // Any ServerType without its own case falls back to the mobile server.
                    default:
                        returnURL = mobileServer;
                        break;
                }
            }
            return returnURL;
        }

        private void buildVarNameMap() {
            varNameMap = new HashMap<String, String>();
            // Keys come from AuthHelper.resolveServerStringFromType, and HashMap lookup is
            // case-sensitive, so a reply's type strings must match its output exactly, unlike the
            // region match.
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.MOBILE), "mobileServer");
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.TTS), "ttsServer");
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.ANALYTICS), "analyticsServer");
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.CAMERAS), "camerasServer");
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.COMPOSITE_TILES), "compositeTilesServer");
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.DUST), "dustServer");
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.FUEL), "fuelServer");
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.INCIDENTS), "incidentsServer");
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.PARKING), "parkingServer");
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.SETTINGS), "settingsServer");
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.TRAFFIC_STATE), "trafficStateServer");
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.TRAVEL_DATA), "travelDataServer");
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.ROUTING), "routingServer");
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(DeviceAuth.class);
    /**
     * Pattern with literal 'T' and 'Z'; the Z is matched as text, so the zone comes only from the
     * UTC setting applied in getExpirationDate.
     */
    private final String JALTEREN_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private final String JALTEREN_DEFAULT_TIMEZONE = "UTC";

    @SerializedName("result")
    private DeviceAuthEntity entity;

    public DeviceAuthEntity getEntity() {
        return entity;
    }

    /**
     * Returns null unless the token, its expiry and all thirteen server addresses are non-empty in
     * preferences; a partly stored set counts as no token at all.
     */
    public static DeviceAuth tryParseStoredAuthToken() {
        logger.debug("tryParseStoredAuthToken");
        String authToken = UserPreferences.getAuthToken();
        String authExpireTime = UserPreferences.getAuthTokenExpireTime();
        String mobileServer = UserPreferences.getMobileServer();
        String ttsServer = UserPreferences.getTTSServer();
        String analyticsServer = UserPreferences.getAnalyticsServer();
        String camerasServer = UserPreferences.getCamerasServer();
        String compositeTilesServer = UserPreferences.getCompositeTilesServer();
        String dustServer = UserPreferences.getDustServer();
        String fuelServer = UserPreferences.getFuelServer();
        String incidentsServer = UserPreferences.getIncidentsServer();
        String parkingServer = UserPreferences.getParkingServer();
        String settingsServer = UserPreferences.getSettingsServer();
        String trafficStateServer = UserPreferences.getTrafficStateServer();
        String travelDataServer = UserPreferences.getTravelDataServer();
        String routingServer = UserPreferences.getRoutingServer();

        DeviceAuth auth = null;

        if (!TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(authExpireTime) && !TextUtils.isEmpty(mobileServer) &&
                !TextUtils.isEmpty(ttsServer) && !TextUtils.isEmpty(analyticsServer) && !TextUtils.isEmpty(camerasServer) &&
                !TextUtils.isEmpty(compositeTilesServer) && !TextUtils.isEmpty(dustServer) && !TextUtils.isEmpty(fuelServer) &&
                !TextUtils.isEmpty(incidentsServer) && !TextUtils.isEmpty(parkingServer) && !TextUtils.isEmpty(settingsServer) &&
                !TextUtils.isEmpty(trafficStateServer) && !TextUtils.isEmpty(travelDataServer) && !TextUtils.isEmpty(routingServer)) {

            auth = new DeviceAuth();
            // The rebuilt entity has no server path list or region, so parseEndPointsFromServer on
            // it returns false; its addresses come only from these assignments.
            auth.entity = new DeviceAuthEntity();
            auth.entity.token = authToken;
            auth.entity.tokenExpireDateUTC = authExpireTime;
            auth.entity.mobileServer = mobileServer;
            auth.entity.ttsServer = ttsServer;
            auth.entity.analyticsServer = analyticsServer;
            auth.entity.camerasServer = camerasServer;
            auth.entity.compositeTilesServer = compositeTilesServer;
            auth.entity.dustServer = dustServer;
            auth.entity.fuelServer = fuelServer;
            auth.entity.incidentsServer = incidentsServer;
            auth.entity.parkingServer = parkingServer;
            auth.entity.settingsServer = settingsServer;
            auth.entity.trafficStateServer = trafficStateServer;
            auth.entity.travelDataServer = travelDataServer;
            auth.entity.routingServer = routingServer;

            logger.debug("found token in prefs, expires: " + auth.entity.tokenExpireDateUTC);
        } else {
            logger.debug("no token stored in prefs");
        }

        return auth;
    }

    public boolean isExpired() {
        // An expiry that cannot be parsed leaves getExpirationDate null; such a token counts as
        // expired, so a new one is fetched.
        Date expirationDate = getExpirationDate();
        // before is strict, so a token expiring exactly at the current instant still counts as
        // valid.
        return expirationDate == null || expirationDate.before(new Date());
    }

    private Date expirationDate = null;

    @SuppressLint("SimpleDateFormat")
    public Date getExpirationDate() {
        // Parses only while the cache is null, so a failed parse is retried on each call, and a
        // date set through setExpirationDate replaces the token's own expiry.
        if (null == expirationDate) {
            DateFormat format = new SimpleDateFormat(JALTEREN_TIME_FORMAT);
            format.setTimeZone(TimeZone.getTimeZone(JALTEREN_DEFAULT_TIMEZONE));
            try {
                expirationDate = format.parse(entity.tokenExpireDateUTC);
            } catch (ParseException e) {
                // The stack trace is printed and null is returned, which isExpired treats as
                // expired.
                e.printStackTrace();
            }
        }
        return expirationDate;
    }

    /**
     * Passing null clears the cache, so the next getExpirationDate parses the token's expiry
     * again.
     */
    public void setExpirationDate(Date expireTime) {
        expirationDate = expireTime;
    }

    @SuppressWarnings("nls")
    @Override
    public final String toString() {
        String result = null;
        try {
            // Gson writes every non-static, non-transient field, so the output holds the entity,
            // the format and zone strings and any cached expiration date, but not the static
            // logger.
            Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
            result = gson.toJson(this);
        } catch (Exception e) {
            result = String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), e.toString());
        }
        return result;
    }
}
