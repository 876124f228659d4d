/*
 * Turns each SDK call into a configured request object that is ready to be queued. Every request
 * starts from newBuilder, which attaches the success and error listeners and the common appversion
 * and locale values, and then gets an API name, a ServerType and either call-specific parameters
 * or a raw payload before build() is called. The only shared state is the ConfigurationAdapter,
 * which is read again on each call, so the factory methods need no particular call order. The four
 * incident-report methods all delegate to one package-private helper. The registration, user
 * check, password reset and device register calls switch tokenRequired off and send a token
 * computed by AuthHelper. FindRoute is the only method that changes the Volley retry policy after
 * build.
 */
package com.jalteren.sdk.transport;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.jalteren.sdk.auth.AuthHelper;
import com.jalteren.sdk.model.BaseURL;
import com.jalteren.sdk.model.BoundingBox;
import com.jalteren.sdk.model.CompositeTileMetadataResponse;
import com.jalteren.sdk.model.DeviceAuth;
import com.jalteren.sdk.model.DeviceRegister;
import com.jalteren.sdk.model.GasStationCollection;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.IEntity;
import com.jalteren.sdk.model.IncidentCollection;
import com.jalteren.sdk.model.IncidentReportResult;
import com.jalteren.sdk.model.JSONEntityBase;
import com.jalteren.sdk.model.LastLocationsUpdate;
import com.jalteren.sdk.model.LocationsCollection;
import com.jalteren.sdk.model.ParkingLotCollection;
import com.jalteren.sdk.model.PhsDataResponse;
import com.jalteren.sdk.model.ReportDataResponse;
import com.jalteren.sdk.model.ReportWrongTrafficColorConfig;
import com.jalteren.sdk.model.RoutesCollection;
import com.jalteren.sdk.model.SDKConfigCollection;
import com.jalteren.sdk.model.SingleGasStationResult;
import com.jalteren.sdk.model.SingleLocationCollection;
import com.jalteren.sdk.model.TrafficQuality;
import com.jalteren.sdk.model.TravelTimeResponse;
import com.jalteren.sdk.model.UserCheckResult;
import com.jalteren.sdk.model.XMLEntityBase;
import com.jalteren.sdk.phs.Phs;
import com.jalteren.sdk.utils.ConfigurationAdapter;
import com.jalteren.sdk.utils.MathUtils;
import com.jalteren.sdk.utils.UserPreferences.UNIT;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Builds every SDK request. Each factory method picks an API name and a server type, and fills
 * parameters on an JalterenRequest.Builder obtained from newBuilder, so all requests share the same
 * common parameters.
 */
public class RequestFactory {

    /**
     * The constants from here down are the names passed to setApiName, so editing a string changes
     * the endpoint name a request carries. They are package-private, so other classes in this
     * package can refer to them as well.
     */
    static final String API_USER_REGISTER = "Mobile.User.Register";

    static final String API_USER_CHECK = "Mobile.User.Check";

    static final String API_USER_PASSWORD_CHANGE = "Mobile.User.ChangePassword";

    static final String API_USER_PASSWORD_RESET = "Mobile.User.ResetPassword";

    static final String API_DEVICE_AUTH = "DeviceAuth";

    static final String API_DEVICE_REGISTER = "Mobile.Device.Register";

    /**
     * Unlike the other names, this one is never passed to setApiName. createDeviceBaseUrlsRequest
     * sends it as the "action" parameter and leaves the API name empty.
     */
    static final String API_DEVICE_BASE_URL_GET = "Mobile.BaseUrl.Get";

    static final String API_GET_TRAFFIC_QUALITY = "GetTrafficQuality";

    /**
     * Composite tiles
     */
    static final String API_GET_COMPOSITE_IMAGE_DATA = "GetCompositeImageData";

    /**
     * Used only by createReportDataRequest, which sends it to the ANALYTICS server type with a
     * list payload instead of query parameters.
     */
    static final String API_REPORT_DATA = "ReportData";

    /**
     * Fuel
     */
    static final String API_GET_GAS_STATIONS_IN_BOX = "GetGasStationsInBox";
    /**
     * Box and radius lookups share the FUEL server type and the outputFields and productType keys.
     * They differ only in how the area is described.
     */
    static final String API_GET_GAS_STATIONS_IN_RADIUS = "GetGasStationsInRadius";
    static final String API_GET_SINGLE_GAS_STATION_INFORMATION = "GetGasStationInformation";

    /**
     * Incidents
     */
    static final String API_GET_INCIDENTS_IN_BOX = "GetIncidentsInBox";
    static final String API_GET_INCIDENTS_IN_RADIUS = "GetIncidentsInRadius";

    /**
     * None of the four report names is given to a builder directly. Each public report method
     * passes one of them as apiName to createIncidentReportRequest, so all four send the same
     * parameter set.
     */
    static final String API_INCIDENT_REPORT_ACCIDENT = "ReportAccidentIncident";
    static final String API_INCIDENT_REPORT_HAZARD = "ReportHazardIncident";
    static final String API_INCIDENT_REPORT_CONSTRUCTION = "ReportConstructionIncident";
    static final String API_INCIDENT_REPORT_POLICE = "ReportPoliceIncident";

