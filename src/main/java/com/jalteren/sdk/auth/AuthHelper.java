package com.jalteren.sdk.auth;

import com.jalteren.sdk.transport.ServerType;
import com.jalteren.sdk.utils.ConfigurationAdapter;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides basic auth helper methods such as token generation and server path parsing.
 */
public class AuthHelper {
    private static final Logger logger = LoggerFactory.getLogger(AuthHelper.class);
    
    /**
     * Maps each service ServerType to its path name. Types not listed here (for example BASE_URL,
     * REGISTER, AUTHENTICATE) resolve to null.
     */
    private static HashMap<ServerType, String> serverTypeStringMap = new HashMap<ServerType, String>();
    
    private final static ConfigurationAdapter configAdapter = new ConfigurationAdapter();
    
    static {
        serverTypeStringMap.put(ServerType.MOBILE, "Mobile");
        serverTypeStringMap.put(ServerType.TTS, "TTS");
        serverTypeStringMap.put(ServerType.ANALYTICS, "Analytics");
        serverTypeStringMap.put(ServerType.CAMERAS, "Cameras");
        serverTypeStringMap.put(ServerType.COMPOSITE_TILES, "CompositeTiles");
        serverTypeStringMap.put(ServerType.DUST, "DustMosi");
        serverTypeStringMap.put(ServerType.FUEL, "Fuel");
        serverTypeStringMap.put(ServerType.INCIDENTS, "IncidentMosi");
        serverTypeStringMap.put(ServerType.PARKING, "Parking");
        serverTypeStringMap.put(ServerType.SETTINGS, "Settings");
        serverTypeStringMap.put(ServerType.TRAFFIC_STATE, "TrafficState");
        serverTypeStringMap.put(ServerType.TRAVEL_DATA, "TravelData");
        serverTypeStringMap.put(ServerType.ROUTING, "RoutingMosi");
    }

    /**
     * Computes device register token.
     * 
     * @param deviceId Device id.
     * @param appVersion Current application version.
     * @param vendorId Vendor id.
     * @param deviceModel Device model.
     * @param osVersion Device OS version.
     * @param vendorToken Vendor token.
     * @return Computed SHA1 token.
     */
    public static String getTokenForDeviceRegister(String deviceId, String appVersion, String vendorId, String deviceModel, String osVersion, String vendorToken) {
        // Field order is vendorId, deviceId, appVersion, deviceModel, osVersion, vendorToken. The
        // server side must use the same order. A null field is formatted as "null".
        String notEncodedToken = String.format("%s|%s|%s|%s|%s|%s", vendorId, deviceId, appVersion, deviceModel, osVersion, vendorToken);
        logger.debug("Not encrypted register token string prepared.");
        // The whole string, vendor token included, is lowercased with the default locale before
        // hashing. Changing the case or the locale changes the token.
        return getSha1String(notEncodedToken.toLowerCase(Locale.getDefault()));
    }
    
    /**
     * Computes device register-email token.
     * 
     * @param deviceId Device id.
     * @param locale Locale.
     * @param email E-mail for register.
     * @param password Password.
     * @return Computed SHA1 token.
     */
    public static String getTokenForDeviceRegisterEmail(String deviceId, String locale, String email, String password) {
        // Ten fields, in this order: vendor, device, app version, model, OS version, email, device
        // name, locale, password, vendor token.
        String notEncodedToken = String.format("%s|%s|%s|%s|%s|%s|%s|%s|%s|%s", configAdapter.getVendorId(), deviceId, configAdapter.getAppVersion(), 
                configAdapter.getDeviceModel(), configAdapter.getSystemVersion(), email, configAdapter.getDeviceName(), locale, password, configAdapter.getVendorToken());
        logger.debug("Not encrypted register-email token string prepared.");
        return getSha1String(notEncodedToken.toLowerCase(Locale.getDefault()));
    }
    
    /**
     * Computes reset password token.
     * 
     * @param email E-mail of the account.
     * @return Computed SHA1 token.
     */
    public static String getTokenForResetPassword(String email) {
        String notEncodedToken = String.format("%s|%s|%s", configAdapter.getVendorId(), email, configAdapter.getVendorToken());
        logger.debug("Not encrypted auth token string prepared.");
        return getSha1String(notEncodedToken.toLowerCase(Locale.getDefault()));
    }    
    
    /**
     * Returns lowercase hex SHA-1 of the UTF-8 bytes, or null if the digest or encoding is
     * unavailable.
     */
    private static String getSha1String(String stringToEncode) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] sha1hash;

            md.update(stringToEncode.getBytes("UTF-8"));
            sha1hash = md.digest();
            // BigInteger drops leading zero bytes, so a digest starting with 0x0A comes out as 39
            // characters. The loop restores the fixed 40 characters.
            result = new BigInteger(1, sha1hash).toString(16);

            while (result.length() < 40) { // 40 for SHA-1
                result = "0" + result; 
            }

        } catch (NoSuchAlgorithmException nsae) {
            logger.error(nsae.getMessage());
        } catch (UnsupportedEncodingException uee) {
            logger.error(uee.getMessage());
        }
        
        return result;
    }
    
    /**
     * Constructs server path string from given server type.
     * @param type Server type to construct.
     * @return Server path string without base server url.
     */
    public static String resolveServerStringFromType(ServerType type) {
        return serverTypeStringMap.get(type);
    }
}
