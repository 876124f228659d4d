/*
 * A Volley request for the service. A Builder configures it and RequestExecutor completes it
 * before it is queued. The builder collects query parameters, payload, flags and a result class.
 * An XMLEntityBase result class makes it an XML request, which sends its API name as the "action"
 * parameter, while JSON requests append the name to the server path. Before queuing, the executor
 * sets the server path, the token and an optional "phsx" parameter, and getUrl then joins the path
 * with the non-empty parameters. Responses and error bodies both go through one IResponseParser,
 * and a JalterenError with status id 43 is reported to the executor as an expired token.
 */
package com.jalteren.sdk.transport;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.model.BoundingBox;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.IEntity;
import com.jalteren.sdk.model.XMLEntityBase;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Custom extension of {@link Request} class.
 * <p/>
 * 
 * @param <T>
 *            - {@link IEntity} subtype.
 *            <p/>
 */
public class JalterenRequest<T extends IEntity> extends Request<T> implements IJalterenRequest {

    /**
     * The executor registers this callback before queuing the request. parseNetworkError calls it
     * with this request when the service reports status id 43.
     */
    public static interface ITokenExpiredListener {
        void onTokenExpired(JalterenRequest<?> request);
    }

    /**
     * With Volley's DefaultRetryPolicy one retry is made. The first attempt waits 10000 ms and the
     * retry waits 10000 + 10000 * 2 = 30000 ms.
     */
    private static final int RETRY_TIMEOUT_MS = 10 * 1000;
    private static final int RETRY_NUMBER_OF_RETRIES = 1;
    private static final int RETRY_BACKOFF_MULTIPLIER = 2;

    /**
     * Status id that marks an expired token in an JalterenError.
     */
    private static final int TOKEN_EXPIRED_STATUS_ID = 43;

    private static final Logger logger = LoggerFactory.getLogger(JalterenRequest.class);

    /**
     * Built from the builder's parser factory for the result class. It is used both for successful
     * responses and for the bodies of network errors.
     */
    private final IResponseParser<T> parser;
    private final Response.Listener<T> successListener;
    private final Response.ErrorListener errorListener;
    private final byte[] payload;
    private final String contentType;
    /**
     * This is the builder's own map, assigned without copying. build(), getUrl and attachPhs
     * therefore all write into the same map.
     */
    private final Map<String, String> params;
    private final int method;

    private final boolean baseUrlRequired;
    private final boolean tokenRequired;
    private final boolean attachPhs;
    private final boolean attachPhsBreadcrumbs;
    private final boolean compressResponse;

    private final ServerType serverType;
    private final String apiName;
    private final RequestExecutor executor;

    /**
     * serverPath and token stay null until RequestExecutor sets them just before queuing, and
     * getUrl needs serverPath by then.
     */
    private String serverPath;
    private String token;
    private final boolean isXmlRequest;
    private ITokenExpiredListener tokenExpiredListener;

    private String requestUrl;

    /**
     * Volley's own method, URL and error listener go unused here: getMethod and getUrl are
     * overridden, and errors reach the builder's listener in deliverError. The builder must have a
     * parser factory, as build() ensures, or getResponseParser throws a NullPointerException.
     */
    public JalterenRequest(Builder<T> builder) {
        // Force HTTP Method as we will handle it ourselves.
        super(Request.Method.DEPRECATED_GET_OR_POST, null, null);

        isXmlRequest = builder.isXmlRequest();
        this.executor = builder.getRequestExecutor();
        this.method = builder.getMethod();
        this.payload = builder.getPayload();
        this.contentType = builder.getContentType();

        this.params = builder.getParams();
        this.successListener = builder.getSuccessListener();
        this.errorListener = builder.getErrorListener();
        this.serverType = builder.getServerType();
        this.apiName = builder.getApiName();
        this.parser = builder.getResponseParser();

        this.baseUrlRequired = builder.isBaseUrlRequired();
        this.tokenRequired = builder.isTokenRequired();
        this.attachPhs = builder.shouldAttachPhs();
        this.attachPhsBreadcrumbs = builder.shouldAttachPhsBreadcrumbs();
        this.compressResponse = builder.shouldCompressResponse();

        // Set default retry policy
        setRetryPolicy(new DefaultRetryPolicy(RETRY_TIMEOUT_MS,
                RETRY_NUMBER_OF_RETRIES,
                RETRY_BACKOFF_MULTIPLIER));
    }