    /**
     * createIncidentReviewRequest chooses between this name and API_INCIDENT_CONFIRM_CLEARED using
     * its confirmed flag. Cancel has a method of its own with the same parameters.
     */
    static final String API_INCIDENT_CONFIRM = "ConfirmIncident";
    static final String API_INCIDENT_CONFIRM_CLEARED = "ConfirmIncidentCleared";
    static final String API_INCIDENT_CANCEL = "CancelIncident";

    /**
     * Locations
     */
    static final String API_GET_LOCATIONS = "GetLocations";
    static final String API_LOCATIONS_REORDER = "ReorderLocations";
    static final String API_LOCATION_SAVE = "CreateLocation";
    static final String API_LOCATION_UPDATE = "UpdateLocation";
    static final String API_LOCATION_DELETE = "DeleteLocation";
    /**
     * Used by createLocationLastUpdateTimeRequest, which always sends a fixed outputfields list
     * with it.
     */
    static final String API_GET_LOCATION_LAST_UPDATE_TIME = "GetUpdatedTimeInfoForConsumer";

    /**
     * Parking
     */
    static final String API_GET_PARKING_LOTS_IN_BOX = "GetParkingLotsInBox";
    static final String API_GET_PARKING_LOTS_IN_RADIUS = "GetParkingLotsInRadius";
    static final String API_GET_PARKING_LOTS_INFORMATION = "GetParkingLotInformation";

    /**
     * PHS
     */
    static final String API_PHS_SEND = "SendPHS";
    /**
     * All three PHS names go to the DUST server type, and each posts phsData as a text/plain body.
     */
    static final String API_PHS_SEND_WRONG_TRAFFIC_COLOR = "SendPHSWrongTrafficColorMode";
    static final String API_PHS_REPORT_WRONG_TRAFFIC_COLOR = "ReportWrongTrafficColor";

    /**
     * Routing
     */
    static final String API_FIND_ROUTE = "FindRoute";
    /**
     * Although it sits in the routing group, this name is sent to ServerType.AUTHENTICATE by
     * createGetSdkConfigurationRequest.
     */
    static final String API_GET_SDK_CONFIGURATION = "GetSDKConfiguration";
    static final String API_GET_TRAVEL_TIMES = "GetRouteTravelTimes";

    /**
     * Supplies the app version, locale, vendor id, device model, hardware id and similar values.
     * It is queried inside each factory call, so a request carries the values the adapter returns
     * when that request is created.
     */
    private final ConfigurationAdapter configAdapter;

    /**
     * Uses a default ConfigurationAdapter, so callers outside the package need no adapter of their
     * own.
     */
    public RequestFactory() {
        this(new ConfigurationAdapter());
    }

    /**
     * Package-private, so code in this package can pass in its own adapter, for example one that
     * returns fixed values.
     */
    RequestFactory(ConfigurationAdapter configAdapter) {
        this.configAdapter = configAdapter;
    }

    /**
     * The listeners are set first, and then appversion and locale are taken from the adapter.
     * Because these common keys are already on the builder, a later setParameter with the same key
     * reaches the builder after the common value. Examples are the locale argument in
     * createCompositeTileMetadataRequest and the adapter locale in createUserRegisterRequest. How
     * the builder treats a repeated key decides which value is sent.
     */
    private <T extends IEntity> JalterenRequest.Builder<T> newBuilder(Class<T> resultClass, Listener<T> successListener,
                                                                   ErrorListener errorListener) {

        return new JalterenRequest.Builder<T>(resultClass).setErrorListener(errorListener)
                .setSuccessListener(successListener).setParameter("appversion", configAdapter.getAppVersion())
                .setParameter("locale", configAdapter.getCurrentLocale());
    }

    /**
     * location must be non-null, because its latitude and longitude are read into two separate
     * keys for the TRAFFIC_STATE server.
     */
    public IJalterenRequest createTrafficQualityRequest(GeoPoint location, Listener<TrafficQuality> successListener,
                                                     ErrorListener errorListener) {

        return newBuilder(TrafficQuality.class, successListener, errorListener).setApiName(API_GET_TRAFFIC_QUALITY)
                .setServerType(ServerType.TRAFFIC_STATE).setParameter("latitude", location.getLatitude())
                .setParameter("longitude", location.getLongitude()).build();
    }

