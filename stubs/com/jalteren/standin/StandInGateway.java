/*
 * Stand-in for the SDK's remote gateway, which can't be had here. A small HTTP server on 127.0.0.1
 * (the JDK's com.sun.net.httpserver), started in-process by tests, the example and any run; the SDK
 * reaches it only through its configured base URL, and every other address comes from its answers.
 * Its data services keep their state in memory and do the real work on what they are sent; the
 * services that would outgrow their callers (routing, traffic state, map images) are plain
 * stand-ins that still compute their answers from the request.
 */
package com.jalteren.standin;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in gateway: {@code new StandInGateway(vendorId, vendorToken).start()}, then point the
 * SDK's base URL at {@link #getBaseUrl()}.
 */
public class StandInGateway {

    static final int OK = 0;
    static final int INVALID_PARAMETER = 1;
    static final int UNKNOWN_VENDOR = 40;
    static final int INVALID_SIGNATURE = 41;
    static final int UNKNOWN_DEVICE = 42;
    static final int TOKEN_EXPIRED = 43;
    static final int NOT_FOUND = 44;
    static final int UNKNOWN_API = 45;
    static final int VERSION_MISMATCH = 46;

    /**
     * The service types whose paths DeviceAuth hands out, by the names the SDK reads.
     */
    private static final String[] SERVICE_TYPES = {"Mobile", "TTS", "Analytics", "Cameras", "CompositeTiles",
            "DustMosi", "Fuel", "IncidentMosi", "Parking", "Settings", "TrafficState", "TravelData", "RoutingMosi"};

    /**
     * Answers one API call with the payload of its "result", or refuses it.
     */
    interface Handler {
        Object handle(Call call) throws Refusal;
    }