    final void setOnTokenExpiredListener(ITokenExpiredListener listener) {
        this.tokenExpiredListener = listener;

    }

    /** {@inheritDoc} */
    @Override
    public final int getMethod() {
        return this.method;
    }

    /** {@inheritDoc} */
    @Override
    public final byte[] getBody() {
        return this.payload;
    }

    /** {@inheritDoc} */
    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        // Volley's base headers default to an empty immutable map. An empty or null map is
        // therefore replaced with a HashMap before the gzip header is added.
        Map<String, String> headers = super.getHeaders();

        if ((headers == null)
                || headers
                .equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }

        if (compressResponse) {
            headers.put("Accept-Encoding", "gzip");
        }

        return headers;
    }

    /** {@inheritDoc} */
    @Override
    public final String getBodyContentType() {
        // An empty or unset content type falls back to Volley's default, which is what a GET set
        // up by setPayload(null) gets.
        return TextUtils.isEmpty(contentType) ? super.getBodyContentType() : contentType;
    }

    /** {@inheritDoc} */
    @Override
    public final String getUrl() {
        // A JSON request with server path P and API name "items" gets the path "P/items". An XML
        // request uses P alone, because build() moved its API name into "action".
        String path;
        if (isXmlRequest) {
            path = serverPath;
        } else {
            path = this.serverPath + "/" + this.apiName;
        }

        // if request requires token, attach it to parameter list.
        if (this.tokenRequired) {
            // The token is written into the shared parameter map on every call, so repeated calls
            // overwrite the same key. A null or empty token is then skipped by the loop below, and
            // no token parameter appears.
            String paramKey = isXmlRequest ? "token" : "authtoken";
            this.params.put(paramKey, this.token);
        }

        // construct URL with query string parameters.
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.encodedPath(path);
        Set<String> keys = this.params.keySet();
        String value;
        // Parameters with empty values are dropped. Query order follows HashMap iteration, so it
        // has no fixed order.
        for (String key : keys) {
            value = params.get(key);
            if (!TextUtils.isEmpty(value)) {
                uriBuilder.appendQueryParameter(key, value);
            }
        }
        // The built URL is also kept in requestUrl.
        requestUrl = uriBuilder.build().toString();
        return requestUrl;
    }

    /** {@inheritDoc} */
    @Override
    public void deliverError(VolleyError error) {
        // The builder's error listener is notified after Volley's own delivery. With no listener,
        // the error is only logged at trace level.
        super.deliverError(error);
        logger.trace("{}: Error received: {}", getShortName(), error);
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void deliverResponse(T response) {
        logger.trace("{}: Response received: {}", getShortName(), response);
        if (successListener != null) {
            successListener.onResponse(response);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected final VolleyError parseNetworkError(VolleyError volleyError) {
        // An error that is not already an JalterenError is parsed again from its body, so a service
        // error in that body replaces it.
        if (!(volleyError instanceof JalterenError)) {
            // If the body parses without error, the original error is kept. A ParseError becomes a
            // ServerError for the same response, with the parse failure as its cause. Any other
            // VolleyError the parser throws, such as a JalterenError, is returned instead.
            if (volleyError.networkResponse != null) {
                try {
                    parser.parse(volleyError.networkResponse);
                }
                catch (ParseError e) {
                    volleyError = new ServerError(volleyError.networkResponse);
                    volleyError.initCause(e);
                }
                catch (VolleyError e) {
                    volleyError = e;
                }
            }
        }

        // The error is still returned and delivered after the listener runs. The listener is set
        // only once the executor has prepared this request.
        if ((volleyError instanceof JalterenError) && (((JalterenError) volleyError).getStatusId() == TOKEN_EXPIRED_STATUS_ID)) {
            if (tokenExpiredListener != null) {
                tokenExpiredListener.onTokenExpired(this);
            }
        }

        if (volleyError.networkResponse != null) {
            logger.debug("[{}]-{}",
                    volleyError.networkResponse.statusCode,
                    getShortName());
        }

        return volleyError;
    }

    /** {@inheritDoc} */
    @Override
    protected final Response<T> parseNetworkResponse(NetworkResponse networkResponse) {
        logger.debug("[{}]-{}", networkResponse.statusCode, getShortName());
        try {
            // A parser exception on a successful HTTP response is run through parseNetworkError,
            // so a JalterenError in a 200 body also triggers token-expiry handling. Successful
            // results carry cache entries built from the response headers.
            T response = parser.parse(networkResponse);
            return Response.success(response, HttpHeaderParser.parseCacheHeaders(networkResponse));
        }
        catch (VolleyError volleyError) {
            return Response.error(parseNetworkError(volleyError));
        }
    }

    /** {@inheritDoc} */
    @Override
    public final int getTrafficStatsTag() {
        // Use server path for a traffic stats tag.
        return TextUtils.isEmpty(this.serverPath) ? 0 : this.serverPath.hashCode();
    }

    @Override
    public final ICancellable execute() {
        // Hands the request to its executor, which may park it, fail it or queue it. Returns this
        // request as the handle for cancelling.
        executor.execute(this);
        return this;
    }

    final ServerType getServerType() {
        return this.serverType;
    }

    final String getShortName() {
        // build() clears apiName on XML requests, so their short name is the "action" parameter.
        return TextUtils.isEmpty(apiName) ? this.params.get("action") : apiName;
    }

    final boolean isBaseURLNeeded() {
        return this.baseUrlRequired;
    }

    final boolean isTokenNeeded() {
        return this.tokenRequired;
    }

    final boolean shouldAttachPhs() {
        return this.attachPhs;
    }

    final boolean shouldAttachPhsBreadcrumbs() {
        return this.attachPhsBreadcrumbs;
    }

    final void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    final void setToken(String token) {
        this.token = token;
    }

    final String getToken() {
        return this.token;
    }

    /**
     * Stored as the "phsx" query parameter. getUrl drops it if the payload is empty.
     */
    final void attachPhs(String payload) {
        params.put("phsx", payload);
    }

    /**
     * Defaults: base URL, token and response compression are required, breadcrumbs are off, and
     * PHS is on for JSON requests only.
     */
    public static final class Builder<T extends IEntity> {
        private final RequestExecutor executor;
        private final boolean isXmlRequest;

        private Map<String, String> params;
        private Response.Listener<T> successListener;
        private Response.ErrorListener errorListener;
        private final Class<T> resultClass;
        private ServerType serverType;
        private String apiName;
        /**
         * Stays 0, Volley's GET, unless setHttpMethod or setPayload sets it.
         */
        private int method;

        private String contentType;
        private byte[] payload;
        private boolean baseUrlRequired = true;
        private boolean tokenRequired = true;
        private boolean attachPhs = true;
        private boolean attachPhsBreadcrumbs = false;
        private boolean shouldCompressResponse = true;

        private ResponseParserFactory<T> parserFactory;

        public Builder(RequestExecutor executor, Class<T> resultClass) {
            this.executor = executor;
            this.resultClass = resultClass;
            this.params = new HashMap<String, String>();

            // A result class that is a subtype of XMLEntityBase makes this an XML request. That
            // changes the token key, the URL shape, the default parser and the PHS default.
            this.isXmlRequest = XMLEntityBase.class.isAssignableFrom(this.resultClass);
            this.attachPhs = !isXmlRequest;
        }

        public Builder(Class<T> resultClass) {
            this(RequestExecutor.getInstance(), resultClass);

        }

        final boolean isXmlRequest() {
            return this.isXmlRequest;
        }

        final RequestExecutor getRequestExecutor() {
            return this.executor;
        }

        final Builder<T> setSuccessListener(Response.Listener<T> successListener) {
            this.successListener = successListener;
            return this;
        }

        final Response.Listener<T> getSuccessListener() {
            return this.successListener;
        }

        final Builder<T> setErrorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        final Response.ErrorListener getErrorListener() {
            return this.errorListener;
        }

        final Map<String, String> getParams() {
            return this.params;
        }

        final Builder<T> setServerType(ServerType serverType) {
            this.serverType = serverType;
            return this;
        }

        final ServerType getServerType() {
            return this.serverType;
        }

        final Builder<T> setApiName(String apiName) {
            this.apiName = apiName;
            return this;
        }

        final String getApiName() {
            return this.apiName;
        }

        final Builder<T> setHttpMethod(int method) {
            this.method = method;
            return this;
        }

        final int getMethod() {
            return this.method;
        }

        final Builder<T> setContentType(String type) {
            this.contentType = type;
            return this;
        }

        final String getContentType() {
            return this.contentType;
        }

        /**
         * A null payload means GET with no body and no content type. Otherwise Gson serializes the
         * object to UTF-8 JSON and it is sent by POST, so an object whose field name holds "a"
         * becomes the bytes of {"name":"a"}. Either way, this overrides any method set earlier.
         */
        final Builder<T> setPayload(Object payload) {
            if (payload == null) {
                setPayload(Request.Method.GET, null, null);
            } else {
                final Gson gson = new Gson();
                String jsonString = gson.toJson(payload);
                byte[] b = jsonString.getBytes(Charset.forName("utf-8"));
                setPayload(Request.Method.POST, "application/json", b);
            }

            return this;
        }

        final Builder<T> setPayload(int method, String contentType, byte[] payload) {
            this.payload = payload;
            this.method = method;
            this.contentType = contentType;
            return this;
        }

        final byte[] getPayload() {
            return this.payload;
        }

        final Builder<T> baseUrlRequired(boolean baseUrlRequired) {
            this.baseUrlRequired = baseUrlRequired;
            return this;
        }

        final boolean isBaseUrlRequired() {
            return this.baseUrlRequired;
        }

        final Builder<T> tokenRequired(boolean tokenRequired) {
            this.tokenRequired = tokenRequired;
            return this;
        }

        final boolean isTokenRequired() {
            return this.tokenRequired;
        }

        final Builder<T> attachPhs(boolean attachPhs) {
            this.attachPhs = attachPhs;
            return this;
        }

        final boolean shouldAttachPhs() {
            return this.attachPhs;
        }

        final Builder<T> attachPhsBreadcrumbs(boolean attachPhsBreadcrumbs) {
            this.attachPhsBreadcrumbs = attachPhsBreadcrumbs;
            return this;
        }

        final boolean shouldAttachPhsBreadcrumbs() {
            return this.attachPhsBreadcrumbs;
        }

        final Builder<T> setResponseParserFactory(ResponseParserFactory<T> parserFactory) {
            this.parserFactory = parserFactory;
            return this;
        }

        final ResponseParserFactory<T> getResponseParserFactory() {
            return this.parserFactory;
        }

        final IResponseParser<T> getResponseParser() {
            return this.parserFactory.getParser(this.resultClass);
        }

        final Builder<T> setCompressResponse(boolean compressResponse) {
            this.shouldCompressResponse = compressResponse;
            return this;
        }

        final boolean shouldCompressResponse() {
            return this.shouldCompressResponse;
        }

        /**
         * XML requests use the point's query-parameter form and JSON requests use its toString. A
         * null point adds nothing.
         */
        final Builder<T> setParameter(String key, GeoPoint value) {
            if (value != null) {
                if (isXmlRequest) {
                    params.put(key, value.toQueryParam());
                } else {
                    params.put(key, value.toString());
                }
            }
            return this;
        }

        final Builder<T> setParameter(String key, Number value) {
            if (value != null) {
                params.put(key, String.valueOf(value));
            }
            return this;
        }

        final Builder<T> setParameter(String key, Date value) {
            if (value != null) {
                params.put(key, value.toString());
            }
            return this;
        }

        /**
         * Unlike the other overloads there is no null check, so a null Boolean is stored as the
         * string "null".
         */
        final Builder<T> setParameter(String key, Boolean value) {
            params.put(key, String.valueOf(value));
            return this;
        }

        /**
         * Null and empty strings add nothing, leaving any earlier value for the key in place.
         */
        final Builder<T> setParameter(String key, String value) {
            if (!TextUtils.isEmpty(value)) {
                params.put(key, value);
            }
            return this;
        }

        final Builder<T> setParameter(String key, BoundingBox value) {
            if (value != null) {
                params.put(key, value.toString());
            }
            return this;
        }

        /**
         * Without a parser factory, one matching the request kind is chosen here. Each call then
         * writes into the shared parameter map and creates a new request around it.
         */
        public IJalterenRequest build() {
            if (this.parserFactory == null) {
                if (isXmlRequest) {
                    this.parserFactory = new XmlResponseParserFactory<T>();
                } else {
                    this.parserFactory = new JsonResponseParserFactory<T>();
                }
            }

            if (isXmlRequest) {
                // xml requests uses 'action' parameter instead of using path in
                // the URL.
                this.params.put("action", this.apiName);
                // Cleared so that getUrl uses the server path alone and getShortName falls back to
                // "action".
                this.apiName = null;
            }

            // Compress HTTP response.
            if (shouldCompressResponse) {
                // Sent as compress=true alongside the gzip Accept-Encoding header that getHeaders
                // adds.
                this.params.put("compress", Boolean.toString(true));
            }

            final JalterenRequest<T> request = new JalterenRequest<T>(this);

            return request;
        }
    }
}