    /**
     * Unlike most methods here, this one passes whole GeoPoint and BoundingBox objects as
     * parameter values and leaves their encoding to the builder. Its locale argument sets the
     * "locale" key that newBuilder already filled from the adapter. All the numeric arguments are
     * boxed Integers and are passed on as given.
     */
    public IJalterenRequest createCompositeTileMetadataRequest(GeoPoint location, GeoPoint destination,
                                                            BoundingBox boundingBox, Integer width, Integer height, Integer imageQuality, String mapStyleId,
                                                            String locale, Integer maxAlternates, Listener<CompositeTileMetadataResponse> successListener,
                                                            ErrorListener errorListener) {

        return newBuilder(CompositeTileMetadataResponse.class, successListener, errorListener)
                .setApiName(API_GET_COMPOSITE_IMAGE_DATA).setServerType(ServerType.COMPOSITE_TILES)
                .setParameter("location", location).setParameter("destination", destination)
                .setParameter("viewport", boundingBox).setParameter("width", width).setParameter("height", height)
                .setParameter("imagequality", imageQuality).setParameter("mapstyleid", mapStyleId)
                .setParameter("locale", locale).setParameter("maxalternates", maxAlternates).build();
    }

    /**
     * The list of string maps goes into setPayload instead of the query parameters. No fields are
     * added to its entries here, so each map is sent as the caller built it.
     */
    public IJalterenRequest createReportDataRequest(List<HashMap<String, String>> data,
                                                 Listener<ReportDataResponse> successListener, ErrorListener errorListener) {

        return newBuilder(ReportDataResponse.class, successListener, errorListener).setApiName(API_REPORT_DATA)
                .setServerType(ServerType.ANALYTICS).setPayload(data).build();
    }

    /**
     * The box is given by two corners, and each corner is split into latitude and longitude keys.
     * For example, a start of (52.1, 4.3) and an end of (52.4, 4.9) give startlatitude 52.1,
     * startlongitude 4.3, endlatitude 52.4 and endlongitude 4.9. Both GeoPoints must be non-null,
     * or the getter calls throw NullPointerException.
     */
    public IJalterenRequest createGasStationsInBoxRequest(GeoPoint startCoordinates, GeoPoint endCoordinates,
                                                       String outputFields, String productType, Listener<GasStationCollection> successListener,
                                                       ErrorListener errorListener) {
        return newBuilder(GasStationCollection.class, successListener, errorListener)
                .setApiName(API_GET_GAS_STATIONS_IN_BOX).setServerType(ServerType.FUEL)
                .setParameter("outputFields", outputFields).setParameter("productType", productType)
                .setParameter("startlatitude", startCoordinates.getLatitude())
                .setParameter("startlongitude", startCoordinates.getLongitude())
                .setParameter("endlatitude", endCoordinates.getLatitude())
                .setParameter("endlongitude", endCoordinates.getLongitude()).build();
    }

    /**
     * units is sent as its ordinal, which is the position of the constant in UserPreferences.UNIT.
     * Reordering that enum, or inserting a constant into it, therefore changes the number the
     * server receives. A null units throws NullPointerException. The radius is a Double here,
     * while the parking lookup takes an Integer.
     */
    public IJalterenRequest createGasStationsInRadiusRequest(GeoPoint center, Double radius, UNIT units,
                                                          String outputFields, String productType, Listener<GasStationCollection> successListener,
                                                          ErrorListener errorListener) {
        return newBuilder(GasStationCollection.class, successListener, errorListener)
                .setApiName(API_GET_GAS_STATIONS_IN_RADIUS).setServerType(ServerType.FUEL)
                .setParameter("outputFields", outputFields).setParameter("productType", productType)
                .setParameter("latitude", center.getLatitude()).setParameter("longitude", center.getLongitude())
                .setParameter("radius", radius).setParameter("units", units.ordinal()).build();
    }

    /**
     * A lookup by id only, with no coordinates. The same outputFields and productType keys as the
     * area queries are reused.
     */
    public IJalterenRequest createSingleGasStationInformationRequest(String gasStationId, String outputFields,
                                                                  String productType, Listener<SingleGasStationResult> successListener, ErrorListener errorListener) {
        return newBuilder(SingleGasStationResult.class, successListener, errorListener)
                .setApiName(API_GET_SINGLE_GAS_STATION_INFORMATION).setServerType(ServerType.FUEL)
                .setParameter("gasStationId", gasStationId).setParameter("outputFields", outputFields)
                .setParameter("productType", productType).build();
    }

    /**
     * Unlike the gas and parking box queries, the corners are passed as GeoPoint objects under
     * corner1 and corner2 instead of as split coordinates. The three filter strings are passed
     * through unchanged.
     */
    public IJalterenRequest createIncidentsInBoxRequest(GeoPoint startPosition, GeoPoint endPosition,
                                                     String incidentsType, String incidentSource, String severity,
                                                     Listener<IncidentCollection> successListener, ErrorListener errorListener) {
        return newBuilder(IncidentCollection.class, successListener, errorListener)
                .setApiName(API_GET_INCIDENTS_IN_BOX).setServerType(ServerType.INCIDENTS)
                .setParameter("corner1", startPosition).setParameter("corner2", endPosition)
                .setParameter("incidenttype", incidentsType).setParameter("incidentsource", incidentSource)
                .setParameter("severity", severity).build();
    }

