/*
 * A process-wide executor that prepares service requests and feeds them into a Volley queue. init
 * creates the queue, attaches the authenticator and loads cached base URLs. execute then routes
 * each request: a JalterenRequest is checked for base URLs and a token and parked in
 * queuedRequests while either is missing. Otherwise it is given its server path, token and PHS
 * payload and queued. Authenticator callbacks replay parked requests on success or fail them all
 * on error, and an expired-token report clears and refreshes the shared token. shutdown drops
 * parked requests, cancels queued ones and detaches the authenticator.
 */
package com.jalteren.sdk.transport;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.jalteren.sdk.JalterenConfigException;
import com.jalteren.sdk.JalterenException;
import com.jalteren.sdk.auth.JalterenAuthenticator;
import com.jalteren.sdk.model.BaseURL;
import com.jalteren.sdk.phs.PhsController;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestExecutor
        implements JalterenAuthenticator.IOnAuthCompletedListener, JalterenRequest.ITokenExpiredListener {

    private static final Logger logger = LoggerFactory.getLogger(RequestExecutor.class);

    /**
     * Holds requests waiting for base URLs or a token. onAuthCompleted re-runs them and
     * onAuthError fails them.
     */
    private final ConcurrentLinkedQueue<JalterenRequest<?>> queuedRequests = new ConcurrentLinkedQueue<JalterenRequest<?>>();
    private volatile static RequestExecutor instance;
    private HttpStack httpStack;
    private boolean isInitialized;
    private RequestQueue requestQueue;
    private JalterenAuthenticator authenticator;

    RequestExecutor() {

    }

    /**
     * Double-checked locking: the volatile field makes the new instance visible to other threads
     * once it is assigned.
     */
    public static final RequestExecutor getInstance() {
        if (instance == null) {
            synchronized (RequestExecutor.class) {
                if (instance == null) {
                    instance = new RequestExecutor();
                }
            }
        }

        return instance;
    }

    public JalterenAuthenticator getAuthenticator() {
        return authenticator;
    }

    /**
     * The queue is created before the null-authenticator check, so a failed init still replaces
     * the queue but leaves the executor uninitialized. A queue left by an earlier init is stopped.
     */
    public synchronized void init(Context context, HttpStack stack, JalterenAuthenticator authenticator) {
        this.httpStack = stack;
        this.authenticator = authenticator;

        // A queue left by an earlier init is stopped before it is replaced, so calling init again
        // does not leave two queues running.
        if (this.requestQueue != null) {
            this.requestQueue.stop();
        }

        logger.debug("Init new Volley queue with stack: " + this.httpStack);
        this.requestQueue = Volley.newRequestQueue(context, this.httpStack);

        if (authenticator != null) {
            this.authenticator = authenticator;
            this.authenticator.addOnAuthCompleteListener(this);
        } else {
            throw new JalterenException(1002);
        }

        this.isInitialized = true;

        // Load cached base urls.
        BaseURL baseURLs = parseCachedBaseUrls();
        // This passes null when any cached value is missing.
        this.authenticator.setBaseUrls(baseURLs);

        logger.debug("Initialization complete.");
    }

    /**
     * Returns null unless all three preferences are non-empty. With all three set, it yields one
     * entity for the region holding a Registration endpoint and an Auth endpoint.
     */
    private BaseURL parseCachedBaseUrls() {
        logger.debug("Loading saved base url from settings.");
        final String region = UserPreferences.getRegion();
        final String registrationServer = UserPreferences.getRegistrationServer();
        final String authServer = UserPreferences.getAuthenticationServer();

        if (TextUtils.isEmpty(region)
                || TextUtils.isEmpty(registrationServer)
                || TextUtils.isEmpty(authServer)) {

            return null;
        }

        final BaseURL.BaseURLEntity entity = new BaseURL.BaseURLEntity();
        entity.serverRegion = region;

        final ArrayList<BaseURL.ServerEndPoint> endPoints = new ArrayList<BaseURL.ServerEndPoint>();
        final BaseURL.ServerEndPoint rsp = new BaseURL.ServerEndPoint();
        rsp.endPointType = "Registration";
        rsp.endPointURL = registrationServer;
        endPoints.add(rsp);

        final BaseURL.ServerEndPoint asp = new BaseURL.ServerEndPoint();
        asp.endPointType = "Auth";
        asp.endPointURL = authServer;
        endPoints.add(asp);

        entity.serverEndPoints = endPoints;

        final BaseURL baseUrl = new BaseURL();

        baseUrl.setUrlInfo(entity);
        return baseUrl;
    }

    /**
     * Parked requests are dropped without any error being delivered, while requests already in the
     * Volley queue are cancelled. After this, execute fails with error 12000 until init runs
     * again.
     */
    public synchronized void shutdown() {
        logger.debug("Shutting down.");
        this.isInitialized = false;
        this.httpStack = null;
        this.queuedRequests.clear();

        if (this.authenticator != null) {
            this.authenticator.removeOnAuthCompleteListener(this);
            this.authenticator.shutdown();
            this.authenticator = null;
        }

        if (this.requestQueue != null) {
            logger.debug("Cancelling all requests in the queue");
            this.requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            this.requestQueue.stop();
            this.requestQueue = null;
        }
    }

    public synchronized void execute(Request<?> request) {
        // An uninitialized executor reports config error 12000 straight to the request.
        if (!this.isInitialized) {
            logger.error("Executor is not initialized.");
            VolleyError error = JalterenConfigException.getVolleyError(12000);
            request.deliverError(error);

            return;
        }

        if (request == null || request.isCanceled()) {
            logger.warn("Can't process request. Request is null or was cancelled.");
            return;
        }

        if (!(request instanceof JalterenRequest)) {
            logger.debug("Request is not JalterenRequest type. Enqueuing request.");
            // Requests that are not JalterenRequest skip token and base URL setup.
            this.requestQueue.add(request);
            return;
        }

        processJalterenRequest((JalterenRequest<?>) request);
    }

    /**
     * This also runs again for each parked request. The checks go in order (configuration, base
     * URLs, token, server path), and the first unmet one decides whether the request fails or
     * waits.
     */
    private synchronized void processJalterenRequest(JalterenRequest<?> request) {
        logger.debug("Processing request.");

        String token = null;

        logger.debug("Processing request: {}.", request.getShortName());

        // Request can be enqueued only if executor is initialized and has an
        // authenticator, unless the request needs neither base URL nor token.
        // Otherwise fail the request right away.
        if (!this.isInitialized
                || ((this.authenticator == null)
                && (request.isBaseURLNeeded() || request.isTokenNeeded()))) {
            logger.error("Executor is not initialized.");
            VolleyError error = JalterenConfigException.getVolleyError(12000);

            request.deliverError(error);
            return;
        }

        // Check if base urls are available. Enqueue the request until base URLs
        // are ready or obtained from cache.
        // Do not enqueue if request does not need base URL to proceed.
        if (!haveBaseUrls() && request.isBaseURLNeeded()) {
            logger.debug("Base URL is not ready - queing: {}", request.getShortName());
            // The returned token is ignored here. The request waits until onAuthCompleted replays
            // it.
            this.authenticator.getAuthToken();

            this.queuedRequests.add(request);
            return;
        }

        if (request.isTokenNeeded()) {
            token = this.authenticator.getAuthToken();
            // A missing token parks the request instead of failing it.
            if (token == null) {
                logger.debug("Token is not ready - queing: {}", request.getShortName());
                this.queuedRequests.add(request);
                return;
            }
        }

        // Execute request and assign available information to it.
        // Load required end points for a request.
        String path = this.authenticator.getServerPath(request.getServerType());
        // If there is no endpoint for the request's server type, the request fails with error
        // 1004.
        if (TextUtils.isEmpty(path)) {
            request.deliverError(JalterenException.getVolleyError(1004));
            return;
        }

        request.setServerPath(path);
        if (request.isTokenNeeded()) {
            request.setToken(token);
        }

        // Load and attach PHS payload.
        if (request.shouldAttachPhs()) {
            // getUrl runs here with the server path and token already set but before "phsx" is
            // added. The URL given to PhsController therefore carries no PHS parameter.
            String payload = PhsController.getInstance().getPayload(request.getUrl());
            logger.debug("Attaching PHS payload: {}", payload);
            request.attachPhs(payload);
        } else if (request.shouldAttachPhsBreadcrumbs()) {
            String payload = PhsController.getInstance().getBreadcrumbsPayload(true);
            logger.debug("Attaching PHS breadcrumbs: {}.", payload);
            request.attachPhs(payload);
        }

        logger.debug("Request is prepared: {}", request.getShortName());
        // Set only on requests that reach the queue, so parked or failed requests never report
        // token expiry.
        request.setOnTokenExpiredListener(this);

        // Execute request
        this.requestQueue.add(request);
    }

    @Override
    public void onAuthCompleted(String token, Date tokenExpirationTime) {
        processQueuedRequests();
    }

    @Override
    public void onAuthError(VolleyError error) {
        failAllPendingRequestsWithError(error);
    }

    public boolean haveBaseUrls() {
        return (this.authenticator != null) && (this.authenticator.getBaseUrls() != null);
    }

    @Override
    public void onTokenExpired(JalterenRequest<?> expiredRequest) {
        // Only a request that used the current token clears it and starts a refresh. A request
        // still holding an older token does not clear a newer one.
        if (TextUtils.equals(expiredRequest.getToken(), this.authenticator.getAuthToken())) {
            logger.error("TokenExpired error returned from CS. Invalidating existing token.");
            this.authenticator.setAuthToken(null);
            this.authenticator.refreshToken();

        }
    }

    private void processQueuedRequests() {
        logger.debug("Processing all queued requests [size:{}].", queuedRequests.size());
        // Each request is removed before it is processed again. A request that still lacks a token
        // or base URLs is appended anew rather than kept in place.
        for (Iterator<JalterenRequest<?>> iter = queuedRequests.iterator(); iter.hasNext();) {
            JalterenRequest<?> currentRequest = iter.next();

            iter.remove();
            processJalterenRequest(currentRequest);
        }
    }

    /**
     * Delivers the same error to every parked request and empties the queue. Requests already
     * handed to Volley are untouched.
     */
    public void failAllPendingRequestsWithError(VolleyError error) {
        logger.error("Fail all pending requests with message: '{}'.", error.getMessage());
        for (Iterator<JalterenRequest<?>> iter = queuedRequests.iterator(); iter.hasNext();) {
            JalterenRequest<?> currentRequest = iter.next();

            iter.remove();
            currentRequest.deliverError(error);
        }
    }
}