    /**
     * A refusal: a non-zero status and its text.
     */
    static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String text) {
            super(text);
            this.status = status;
        }
    }

    /**
     * One request: its API name, query parameters, body and, for token-bearing calls, the device.
     */
    static final class Call {
        final String api;
        final Map<String, String> params;
        final String body;
        String deviceId;

        Call(String api, Map<String, String> params, String body) {
            this.api = api;
            this.params = params;
            this.body = body;
        }

        String optional(String name) {
            return params.get(name);
        }

        String required(String name) throws Refusal {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new Refusal(INVALID_PARAMETER, "Missing parameter " + name);
            }
            return value;
        }

        double number(String name) throws Refusal {
            try {
                return Double.parseDouble(required(name));
            } catch (NumberFormatException e) {
                throw new Refusal(INVALID_PARAMETER, "Invalid number " + name);
            }
        }

        double number(String name, double fallback) throws Refusal {
            return params.containsKey(name) ? number(name) : fallback;
        }
    }

    private static final class Session {
        final String deviceId;
        final long expires;

        Session(String deviceId, long expires) {
            this.deviceId = deviceId;
            this.expires = expires;
        }
    }

    private final String vendorId;
    private final String vendorToken;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final Set<String> xmlApis = new HashSet<String>();
    private final Set<String> openApis = new HashSet<String>();
    private final Map<String, String> devicesByHardwareId = new ConcurrentHashMap<String, String>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private final AtomicInteger deviceCounter = new AtomicInteger();
    private final Gson gson = new Gson();
    private final Object sdkConfig;
    private volatile String lastRegion = "NA";
    private volatile long tokenLifetimeSeconds = 3600;
    private final Incidents incidents;
    private final Probe probe;
    private HttpServer server;

    public StandInGateway(String vendorId, String vendorToken) {
        this.vendorId = vendorId;
        this.vendorToken = vendorToken;
        this.sdkConfig = readJson("sdk-config.json");
        on("Mobile.BaseUrl.Get", false, true, this::baseUrls);
        on("Mobile.Device.Register", true, true, this::registerDevice);
        on("DeviceAuth", false, true, this::deviceAuth);
        on("GetSDKConfiguration", false, false, call -> sdkConfig);
        new SavedPlaces(this);
        new Accounts(this);
        incidents = new Incidents(this);
        probe = new Probe(this);
        new Places(this);
        new Imagery(this, incidents, new Routing(this, incidents));
    }

    /**
     * Adds an API: xml answers in XML, open ones need no token.
     */
    void on(String api, boolean xml, boolean open, Handler handler) {
        handlers.put(api, handler);
        if (xml) {
            xmlApis.add(api);
        }
        if (open) {
            openApis.add(api);
        }
    }

    /**
     * Listens on 127.0.0.1 on a free port.
     */
    public StandInGateway start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * @return The URL to configure as the SDK's base URL.
     */
    public String getBaseUrl() {
        return endpoint("gateway");
    }

    String endpoint(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    /**
     * Sets how long the tokens issued from now on stay valid (default one hour).
     */
    public void setTokenLifetimeSeconds(long seconds) {
        tokenLifetimeSeconds = seconds;
    }

    /**
     * Stores an incident as a data feed would (types: 1 construction, 2 event, 4 accident,
     * 6 police, 8 hazard; severity 0 to 4).
     *
     * @return The incident's id.
     */
    public long addIncident(int type, int severity, double latitude, double longitude, String description) {
        return incidents.add(type, severity, latitude, longitude, description).id;
    }

    /**
     * @return How many probe points SendPHS has accepted.
     */
    public int getProbePointCount() {
        return probe.phsPoints.get();
    }

    /**
     * @return How many probe points the wrong traffic colour report and its polling uploads have
     *         accepted.
     */
    public int getWrongTrafficPointCount() {
        return probe.wrongTrafficPoints.get();
    }

    /**
     * @return How many probe points rode on other requests (their "phsx" parameter).
     */
    public int getAttachedProbePointCount() {
        return probe.attachedPoints.get();
    }

    /**
     * @return How many SendPHS and SendPHSWrongTrafficColorMode uploads arrived.
     */
    public int[] getProbeUploadCounts() {
        return new int[] {probe.phsUploads.get(), probe.wrongTrafficUploads.get()};
    }

    /**
     * @return The timestamp of the last usage data record that ReportData accepted.
     */
    public String getLastReportTimestamp() {
        return probe.lastReportTimestamp;
    }

    /**
     * Sets the polling interval and length that wrong traffic colour reports are answered with
     * (default 15 s and 120 s).
     */
    public void setWrongTrafficPolling(int intervalSeconds, int lengthSeconds) {
        probe.pollingIntervalSeconds = intervalSeconds;
        probe.pollingLengthSeconds = lengthSeconds;
    }

    /**
     * Ends every token issued so far, as the gateway does when they time out on its side.
     */
    public void expireTokens() {
        sessions.clear();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String api = params.containsKey("action") ? params.get("action") : path.substring(path.lastIndexOf('/') + 1);
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        boolean xml = xmlApis.contains(api);
        Object payload = null;
        int status = OK;
        String text = "OK";
        try {
            Handler handler = handlers.get(api);
            if (handler == null) {
                throw new Refusal(UNKNOWN_API, "Unknown API " + api);
            }
            Call call = new Call(api, params, body);
            probe.countAttached(params.get("phsx"));
            if (!openApis.contains(api)) {
                String token = params.containsKey("authtoken") ? params.get("authtoken") : params.get("token");
                Session session = sessions.get(String.valueOf(token));
                if (session == null || session.expires < System.currentTimeMillis()) {
                    throw new Refusal(TOKEN_EXPIRED, "Token expired");
                }
                call.deviceId = session.deviceId;
            }
            payload = handler.handle(call);
        } catch (Refusal refusal) {
            status = refusal.status;
            text = refusal.getMessage();
        } catch (RuntimeException e) {
            status = INVALID_PARAMETER;
            text = String.valueOf(e);
        }

        byte[] response;
        String contentType;
        if (payload instanceof Image) {
            response = ((Image) payload).png;
            contentType = "image/png";
        } else if (xml) {
            response = ("<Result statusId=\"" + status + "\" statusText=\"" + escape(text) + "\">"
                    + (payload == null ? "" : payload) + "</Result>").getBytes(StandardCharsets.UTF_8);
            contentType = "text/xml; charset=utf-8";
        } else {
            Map<String, Object> document = new LinkedHashMap<String, Object>();
            document.put("StatusId", status);
            document.put("StatusText", text);
            if (payload != null) {
                document.put("Mobile.BaseUrl.Get".equals(api) ? "Result" : "result", payload);
            }
            response = gson.toJson(document).getBytes(StandardCharsets.UTF_8);
            contentType = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(200, response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response);
        }
    }

    /**
     * A PNG answer.
     */
    static final class Image {
        final byte[] png;

        Image(byte[] png) {
            this.png = png;
        }
    }

    //region Base URLs, devices and tokens

    private Object baseUrls(Call call) throws Refusal {
        checkVendor(call);
        String[] point = call.required("point").split("\\|");
        lastRegion = Double.parseDouble(point[1]) >= -30 ? "EU" : "NA";
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("Region", lastRegion);
        List<Object> endpoints = new ArrayList<Object>();
        endpoints.add(endpointEntry("Registration", endpoint("register"), null));
        endpoints.add(endpointEntry("Auth", endpoint("auth"), null));
        result.put("Endpoints", endpoints);
        return result;
    }

    private Object registerDevice(Call call) throws Refusal {
        checkVendor(call);
        String hardwareId = call.required("hardwareid");
        String expected = sha1(String.format("%s|%s|%s|%s|%s|%s", call.optional("vendorid"), hardwareId,
                call.optional("appversion"), call.optional("devicemodel"), call.optional("systemversion"), vendorToken));
        if (!expected.equals(call.optional("token"))) {
            throw new Refusal(INVALID_SIGNATURE, "Invalid token");
        }
        return "<DeviceId>" + deviceFor(hardwareId) + "</DeviceId>";
    }

    /**
     * The device registered for a hardware id, registered now if it is new.
     */
    String deviceFor(String hardwareId) {
        return devicesByHardwareId.computeIfAbsent(hardwareId, id -> "device-" + deviceCounter.incrementAndGet());
    }

    private Object deviceAuth(Call call) throws Refusal {
        checkVendor(call);
        String deviceId = call.required("consumerid");
        if (!deviceId.equals(devicesByHardwareId.get(call.required("hardwareid")))) {
            throw new Refusal(UNKNOWN_DEVICE, "Unknown device");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        long expires = System.currentTimeMillis() + tokenLifetimeSeconds * 1000;
        sessions.put(token, new Session(deviceId, expires));
        List<Object> paths = new ArrayList<Object>();
        for (String type : SERVICE_TYPES) {
            paths.add(endpointEntry(type, endpoint("svc/" + type), lastRegion));
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("Token", token);
        result.put("TokenExpireDtUtc", utc(expires));
        result.put("ServerPaths", paths);
        return result;
    }

    private static Map<String, Object> endpointEntry(String type, String href, String region) {
        Map<String, Object> entry = new LinkedHashMap<String, Object>();
        entry.put("type", type);
        entry.put("href", href);
        if (region != null) {
            entry.put("region", region);
        }
        return entry;
    }

    void checkVendor(Call call) throws Refusal {
        if (!vendorId.equals(call.optional("vendorid"))) {
            throw new Refusal(UNKNOWN_VENDOR, "Unknown vendor");
        }
    }

    String getVendorToken() {
        return vendorToken;
    }

    //endregion

    //region Helpers

    Object readJson(String name) {
        try (InputStream in = StandInGateway.class.getResourceAsStream(name)) {
            return gson.fromJson(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)), Object.class);
        } catch (IOException e) {
            throw new IllegalStateException("Can't read " + name, e);
        }
    }

    /**
     * Lowercase hex SHA-1 of the lowercased text, the gateway's signature.
     */
    static String sha1(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] digest = md.digest(text.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Formats a time the way the SDK parses it.
     */
    static String utc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * Parses a date parameter, sent in java.util.Date.toString() form.
     */
    static long parseDate(String text) throws Refusal {
        try {
            return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            throw new Refusal(INVALID_PARAMETER, "Invalid date " + text);
        }
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    //endregion
}