    /**
     * The center also goes in as a whole GeoPoint, while units is reduced to its UNIT ordinal, as
     * in the gas radius query.
     */
    public IJalterenRequest createIncidentsInRadiusRequest(GeoPoint center, Double radius, UNIT units,
                                                        String incidentsType, String incidentSource, String severity,
                                                        Listener<IncidentCollection> successListener, ErrorListener errorListener) {
        return newBuilder(IncidentCollection.class, successListener, errorListener)
                .setApiName(API_GET_INCIDENTS_IN_RADIUS).setServerType(ServerType.INCIDENTS)
                .setParameter("center", center).setParameter("radius", radius).setParameter("incidenttype", incidentsType)
                .setParameter("incidentsource", incidentSource).setParameter("units", units.ordinal())
                .setParameter("severity", severity).build();
    }

    /**
     * Shared body of the four report methods. PHS data is not attached, but PHS breadcrumbs are.
     * incidentversion is replaced by null whenever incidentId is null, so a version given without
     * an id goes no further. With incidentId 42 and version 3, both values are set. The location
     * is a Phs that toQueryStringAsGeoPointSubstitute turns into the location value, so a null
     * location throws NullPointerException.
     */
    IJalterenRequest createIncidentReportRequest(String apiName, Long incidentId, Integer incidentVersion, Phs location,
                                              String description, Integer sideOfRoad, Listener<IncidentReportResult> successListener,
                                              ErrorListener errorListener) {

        return newBuilder(IncidentReportResult.class, successListener, errorListener).setApiName(apiName)
                .setServerType(ServerType.INCIDENTS).attachPhs(false).attachPhsBreadcrumbs(true)
                .setParameter("incidentid", incidentId)
                .setParameter("incidentversion", (incidentId == null) ? null : incidentVersion)
                .setParameter("location", location.toQueryStringAsGeoPointSubstitute())
                .setParameter("description", description).setParameter("sideofroad", sideOfRoad).build();
    }

    /**
     * Fixes the API name to the accident report. The hazard, construction and police wrappers
     * below differ only in the name they pass.
     */
    public IJalterenRequest createIncidentReportAccidentRequest(Long incidentId, Integer incidentVersion, Phs location,
                                                             String description, Integer sideOfRoad, Listener<IncidentReportResult> successListener,
                                                             ErrorListener errorListener) {
        return createIncidentReportRequest(API_INCIDENT_REPORT_ACCIDENT, incidentId, incidentVersion, location,
                description, sideOfRoad, successListener, errorListener);
    }

    public IJalterenRequest createIncidentReportHazardRequest(Long incidentId, Integer incidentVersion, Phs location,
                                                           String description, Integer sideOfRoad, Listener<IncidentReportResult> successListener,
                                                           ErrorListener errorListener) {

        return createIncidentReportRequest(API_INCIDENT_REPORT_HAZARD, incidentId, incidentVersion, location,
                description, sideOfRoad, successListener, errorListener);
    }

    public IJalterenRequest createIncidentReportConstructionRequest(Long incidentId, Integer incidentVersion, Phs location,
                                                                 String description, Integer sideOfRoad, Listener<IncidentReportResult> successListener,
                                                                 ErrorListener errorListener) {

        return createIncidentReportRequest(API_INCIDENT_REPORT_CONSTRUCTION, incidentId, incidentVersion, location,
                description, sideOfRoad, successListener, errorListener);
    }

    public IJalterenRequest createIncidentReportPoliceRequest(Long incidentId, Integer incidentVersion, Phs location,
                                                           String description, Integer sideOfRoad, Listener<IncidentReportResult> successListener,
                                                           ErrorListener errorListener) {

        return createIncidentReportRequest(API_INCIDENT_REPORT_POLICE, incidentId, incidentVersion, location,
                description, sideOfRoad, successListener, errorListener);
    }

    public IJalterenRequest createIncidentReviewRequest(Long incidentId, Integer incidentVersion, Boolean confirmed,
                                                     Listener<JSONEntityBase> successListener, ErrorListener errorListener) {

        // confirmed is a Boolean that is unboxed here, so a null value throws
        // NullPointerException. true selects ConfirmIncident and false selects
        // ConfirmIncidentCleared.
        String apiName = confirmed ? API_INCIDENT_CONFIRM : API_INCIDENT_CONFIRM_CLEARED;

        // Unlike the report helper, this sends incidentversion as given even when incidentId is
        // null. It uses the same breadcrumb-only PHS flags.
        return newBuilder(JSONEntityBase.class, successListener, errorListener).setApiName(apiName)
                .setServerType(ServerType.INCIDENTS).attachPhs(false).attachPhsBreadcrumbs(true)
                .setParameter("incidentid", incidentId).setParameter("incidentversion", incidentVersion).build();
    }

