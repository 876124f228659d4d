/*
 * Collects the string names used for request parameters as constants in one interface, plus three
 * nested interfaces that list allowed values for incident output fields, incident result types and
 * incident sources. Interface fields are implicitly public, static and final, so constants
 * declared with those modifiers behave the same as constants declared without them. Several
 * constants share one string value, so code that compares only values cannot tell them apart.
 */
package com.jalteren.sdk.transport;

/**
 * Helper class with all possible request parameter names
 */
public interface RequestParams {
	/**
	 * This value starts with a capital letter, unlike most below. Every constant keeps the exact
	 * case of its string, so changing the case changes the parameter name itself.
	 */
	String CRITERIA = "Criteria";
	String AUTHTOKEN = "authtoken";
	String LOCATION_ID = "locationid";
	String LOCATION_TYPE = "locationtype";
	String IMAGE_KEY = "imagekey";
	String DEVICE_ID = "deviceid";
	/**
	 * OUTPUT_FIELDS and GAS_STATIONS_OUTPUT_FIELDS differ only in case, "outputfields" against
	 * "outputFields", so equals treats them as different strings.
	 */
	String OUTPUT_FIELDS = "outputfields";
	String CUSTOM_DATA = "customdata";
	String LOCALE = "locale";
	String CONCUMER_ID = "consumerid";
	String VENDOR_ID = "vendorid";
	String SDK_VERSION = "sdkversion";
	String SYSTEM_VERSION = "systemversion";
	String OS_VERSION = "osversion";
	String DEVICE_MODEL = "devicemodel";
	String APP_VERSION = "appversion";
	String PLATFORM = "platform";
	String HARDWARE_ID = "hardwareid";
	String DEVICE_NAME = "devicename";
	
	String FORMAT = "format";	
	String LATITUDE = "latitude"; 
	String LONGITUDE = "longitude";
	
    /**
     * Names of incident output fields. SEVERITY and EVENT_CODE here hold the same strings as the
     * top-level constants of those names; the nested ones are reached through the interface name.
     */
    public interface IncidentOutputFieldName {
    	String ALL = "all";
    	String TYPE = "type";
    	String EVENT_CODE = "eventcode";
    	String RDS = "rds";
    	String DELAY_IMPACT = "delayimpact";
    	String START_TIME = "starttime";
    	String END_TIME = "endtime";
    	String SEVERITY = "severity";
    	String IMPACTING = "impacting";
    	String AREA = "area";
    	String LAT_LONG = "latlong";
    	String ID = "id";
    	String VERSION = "version";
    }  
    
    public interface IncidentResultTypeName {
    	String ALL = "all";
    	String CONGESTION = "congestion";
    	String CONSTRUCTION ="construction";
    	String EVENTS = "events";
    	String INCIDENT = "incident";
    	String HAZARD = "hazard";
    	String POLICE = "police";
    	String ROAD_CLOSURE = "roadclosure";
    } 
    
    public interface IncidentSourceName {
    	/**
    	 * Unlike the ALL constants in the other two nested interfaces, which are "all", this one
    	 * is "All", so the three are not all equal as strings.
    	 */
    	String ALL = "All";
    	String COMMUNITY = "community";
    	String INRIXONLY ="inrixonly";
    	
    }
    
    /**
     * This is a format pattern, not a finished name. With String.format, index 0 gives "wp_0" and
     * index 3 gives "wp_3". HEADING shares the wp_ prefix but is a fixed string.
     */
    public static final String WAYPOINT_FORMAT = "wp_%s";
    public static final String HEADING = "wp_heading";
    public static final String INCLUDE_SPEED_BUCKETS = "includeSpeedBuckets";
    public static final String CENTER = "center";
	public static final String RADIUS = "radius";	
	public static final String INCIDENT_TYPE = "incidenttype";
	public static final String ARRIVAL_TIME = "arrivaltime";
	public static final String COMPRESS = "compress";
	public static final String INCIDENT_SOURCE = "incidentsource";	
	public static final String INCIDENT_OUTPUT_FIELDS = "incidentoutputfields";
	/**
	 * "vehicleId" is camel case, while ANNONYMOUS_VEHICLE_ID further down begins with a capital
	 * letter.
	 */
	public static final String VEHICLE_ID = "vehicleId";
	public static final String INCIDENT_VERSION = "incidentversion";
	public static final String SORT = "sort";

