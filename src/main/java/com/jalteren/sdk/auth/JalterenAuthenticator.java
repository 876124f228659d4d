/*
 * Obtains and caches a device auth token through a chain of three steps: fetch the base URLs,
 * register the device if no device id is stored, then authenticate. refreshToken starts the chain
 * once on a single-thread executor, and isInProgress stays set until one of the chain's terminal
 * steps clears it. Results go to the registered listeners, and URLs, device id and token are
 * written to UserPreferences. getAuthToken and getServerPath read the cached token and URLs, and
 * getAuthToken starts a refresh when no valid token is held.
 */
package com.jalteren.sdk.auth;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.model.BaseURL;
import com.jalteren.sdk.model.DeviceAuth;
import com.jalteren.sdk.model.DeviceRegister;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.transport.ServerType;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Authentication module.
 */
public class JalterenAuthenticator {
    private static final Logger logger = LoggerFactory.getLogger(JalterenAuthenticator.class);
    
    /**
     * Used to receive authentication events.
     */
    public interface IOnAuthCompletedListener {
        void onAuthError(VolleyError error);

        /**
         * Called with the token string and its expiry after each successful authentication, and at
         * once, from addOnAuthCompleteListener, when a valid token is already held.
         */
        void onAuthCompleted(String token, Date expired);
    };

    private final RequestFactory requestFactory;

    private JalterenURLFetcher urlFetcher;
    /**
     * The latest registration or authentication request, so that shutdown can cancel it.
     */
    private ICancellable currentNetworkRequest = null;

    /**
     * A copy-on-write list lets network callbacks iterate over it while other threads add or
     * remove listeners, without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<IOnAuthCompletedListener> onAuthCompletedListeners;
    
    /**
     * Volatile because the flag is written on the executor and in network callbacks and read on
     * callers' threads. It stays true through a successful URL fetch and registration, and is
     * cleared only by an error, an auth response or shutdown.
     */
    private volatile boolean isInProgress;

    /**
     * Restored from storage at construction. It is set again only by a successful auth response or
     * setAuthToken, and cleared by auth-response errors.
     */
    private DeviceAuth authToken;

    /**
     * While set, the chain skips the URL fetch. clearStoredBaseUrls resets it to null.
     */
    private BaseURL baseUrl;

    /**
     * A single thread, so refresh chains start one after another.
     */
    private ExecutorService refreshExecutor = Executors.newSingleThreadExecutor();

    private final IGeolocationController geolocationController;

    /**
     * Takes the RequestFactory as a parameter so the register and auth requests come from the
     * supplied factory; the public constructor passes a new default one.
     */
    JalterenAuthenticator(final Context context, final IGeolocationController geolocationController, RequestFactory factory) {
        // trying to parse stored token
        try {
            // Any failure here is treated as no stored token, and authToken stays null.
            authToken = DeviceAuth.tryParseStoredAuthToken();
        } catch (Exception e) {
            logger.debug("Stored auth token parsing threw an error, so assume there is nothing stored");
        }
        onAuthCompletedListeners = new CopyOnWriteArrayList<IOnAuthCompletedListener>();
        this.geolocationController = geolocationController;
        this.requestFactory = factory;
    }

    /**
     * Initializes new instance of JalterenAuthenticator class.
     * 
     * @param context Application context.
     */
    public JalterenAuthenticator(final Context context, final IGeolocationController geolocationController) {
        this(context, geolocationController, new RequestFactory());
    }

    /**
     * Adds completion authentication listener to handle success and error events.
     * 
     * @param listener Listener to add to subscription.
     */
    public void addOnAuthCompleteListener(IOnAuthCompletedListener listener) {
        // A held token is reported on the caller's thread before the listener is added, so the
        // listener also receives every later event.
        if (listener != null && authToken != null) {
            if (!authToken.isExpired()) {
                listener.onAuthCompleted(authToken.getEntity().token, authToken.getExpirationDate());
            }
            
        }
        onAuthCompletedListeners.add(listener);
    }
    
    /**
     * Removes completion authentication listener.
     * 
     * @param listener Listener to remove from subscription.
     */
    public void removeOnAuthCompleteListener(IOnAuthCompletedListener listener) {
        onAuthCompletedListeners.remove(listener);
    }