    public IJalterenRequest createIncidentCancelRequest(Long incidentId, Integer incidentVersion,
                                                     Listener<JSONEntityBase> successListener, ErrorListener errorListener) {

        // Same flags and keys as the review request. Only the fixed API name differs.
        return newBuilder(JSONEntityBase.class, successListener, errorListener).setApiName(API_INCIDENT_CANCEL)
                .setServerType(ServerType.INCIDENTS).attachPhs(false).attachPhsBreadcrumbs(true)
                .setParameter("incidentid", incidentId).setParameter("incidentversion", incidentVersion).build();
    }

    public IJalterenRequest createGetLocationsRequest(Listener<LocationsCollection> successListener,
                                                   ErrorListener errorListener) {

        // Carries nothing beyond the common appversion and locale, so the server alone decides
        // which locations are returned.
        return newBuilder(LocationsCollection.class, successListener, errorListener).setApiName(API_GET_LOCATIONS)
                .setServerType(ServerType.TRAVEL_DATA).build();
    }

    /**
     * position is split into latitude and longitude, so it must be non-null. name, address,
     * customData and locationType are sent as given.
     */
    public IJalterenRequest createLocationCreateRequest(String name, GeoPoint position, String address, String customData,
                                                     Integer locationType, Listener<SingleLocationCollection> successListener, ErrorListener errorListener) {

        return newBuilder(SingleLocationCollection.class, successListener, errorListener)
                .setApiName(API_LOCATION_SAVE).setServerType(ServerType.TRAVEL_DATA).setParameter("name", name)
                .setParameter("latitude", position.getLatitude()).setParameter("longitude", position.getLongitude())
                .setParameter("address", address).setParameter("customdata", customData)
                .setParameter("locationtype", locationType).build();
    }

    /**
     * Deletion names only the location id. The result is still parsed as a
     * SingleLocationCollection.
     */
    public IJalterenRequest createLocationDeleteRequest(Long locationId,
                                                     Listener<SingleLocationCollection> successListener, ErrorListener errorListener) {

        return newBuilder(SingleLocationCollection.class, successListener, errorListener).setApiName(API_LOCATION_DELETE)
                .setServerType(ServerType.TRAVEL_DATA).setParameter("locationid", locationId).build();
    }

    /**
     * Carries no coordinates or location type, only the id, name, address and custom data, so an
     * update built here cannot change a location's position.
     */
    public IJalterenRequest createLocationUpdateRequest(Long locationId, String name, String address, String customData,
                                                     Listener<SingleLocationCollection> successListener, ErrorListener errorListener) {

        return newBuilder(SingleLocationCollection.class, successListener, errorListener)
                .setApiName(API_LOCATION_UPDATE).setServerType(ServerType.TRAVEL_DATA)
                .setParameter("locationid", locationId).setParameter("name", name).setParameter("address", address)
                .setParameter("customdata", customData).build();
    }

    public IJalterenRequest createLocationLastUpdateTimeRequest(Listener<LastLocationsUpdate> successListener,
                                                             ErrorListener errorListener) {
        // The outputfields list is fixed to three comma-separated names and cannot be changed by
        // the caller.
        return newBuilder(LastLocationsUpdate.class, successListener, errorListener)
                .setApiName(API_GET_LOCATION_LAST_UPDATE_TIME).setServerType(ServerType.TRAVEL_DATA)
                .setParameter("outputfields", "customroute,departurealert,location").build();
    }

    /**
     * The ids are joined with commas in list order. For example, [7, 3, 12] becomes "7,3,12", so
     * the order of the list is the order sent to the server.
     */
    public IJalterenRequest createLocationUpdateOrderRequest(List<Long> locationIdsOrder,
                                                          Listener<JSONEntityBase> successListener, ErrorListener errorListener) {

        return newBuilder(JSONEntityBase.class, successListener, errorListener)
                .setApiName(API_LOCATIONS_REORDER).setServerType(ServerType.TRAVEL_DATA)
                .setParameter("order", TextUtils.join(",", locationIdsOrder)).build();
    }

    /**
     * The box corners are split into four coordinate keys, as in the fuel box query. arrivalTime
     * is passed as a Date object and left to the builder to encode. units is sent as its ordinal.
     */
    public IJalterenRequest createGetParkingLotsInBoxRequest(GeoPoint startLocation, GeoPoint endLocation,
                                                          Date arrivalTime, UNIT units, String outputFields, String sort,
                                                          Listener<ParkingLotCollection> successListener, ErrorListener errorListener) {

        return newBuilder(ParkingLotCollection.class, successListener, errorListener)
                .setApiName(API_GET_PARKING_LOTS_IN_BOX).setServerType(ServerType.PARKING)
                .setParameter("startlatitude", startLocation.getLatitude())
                .setParameter("startlongitude", startLocation.getLongitude())
                .setParameter("endlatitude", endLocation.getLatitude())
                .setParameter("endlongitude", endLocation.getLongitude()).setParameter("arrivaltime", arrivalTime)
                .setParameter("units", units.ordinal()).setParameter("outputfields", outputFields)
                .setParameter("sort", sort).build();
    }