	// Route calculator constants
	public static final String WAY_POINTS = "waypoints";
	public static final String MAX_ALTERNATES = "maxalternates";
	/**
	 * Route start, end and type names are capitalised, as are USER_INITIATED and
	 * COLLAPSE_MANEUVERS below.
	 */
	public static final String ROUTE_START = "Start";
	public static final String ROUTE_END = "Destination";
	public static final String ROUTE_TYPE = "RouteType";
	public static final String ROUTE_OUTPUT_FIELDS = "routeoutputfields";
	
	public static final String TRAVEL_ROUTE_ID = "routeid";
	/**
	 * This holds the same string as ARRIVAL_TIME above, "arrivaltime".
	 */
	public static final String TRAVEL_ARRIVAL_TIME = "arrivaltime";
	public static final String TRAVEL_DEPARTURE_TIME = "departuretime";
	public static final String USE_TRAFFIC = "usetraffic";
	public static final String USER_INITIATED = "UserInitiated";
	public static final String COLLAPSE_MANEUVERS = "CollapseManeuvers";
	
	public static final String MAP_STYLE_ID = "mapstyleid";
	public static final String SIDE_OF_ROAD = "sideofroad";
	public static final String COVERAGE = "coverage";
	public static final String ENABLED = "enabled";
	public static final String NORTH = "north";
	public static final String EAST = "east";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	
	public static final String VIEWPORT = "viewport";
	public static final String OPACITY = "opacity";
	public static final String PEN_WIDTH = "penwidth";
	public static final String ZOOM = "zoom";
	public static final String LAYERS = "layers";


    public static final String TOLERANCE = "geometrytolerance";
    
    public static final String GEOID = "geoid";
    
    public static final String INCIDENT_ID = "incidentid"; 
    
    public static final String TOKEN = "token";
    
    /**
     * The gas-station names use camel case, such as "productType" and "gasStationId", unlike the
     * lower-case names elsewhere.
     */
    public static final String GAS_STATIONS_PRODUCT_TYPE = "productType";
    public static final String GAS_STATIONS_OUTPUT_FIELDS = "outputFields";
	public static final String USER_REPORT_ID = "userReportId";
	public static final String GAS_STATION_ID = "gasStationId";	
	public static final String SEVERITY = "severity";
	public static final String DESCRIPTION = "description";
	public static final String CONFIRMED = "confirmed";
	public static final String PARKING_LOT_IDS = "parkinglotids";

	public static final String START_LATITUDE = "startlatitude";
	public static final String START_LONGITUDE = "startlongitude";
	public static final String END_LONGITUDE = "endlongitude";
	public static final String END_LATITUDE = "endlatitude";
	public static final String TRAVEL_TIME_INTERVAL = "traveltimeinterval";
	public static final String TRAVEL_TIME_COUNT = "traveltimecount";

	public static final String FRC_LEVEL = "frclevel";
	public static final String SPEED_BUCKET_ID = "speedbucketid";

	public static final String PHS = "phs";
	public static final String PHSX = "phsx";
	public static final String NAME = "name";
	public static final String OLD_PASSWORD = "oldpassword";
	public static final String ADDRESS_TYPE = "addresstype";
	public static final String ADDRESS = "address";
	public static final String LOCATION = "location";
	public static final String POINT = "point";
	public static final String CORNER1 = "corner1";
	public static final String CORNER2 = "corner2";
	public static final String ANNONYMOUS_VEHICLE_ID = "AnonymousVehicleId";
	public static final String PASSWORD = "password";
	public static final String EMAIL = "email";
	/**
	 * This shares the value "email" with EMAIL, so either constant yields the same parameter name.
	 */
	public static final String ADDRESS_TYPE_EMAIL = "email";
	public static final String DESTINATION = "destination";
	public static final String IMAGE_QUALITY = "imagequality";
	public static final String UNITS = "units";
	public static final String ORDER = "order";
	public static final String ACTION = "action";
	public static final String ORDERING = "ordering";
	public static final String QUADKEY = "quadkey";
	public static final String EVENT_CODE = "eventcode";
}