    /**
     * Forces start of token refresh.
     */
    public void refreshToken() {
        // The check and the set run under the executor's lock, so two threads calling at once
        // start one refresh. The authenticator's own lock is held by getBaseUrl while it sends.
        synchronized (refreshExecutor) {
            if (isInProgress) {
                logger.debug("Refresh token operation is already in progress.");
            } else {
                logger.debug("Refreshing token.");
                isInProgress = true;
                refreshExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs the first step of the chain on the executor's thread.
                        getBaseUrl();
                    }
                });
            }
        }
    }
    
    /**---- Start of Auth Chain -----**/
    private synchronized void getBaseUrl() {
        // The fetch happens only when no base URLs are held; otherwise the chain goes straight to
        // registration.
        if (baseUrl == null) {
            logger.debug("Getting base URLs");
            urlFetcher = new JalterenURLFetcher(new JalterenURLFetcher.IURLFetchListener() {

                @Override
                public void onURLFetchSuccess(BaseURL response) {
                    logger.debug("Received base URLs successfully.");
                    logger.trace("Response: {}", response);
                    // The URLs are kept in memory and in preferences before the chain moves on to
                    // registration.
                    setBaseUrls(response);
                    UserPreferences.setRegistrationServer(response.getRegistrationURL());
                    UserPreferences.setAuthenticationServer(response.getAuthenticationURL());
                    UserPreferences.setRegion(response.getRegion());
                    register();
                }

                @Override
                public void onURLFetchFailed(VolleyError error) {
                    // The flag is cleared before listeners are notified, so a listener that calls
                    // refreshToken from this callback starts a new chain.
                    isInProgress = false;
                    for (IOnAuthCompletedListener listener : onAuthCompletedListeners) {
                        logger.error("Failed to get base urls: {}", error.toString());
                        listener.onAuthError(error);
                    }
                }
            }, geolocationController);

            // Let's get started.
            urlFetcher.getBaseURL();
        } else {
            register();
        }
    }

    /**
     * Cancels current operation if available.
     */
    public void shutdown() {
        logger.debug("Shutdown.");
        // Cancels the URL fetch and the current request, then stops the executor, which interrupts
        // a running step.
        isInProgress = false;
        if (urlFetcher != null) {
            urlFetcher.cancel();
            urlFetcher = null;
        }
        if (currentNetworkRequest != null) {
            currentNetworkRequest.cancel();
        }
        if (refreshExecutor != null) {
            refreshExecutor.shutdownNow();
        }
    }
    
    /**
     * Asks JALTEREN to register current device.
     */
    private void register() {
        // Registration runs only when no device id is stored. Storing the returned id lets later
        // refreshes go straight to authentication.
        if (TextUtils.isEmpty(UserPreferences.getDeviceId())) {
            logger.debug("Starting device registration.");
            currentNetworkRequest = requestFactory.createDeviceRegisterRequest(
                new Response.Listener<DeviceRegister>() {
                    @Override
                    public void onResponse(DeviceRegister response) {
                        logger.debug("Device registered successfully.");
                        logger.trace("Response: {}.", response);
                        UserPreferences.setDeviceId(response.getDeviceId());
                        auth();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logger.debug("Registration failed: {}.", error.toString());
                        isInProgress = false;
                        for (IOnAuthCompletedListener listener : onAuthCompletedListeners) {
                            listener.onAuthError(error);
                        }
                    }
                }).execute();
        } else {
            auth();
        }
    }

    /**
     * Authenticate device and get authentication token.
     */
    private void auth() {
        logger.debug("Starting authentication.");
        
        currentNetworkRequest = requestFactory.createDeviceAuthRequest(
                new Response.Listener<DeviceAuth>() {
                    @Override
                    public void onResponse(DeviceAuth response) {
                        logger.debug("Authentication complete");
                        logger.trace("Response: {}.", response);
                        // Cleared on every auth response, including the two rejected cases below.
                        isInProgress = false;
                        
                        // A token that is already expired is not kept. authToken is set to null
                        // and listeners get an error.
                        if (response.isExpired()) {
                            notifyError("ERROR: Server returned already expired token! Something is wrong..");
                        } else {
                            final boolean endPointsAvailable = response.getEntity().parseEndPointsFromServer();
                            
                            // When no endpoints can be parsed, the base URLs are cleared, so the
                            // next refresh fetches them again, and listeners receive
                            // REGION_NOT_SUPPORTED.
                            if (!endPointsAvailable) {
                                clearStoredBaseUrls();
                                notifyError(AuthenticationException.getVolleyError(AuthenticationException.REGION_NOT_SUPPORTED));
                            } else {
                                // Only this branch keeps the token, stores the endpoints, token
                                // and expiry in preferences, and reports success.
                                authToken = response;
                                response.getEntity().storeEndPointsInUserPreferences();
                                UserPreferences.setAuthTokenExpireTime(authToken.getEntity().tokenExpireDateUTC);
                                UserPreferences.setAuthToken(authToken.getEntity().token);
                                for (IOnAuthCompletedListener listener : onAuthCompletedListeners) {
                                    listener.onAuthCompleted(authToken.getEntity().token, authToken.getExpirationDate());
                                }
                            }
                        }
                    }
                    
                    private void notifyError(String error) {
                        notifyError(new VolleyError(error));
                    }
                    
                    // Both rejection paths drop the held token before notifying listeners.
                    private void notifyError(VolleyError ve) {
                        logger.error("Authentication failed: {}", ve.getMessage());
                        authToken = null;
                        for (IOnAuthCompletedListener listener : onAuthCompletedListeners) {
                            listener.onAuthError(ve);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A request error leaves any held token as it was.
                        isInProgress = false;
                        logger.error("Authentication failed: {}", error.toString());
                        
                        for (IOnAuthCompletedListener listener : onAuthCompletedListeners) {
                            listener.onAuthError(error);
                        }
                    }
                }).execute();
    }

    /**---- End of Auth Chain -----**/

    /**
     * Returns current token string.
     * 
     * @return Current token, or null if no valid token is available.
     */
    public String getAuthToken() {
        logger.debug("getAuthToken");
        // When no valid token is held, the method returns null and starts a refresh; callers get
        // the token through onAuthCompleted.
        if (authToken != null && !authToken.isExpired()) {
            return authToken.getEntity().token;
        } else {
            // This runs before refreshToken sets isInProgress. An expired token therefore clears
            // the URLs and the new chain fetches them again, while a chain already running keeps
            // its URLs.
            clearBaseUrlsIfAuthTokenExpired();
            refreshToken();
            return null;
        }
    }

    private void clearBaseUrlsIfAuthTokenExpired() {
        if (authToken != null && authToken.isExpired() && !isInProgress) {
            clearStoredBaseUrls();
        }
    }

    /**
     * Returns true if current token if valid.
     * 
     * @return true if token available.
     */
    public final boolean hasToken() {
        // Stricter than getAuthToken: the token string must also be non-empty.
        return authToken != null && !authToken.isExpired() && !TextUtils.isEmpty(authToken.getEntity().token);
    }

    /**
     * Returns full URL for the server type.
     * Device should be already authenticated to get valid base url e.g. for {@link ServerType#MOBILE}.
     * You can use Authenticator, e.g. for {@link ServerType#REGISTER} and {@link ServerType#AUTHENTICATE}.
     * 
     * @param type Server type. 
     * @return API full base Url.
     */
    public String getServerPath(ServerType type) {
        String result;

        switch (type) {
            case BASE_URL:
                // Taken from the core configuration, not from the fetched URLs.
                result = JalterenCore.getInstance().getConfiguration().getBaseUrl();
                break;
            case REGISTER:     
                result = null;
                if (baseUrl != null) {
                    result = baseUrl.getRegistrationURL();
                }                  
                if (TextUtils.isEmpty(result)) {
                    // No throws clause is needed here, so AuthenticationException is unchecked;
                    // callers that ask before the URL fetch get this exception rather than null.
                    throw new AuthenticationException(AuthenticationException.REGISTRATION_SERVER_NOT_SET);
                }
                break;
            case AUTHENTICATE:
                result = null;
                if (baseUrl != null) {
                    result = baseUrl.getAuthenticationURL();
                }                   
                if (TextUtils.isEmpty(result)) {
                    throw new AuthenticationException(AuthenticationException.AUTHENTICATION_SERVER_NOT_SET);
                }
                break;
            case MOBILE:
            case TTS:
            case ANALYTICS:
            case CAMERAS:
            case COMPOSITE_TILES:
            case DUST:
            case FUEL:
            case INCIDENTS:
            case PARKING:
            case SETTINGS:
            case TRAFFIC_STATE:
            case TRAVEL_DATA:
            case ROUTING:
                // Checks only that a token is held, not its expiry. Each service URL comes from
                // the token's entity.
                if (this.authToken == null) {                    
                    result = null;
                    logger.warn("not authenticated!!!");  
                } else {
                    result = authToken.getEntity().getURL(type);
                }
                break;
            default:
                result = null;
                logger.error("Unknown server configuration: {}", type);
                break;
        }
        return result;
    }

    /**
     * Empties the in-memory base URLs and writes empty strings, not null, for the registration,
     * authentication and region entries and for every service server in preferences.
     */
    public void clearStoredBaseUrls() {
        setBaseUrls(null);
        
        // Clear user preferences
        UserPreferences.setRegistrationServer("");
        UserPreferences.setAuthenticationServer("");
        UserPreferences.setRegion("");

        UserPreferences.setMobileServer("");
        UserPreferences.setTTSServer("");
        UserPreferences.setParkingServer("");
        UserPreferences.setFuelServer("");
        UserPreferences.setIncidentsServer("");
        UserPreferences.setDustServer("");
        UserPreferences.setSettingsServer("");
        UserPreferences.setAnalyticsServer("");
        UserPreferences.setCompositeTilesServer("");
        UserPreferences.setCamerasServer("");
        UserPreferences.setRoutingServer("");
        UserPreferences.setTravelDataServer("");
        UserPreferences.setTrafficStateServer("");
    }

    public void setAuthToken(DeviceAuth deviceToken) {
        this.authToken = deviceToken;
    }

    public void setTokenExpirationTime(Date value) {
        // Requires a held token; it does not create one.
        this.authToken.setExpirationDate(value);
    }

    public String getAuthTokenEntity() {
        // Returns the token string even when it has expired, and starts no refresh.
        return this.authToken != null ? this.authToken.getEntity().token : null;
    }

    public void setBaseUrls(BaseURL result) {
        // Passing null makes the next refresh fetch the base URLs again.
        this.baseUrl = result;
    }

    public BaseURL getBaseUrls() {
        return this.baseUrl;
    }
}