    /**
     * Here the radius is an Integer, while the fuel and incident radius queries take a Double. The
     * other keys match the box query.
     */
    public IJalterenRequest createGetParkingLotsInRadiusRequest(GeoPoint location, Integer radius, Date arrivalTime,
                                                             UNIT units, String outputFields, String sort, Listener<ParkingLotCollection> successListener,
                                                             ErrorListener errorListener) {

        return newBuilder(ParkingLotCollection.class, successListener, errorListener)
                .setApiName(API_GET_PARKING_LOTS_IN_RADIUS).setServerType(ServerType.PARKING)
                .setParameter("latitude", location.getLatitude()).setParameter("longitude", location.getLongitude())
                .setParameter("radius", radius).setParameter("arrivaltime", arrivalTime)
                .setParameter("units", units.ordinal()).setParameter("outputfields", outputFields)
                .setParameter("sort", sort).build();
    }

    /**
     * The lot ids are joined with commas in list order, so [10, 20] is sent as "10,20". The
     * remaining keys match the other parking queries.
     */
    public IJalterenRequest createGetParkingLotsInformationRequest(List<Integer> parkingLotIds, Date arrivalTime,
                                                                UNIT units, String outputFields, String sort, Listener<ParkingLotCollection> successListener,
                                                                ErrorListener errorListener) {

        return newBuilder(ParkingLotCollection.class, successListener, errorListener)
                .setApiName(API_GET_PARKING_LOTS_INFORMATION).setServerType(ServerType.PARKING)
                .setParameter("parkinglotids", TextUtils.join(",", parkingLotIds))
                .setParameter("arrivaltime", arrivalTime).setParameter("units", units.ordinal())
                .setParameter("outputfields", outputFields).setParameter("sort", sort).build();
    }

    /**
     * Builds in several steps instead of one chain, because the waypoints need trimming and
     * joining and the built request gets its own retry policy. Keys such as RouteType, Criteria,
     * Start and Destination keep the mixed casing written here, alongside lowercase keys.
     */
    public IJalterenRequest createFindRouteRequest(GeoPoint start, GeoPoint destination, UNIT units,
                                                List<GeoPoint> waypoints, Integer geometryTolerance, Integer wpHeading, Integer maxAlternates,
                                                String outputFields, boolean useTraffic, Integer RouteType, boolean CollapseManeuver, String criteria,
                                                boolean getSpeedBuckets, Listener<RoutesCollection> successListener, ErrorListener errorListener) {

        // useTraffic and CollapseManeuver are passed as boolean values. includeSpeedBuckets below
        // is first turned into a string with String.valueOf.
        JalterenRequest.Builder<RoutesCollection> builder = newBuilder(RoutesCollection.class, successListener,
                errorListener).setApiName(API_FIND_ROUTE).setServerType(ServerType.ROUTING)
                .setParameter("routeoutputfields", outputFields).setParameter("geometrytolerance", geometryTolerance)
                .setParameter("wp_heading", wpHeading).setParameter("usetraffic", useTraffic)
                .setParameter("RouteType", RouteType).setParameter("CollapseManeuvers", CollapseManeuver)
                .setParameter("Criteria", criteria).setParameter("units", units.ordinal());

        // Waypoints

        if (waypoints != null && waypoints.size() > 8) {
            // At most eight waypoints are kept. With ten, indices 0 to 7 remain and the last two
            // are dropped. subList returns a view backed by the caller's list, not a copy.
            waypoints = waypoints.subList(0, 8);
        }

        // start.toString() supplies the point text, so start must be non-null, and GeoPoint's
        // toString output is what the Start key receives.
        builder.setParameter("Start", start.toString());

        // The cap is applied before nulls are skipped, so eight entries that include nulls yield
        // fewer than eight points. A list holding only nulls still sets "waypoints" to an empty
        // string, while a null or empty list sets no waypoints key at all.
        if (waypoints != null && waypoints.size() > 0) {
            StringBuilder sb = new StringBuilder();
            int count = waypoints.size();

            for (int i = 0; i < count; i++) {
                GeoPoint p = waypoints.get(i);
                if (p != null) {
                    // The separator goes before each point but the first written, so skipped
                    // nulls leave no stray comma.
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(p.toString());
                }
            }

            builder.setParameter("waypoints", sb.toString());
        }

        // Like start, destination is written through toString and must be non-null.
        builder.setParameter("Destination", destination.toString());

        // maxAlternates is passed through MathUtils.clamp with the bounds 0 and 2, and the result
        // is sent as a string.
        builder.setParameter("maxalternates", String.valueOf(MathUtils.clamp(maxAlternates, 0, 2)));

        // Sent as the string "true" or "false".
        builder.setParameter("includeSpeedBuckets", String.valueOf(getSpeedBuckets));

        // The cast requires build() to return a Volley Request, otherwise it throws
        // ClassCastException. DefaultRetryPolicy(30000, 0, 2.0f) sets a 30 second timeout with
        // zero retries, so the backoff multiplier never takes effect and a route request is
        // attempted once.
        IJalterenRequest request = builder.build();
        ((Request<?>) request).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2.0f));

        return request;
    }

    /**
     * The departure and arrival times are passed as Date objects, and routeid refers to a route
     * returned earlier.
     */
    public IJalterenRequest createGetTravelTimesRequest(Long routeId, Integer travelTimeCount, Integer travelTimeInterval,
                                                     Date departureTime, Date arrivalTime, Listener<TravelTimeResponse> successListener,
                                                     ErrorListener errorListener) {

        return newBuilder(TravelTimeResponse.class, successListener, errorListener)
                .setApiName(API_GET_TRAVEL_TIMES).setServerType(ServerType.ROUTING)
                .setParameter("routeid", routeId).setParameter("traveltimecount", travelTimeCount)
                .setParameter("traveltimeinterval", travelTimeInterval).setParameter("departuretime", departureTime)
                .setParameter("arrivaltime", arrivalTime).build();
    }

    /**
     * Goes to the AUTHENTICATE server. The "platform" key carries the device model, and osversion
     * carries the system version.
     */
    public IJalterenRequest createGetSdkConfigurationRequest(Listener<SDKConfigCollection> successListener,
                                                          ErrorListener errorListener) {

        return newBuilder(SDKConfigCollection.class, successListener, errorListener)
                .setApiName(API_GET_SDK_CONFIGURATION).setServerType(ServerType.AUTHENTICATE)
                .setParameter("vendorid", configAdapter.getVendorId()).setParameter("platform", configAdapter.getDeviceModel())
                .setParameter("sdkversion", configAdapter.getSdkVersion())
                .setParameter("osversion", configAdapter.getSystemVersion()).build();
    }

    /**
     * The token is computed from the hardware id, locale, email and password, and the same values
     * are also sent as separate keys. tokenRequired is turned off, and locale is set again from
     * the adapter, the same value newBuilder already set.
     */
    public IJalterenRequest createUserRegisterRequest(String email, String password,
                                                   Listener<DeviceRegister> successListener, ErrorListener errorListener) {
        String token = AuthHelper.getTokenForDeviceRegisterEmail(configAdapter.getHardwareId(),
                configAdapter.getCurrentLocale(), email, password);

        return newBuilder(DeviceRegister.class, successListener, errorListener)
                .setApiName(API_USER_REGISTER).setServerType(ServerType.REGISTER).tokenRequired(false)
                .setParameter("email", email).setParameter("password", password)
                .setParameter("locale", configAdapter.getCurrentLocale())
                .setParameter("hardwareid", configAdapter.getHardwareId())
                .setParameter("vendorid", configAdapter.getVendorId())
                .setParameter("devicemodel", configAdapter.getDeviceModel())
                .setParameter("devicename", configAdapter.getDeviceName())
                .setParameter("systemversion", configAdapter.getSystemVersion()).setParameter("token", token)
                .build();
    }

    /**
     * Uses AuthHelper.getTokenForResetPassword, the same token function as the reset request,
     * computed from the email alone. Only email, vendorid and the token are added.
     */
    public IJalterenRequest createUserCheckRequest(String email, Listener<UserCheckResult> successListener,
                                                ErrorListener errorListener) {
        return newBuilder(UserCheckResult.class, successListener, errorListener).setApiName(API_USER_CHECK)
                .setServerType(ServerType.REGISTER).tokenRequired(false).setParameter("email", email)
                .setParameter("vendorid", configAdapter.getVendorId())
                .setParameter("token", AuthHelper.getTokenForResetPassword(email)).build();
    }

    /**
     * Unlike the other REGISTER calls, this one leaves tokenRequired at the builder's default and
     * computes no token of its own. The new password goes under "password" and the old one under
     * "oldpassword".
     */
    public IJalterenRequest createUserChangePasswordRequest(String oldPassword, String newPassword,
                                                         Listener<XMLEntityBase> successListener, ErrorListener errorListener) {
        return newBuilder(XMLEntityBase.class, successListener, errorListener).setApiName(API_USER_PASSWORD_CHANGE)
                .setServerType(ServerType.REGISTER).setParameter("password", newPassword)
                .setParameter("oldpassword", oldPassword).build();
    }

    /**
     * Identical in keys and token to the user check request. Only the API name and the
     * XMLEntityBase result type differ.
     */
    public IJalterenRequest createUserResetPasswordRequest(String email, Listener<XMLEntityBase> successListener,
                                                        ErrorListener errorListener) {
        return newBuilder(XMLEntityBase.class, successListener, errorListener).setApiName(API_USER_PASSWORD_RESET)
                .setServerType(ServerType.REGISTER).tokenRequired(false).setParameter("email", email)
                .setParameter("vendorid", configAdapter.getVendorId())
                .setParameter("token", AuthHelper.getTokenForResetPassword(email)).build();
    }

    /**
     * Sends only the hardware, vendor and consumer ids plus the common appversion and locale.
     * consumerid is taken from getDeviceId. tokenRequired, PHS attachment and response compression
     * are all switched off.
     */
    public IJalterenRequest createDeviceAuthRequest(Listener<DeviceAuth> successListener, ErrorListener errorListener) {
        return newBuilder(DeviceAuth.class, successListener, errorListener).setApiName(API_DEVICE_AUTH)
                .setServerType(ServerType.AUTHENTICATE).tokenRequired(false).attachPhs(false).setCompressResponse(false)
                .setParameter("hardwareid", configAdapter.getHardwareId())
                .setParameter("vendorid", configAdapter.getVendorId()).setParameter("consumerid", configAdapter.getDeviceId())
                .build();
    }

    /**
     * The token is computed from six adapter values. The vendor token feeds only the token and is
     * not sent as a key, and the app version reaches the request only through newBuilder's
     * appversion key.
     */
    public IJalterenRequest createDeviceRegisterRequest(Listener<DeviceRegister> successListener,
                                                     ErrorListener errorListener) {
        String token = AuthHelper.getTokenForDeviceRegister(configAdapter.getHardwareId(),
                configAdapter.getAppVersion(), configAdapter.getVendorId(), configAdapter.getDeviceModel(),
                configAdapter.getSystemVersion(), configAdapter.getVendorToken());

        return newBuilder(DeviceRegister.class, successListener, errorListener)
                .setApiName(API_DEVICE_REGISTER).setServerType(ServerType.REGISTER).tokenRequired(false)
                .setCompressResponse(false).setParameter("systemversion", configAdapter.getSystemVersion())
                .setParameter("devicemodel", configAdapter.getDeviceModel())
                .setParameter("hardwareid", configAdapter.getHardwareId())
                .setParameter("vendorid", configAdapter.getVendorId()).setParameter("token", token).build();
    }

    /**
     * The API name is empty, and the endpoint is chosen by the "action" key, which holds
     * API_DEVICE_BASE_URL_GET. baseUrlRequired, tokenRequired, PHS attachment and compression are
     * all off. The location is encoded with toQueryParam, and json format is requested.
     */
    public IJalterenRequest createDeviceBaseUrlsRequest(GeoPoint location, Listener<BaseURL> successListener,
                                                     ErrorListener errorListener) {
        return newBuilder(BaseURL.class, successListener, errorListener).setApiName("").setServerType(ServerType.BASE_URL)
                .setCompressResponse(false).tokenRequired(false).attachPhs(false).baseUrlRequired(false)
                .setParameter("action", API_DEVICE_BASE_URL_GET).setParameter("vendorid", configAdapter.getVendorId())
                .setParameter("format", "json").setParameter("point", location.toQueryParam())
                .setParameter("sdkversion", configAdapter.getSdkVersion()).build();
    }

    /**
     * phsData is encoded as UTF-8 bytes and sent as a POST body with content type text/plain. A
     * null phsData throws NullPointerException. Automatic PHS attachment is switched off for this
     * request.
     */
    public IJalterenRequest createPhsSendRequest(String phsData, Listener<PhsDataResponse> successListener,
                                              ErrorListener errorListener) {

        return newBuilder(PhsDataResponse.class, successListener, errorListener).setApiName(API_PHS_SEND)
                .setServerType(ServerType.DUST).attachPhs(false)
                .setPayload(Request.Method.POST, "text/plain", phsData.getBytes(Charset.forName("utf-8")))
                .build();
    }

    /**
     * Same UTF-8 text/plain POST body as createPhsSendRequest, with vehicleId and userReportId
     * added as parameters.
     */
    public IJalterenRequest createPhsSendWrongTrafficColorModeRequest(String vehicleId, String userReportId,
                                                                   String phsData, Listener<PhsDataResponse> successListener, ErrorListener errorListener) {

        return newBuilder(PhsDataResponse.class, successListener, errorListener)
                .setApiName(API_PHS_SEND_WRONG_TRAFFIC_COLOR).setServerType(ServerType.DUST).attachPhs(false)
                .setPayload(Request.Method.POST, "text/plain", phsData.getBytes(Charset.forName("utf-8")))
                .setParameter("vehicleId", vehicleId).setParameter("userReportId", userReportId).build();
    }

    /**
     * Posts the same kind of payload, while the location is split into latitude and longitude keys
     * next to vehicleId. The response is parsed as ReportWrongTrafficColorConfig.
     */
    public IJalterenRequest createPhsReportWrongTrafficColorRequest(String vehicleId, GeoPoint location, String phsData,
                                                                 Listener<ReportWrongTrafficColorConfig> successListener, ErrorListener errorListener) {

        return newBuilder(ReportWrongTrafficColorConfig.class, successListener, errorListener)
                .setApiName(API_PHS_REPORT_WRONG_TRAFFIC_COLOR).setServerType(ServerType.DUST).attachPhs(false)
                .setPayload(Request.Method.POST, "text/plain", phsData.getBytes(Charset.forName("utf-8")))
                .setParameter("latitude", location.getLatitude()).setParameter("longitude", location.getLongitude())
                .setParameter("vehicleId", vehicleId).build();
    }
}
