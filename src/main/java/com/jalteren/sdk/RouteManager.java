package com.jalteren.sdk;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.model.RoutesCollection;
import com.jalteren.sdk.model.SDKConfig;
import com.jalteren.sdk.model.TravelTimeResponse;
import com.jalteren.sdk.model.TripInformation.TravelTime;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.JalterenDateUtils;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Performs operations on routes
 */
public final class RouteManager implements IRefreshableActions<RouteManager.ACTIONS>{
	/**
	 * Minimum heading value
	 */
	public static final int MIN_HEADING_VALUE = 0;
	
	/**
	 * Maximum heading value
	 */
	public static final int MAX_HEADING_VALUE = 360;
	
	/**
	 * Output specifier for returning all supported route output fields.
	 */
	public static final int ROUTE_OUTPUT_FIELD_ALL = 255;
	
	/**
	 * Output specifier for returning the description of the route.
	 */
	public static final int ROUTE_OUTPUT_FIELD_DESCRIPTION = 1;
	
	/**
	 * Output specifier for returning the summary of the route.
	 */
	public static final int ROUTE_OUTPUT_FIELD_SUMMARY = 1 << 1;
	
	/**
	 * Output specifier for returning the maneuvers of the route.
	 */
	public static final int ROUTE_OUTPUT_FIELD_MANEUVERS = 1 << 2;
	
	/**
	 * Output specifier for returning the waypoints of the route.
	 */
	public static final int ROUTE_OUTPUT_FIELD_WAYPOINTS = 1 << 3;
	
	/**
	 * Output specifier for returning the bounding box that contains the route.
	 */
	public static final int ROUTE_OUTPUT_FIELD_BOUNDING_BOX = 1 << 4;
	
	/**
	 * Output specifier for returning the geographic points that make up the route.
	 */
	public static final int ROUTE_OUTPUT_FIELD_POINTS = 1 << 5;
	
	/**
	 * Output specifier for returning the incidents of the route.
	 */
	public static final int ROUTE_OUTPUT_FIELD_INCIDENTS = 1 << 6;
	
	/**
	 * Route criteria to specify that the route should have no restrictions.
	 */
	public static final int ROUTE_CRITERIA_NO_RESTRICTIONS = 0;
	
	/**
	 * Route criteria to specify that the route should avoid toll roads.
	 */
	public static final int ROUTE_CRITERIA_AVOID_TOLL_ROADS = 1;
	
	/**
	 * Route criteria to specify that the route should avoid highways.
	 */
	public static final int ROUTE_CRITERIA_AVOID_HIGHWAYS = 1 << 1;
	
	/**
	 * Route criteria to specify that the route should avoid ferries.
	 */
	public static final int ROUTE_CRITERIA_AVOID_FERRIES = 1 << 2;
	
	/**
	 * Route criteria to specify that the route should avoid areas where vignettes are required.
	 */
	public static final int ROUTE_CRITERIA_AVOID_VIGNETTE = 1 << 3;
	
	/**
	 * Route criteria to specify that the route should prefer express lanes.
	 */
	public static final int ROUTE_CRITERIA_PREFER_EXPRESS = 1 << 4;
	
	/**
	 * Route criteria to specify that the route should prefer carpool lanes.
	 */	
	public static final int ROUTE_CRITERIA_PREFER_CARPOOL = 1 << 5;
	
	/**
	 * Maximum number of parts to break down the period specified by {@link RouteManager.TravelTimeOptions#setTravelTimeInterval(int)}.
	 */
	private static final int MAXIMUM_TRAVEL_TIME_COUNT = 96;
	
	/**
	 * Maximum number of minutes for {@link RouteManager.TravelTimeOptions#setTravelTimeInterval(int)}.
	 */
	private static final int MAXIMUM_TRAVEL_TIME_INTERVAL = 1440;
	
	/**
	 * Minimum number of parts to break down the period specified by {@link RouteManager.TravelTimeOptions#setTravelTimeInterval(int)}.
	 */
	private static final int MINIMUM_TRAVEL_TIME_COUNT = 1;
	
	/**
	 * Minimum number of minutes for {@link RouteManager.TravelTimeOptions#setTravelTimeInterval(int)}.
	 */
	private static final int MINIMUM_TRAVEL_TIME_INTERVAL = 1;
	
	/**
	 * Reference to a logging utility class
	 */
	private final Logger logger = LoggerFactory.getLogger(RouteManager.class);

	/**
	 * Reference to the SDKConfigManager
	 */
	private final SDKConfigManager configManager;
	
	/**
	 * Reference to the Factory which creates requests
	 */
	private final RequestFactory factory;

	/**
	 * Constructor.
	 */
	RouteManager() 
	{
		// The default constructor uses the shared SDKConfigManager instance; the second
		// constructor lets a different factory and config manager be supplied.
		this(new RequestFactory(), SDKConfigManager.getInstance());
	}
	
	/**
	 * Constructor.
	 * @param factory
	 *            Factory that creates requests for a given values
	 * @param configManager - reference to the SDKConfigManager
	 */
	RouteManager(final RequestFactory factory, final SDKConfigManager configManager)
	{
		this.factory = factory;
		this.configManager = configManager;
	}
	
	public static enum ACTIONS 
	{
		REQUEST_ROUTES,
		REQUEST_TRAVELTIMES
	}

	@Override
	public final int getRefreshInterval(final ACTIONS action) 
	{
		// A null action is rejected before the switch, because switching on a null enum throws a
		// NullPointerException.
		if (action == null) {
			throw JalterenException.getParameterNullException("action").as(RouteManagerException.class);
		}
		
		final SDKConfig.RoutesConfig routeConfig = configManager.getRoutesConfig();
		// Stays 0 only if a new ACTIONS value is added without a matching case.
		int refreshInterval = 0;
		
		switch(action) 
		{
		case REQUEST_ROUTES:
			refreshInterval = routeConfig.getRefreshTravelTimesInterval();
			break;
			
		case REQUEST_TRAVELTIMES:
			refreshInterval = routeConfig.getRefreshTravelTimesInterval();
			break;
		}
		
		return refreshInterval;
	}

	/**
	 * Requests travel times for a given route within a specified range of time intervals.
	 * @param options The route options to request travel times for.
	 * @param listener The handler to receive the asynchronous response.
	 * @return A cancellable object for the response.
	 */
	public final ICancellable requestTravelTimes(final TravelTimeOptions options, final ITravelTimeResponseListener listener) {
		
		// Validate
		if (options == null) {
			// Options and listener are checked before any request is built, so no request is sent
			// when either is missing.
			throw JalterenException.getOptionsRequiredException().as(RouteManagerException.class);
		}
		
		if (listener == null) {
			throw JalterenException.getCallbackRequiredException().as(RouteManagerException.class);
		}
		
		logger.debug("Get travel times: {}.", options);
		
		// The request is created and started in one chain; the returned handle is the only way to
		// cancel it.
		final ICancellable response = factory.
				createGetTravelTimesRequest(
						options.getRoute().getId(), 
						options.getTravelTimeCount(), 
						options.getTravelTimeInterval(), 
						options.getDepartureTime(), 
						options.getArrivalTime(), 
						new  Response.Listener<TravelTimeResponse>() {
							@Override
							public final void onResponse(final  TravelTimeResponse response) {
								logger.trace("Response: {}.", response);
								// Successful responses are handed to the listener unchanged.
								listener.onResult(response);
							}
						}, 
						 new Response.ErrorListener(){
							 @Override
								public final void onErrorResponse(VolleyError error) {
				                // Transport failures are wrapped in an Error before reaching the
				                // listener, so callers never see the VolleyError type directly.
				                listener.onError(new Error(error));
							 }
						}).
				execute();
		
		return response;
	}
	
	/**
	 * Return the best time to leave within an interval specified
	 * @param options the route criteria for which to look up the best time to leave
	 * @param listener the listener that will receive the result
	 * @return reference to a cancellable that can cancel the request
	 */
	public final ICancellable getBestTimeToLeave(final TravelTimeOptions options, final IBestTimeToLeaveListener listener)
	{
		// Validate
		if (options == null) {
			throw JalterenException.getOptionsRequiredException().as(RouteManagerException.class);
		}
		
		if (listener == null) {
			throw JalterenException.getCallbackRequiredException().as(RouteManagerException.class);
		}

		logger.debug("Get best time to leave: {}.", options);
		
		// Uses the same travel times request as requestTravelTimes; only the response handling
		// differs.
		final ICancellable response = factory.
				createGetTravelTimesRequest(
						options.getRoute().getId(), 
						options.getTravelTimeCount(), 
						options.getTravelTimeInterval(), 
						options.getDepartureTime(), 
						options.getArrivalTime(), 
						new  Response.Listener<TravelTimeResponse>() {
							@Override
							public final void onResponse(final  TravelTimeResponse response) {
								/*
								 * Extract the best time to leave
								 */
								List<TravelTime> travelTimes = response.getTravelTimes();
								// The listener gets one TravelTime picked from the response list,
								// not the whole response, and gets null when the response holds no
								// travel times.
								listener.onResult(findBestTimeToLeave(travelTimes));
							}
						}, 
						 new Response.ErrorListener() {
							 @Override
								public final void onErrorResponse(VolleyError error) {
				                listener.onError(new Error(error));
							 }
						}).
				execute();
		
		return response;
	}
	
	/**
	 * Finds the best time to leave based on the travel time
	 * @param travelTimes the list of travel time for which to find the best time to leave
	 * @return TravelTime object representing the best travel time option
	 */
	protected final TravelTime findBestTimeToLeave(final List<TravelTime> travelTimes)
	{
		TravelTime result = null;
		if (travelTimes != null)
		{
			for (TravelTime option : travelTimes)
			{
				// The first element always becomes the candidate, and only a strictly smaller
				// travel time replaces it, so on ties the earliest entry in the list wins. A null
				// or empty list gives a null result.
				if (result == null || option.getTravelTime() < result.getTravelTime())
				{
					result = option;
				}
			}
		}
		
		return result;
	}

	/**
	 * Requests routing between two locations.
	 * @param options The route criteria for which to generate the route.
	 * @param listener The handler to receive the asynchronous response.
	 * @return A cancellable object for the response.
	 */
	public final ICancellable requestRoutes(final RouteOptions options, final IRouteResponseListener listener)
	{
		// Validate
		if (options == null) {
			throw JalterenException.getOptionsRequiredException().as(RouteManagerException.class);
		}
		
		if (listener == null) {
			throw JalterenException.getCallbackRequiredException().as(RouteManagerException.class);
		}
		
		logger.debug("Request routes: {}.", options);
		
		// Options values are read here, at request time, so later changes to the options object do
		// not affect a request already sent.
		final ICancellable response = factory.
				createFindRouteRequest(
						options.getStart(),
						options.getEnd(),
						options.getUnits(),
					  	options.getWaypoints(),
					  	options.getTolerance(),
					  	options.getHeading(),
					  	options.getNumAlternates(),
					  	options.getOutputFieldsAsString(),
					  	options.getUseTraffic(),
					  	options.getRouteType().ordinal(),
					  	options.getCollapseManeuver(),
					  	options.getCriteriaAsString(),
					  	options.getSpeedBucketsEnabled(),
						new  Response.Listener<RoutesCollection>() {
							@Override
							public final void onResponse(final  RoutesCollection response) {
								logger.trace("Response: {}.", response);
								listener.onResult(response);
							}
							
						}, 
						 new Response.ErrorListener() {
							 @Override
							public final void onErrorResponse(VolleyError error) {
							    listener.onError(new Error(error));
							}
						}).
				execute();
		
		return response;
	}

	/**
	 * Route Exception wrapper class
	 */
	public static final class RouteManagerException extends JalterenException {

		/**
		 * Base value of the route error codes.
		 */
		private static final int BASE_ERROR_CODE = 4000;
		/**
		 * This code is 4005, one past INVALID_HEADING (4004), so the route codes 4000..4005 stay
		 * contiguous.
		 */
		public static final int INVALID_OUTPUT_FIELDS = 4005;
		public static final int INVALID_START_POINT = BASE_ERROR_CODE;
		public static final int INVALID_END_POINT = BASE_ERROR_CODE + 1;
		public static final int INVALID_TOLERANCE = BASE_ERROR_CODE + 2;
		public static final int INVALID_WAYPOINTS = BASE_ERROR_CODE + 3;
	    public static final int INVALID_HEADING = BASE_ERROR_CODE + 4;
	    /**
	     * Travel time errors use a separate block starting at 4100, so they cannot collide with
	     * the route input codes 4000..4005.
	     */
	    public static final int INVALID_TRAVEL_TIME_ROUTE = BASE_ERROR_CODE + 100;
	    public static final int INVALID_TRAVEL_TIME_COUNT = BASE_ERROR_CODE + 101;
	    public static final int INVALID_TRAVEL_TIME_INTERVAL = BASE_ERROR_CODE + 102;
	    
		private static final long serialVersionUID = 1L;

        /**
         * Messages are registered in the shared errorMap when this class is first initialized,
         * keyed by the codes above.
         */
        static
        {
			/*
			 * Register the route errors in this exception.
			 */
			errorMap.put(INVALID_OUTPUT_FIELDS, "Invalid output fields.");
			errorMap.put(INVALID_START_POINT, "Start point is not valid.");
			errorMap.put(INVALID_END_POINT, "End point is not valid.");
			errorMap.put(INVALID_TOLERANCE, "Tolerance is not valid.");
			errorMap.put(INVALID_WAYPOINTS, "One or more waypoints is invalid.");
			errorMap.put(INVALID_HEADING, "Heading is not valid.");
			
			/*
			 * Register all travel time errors
			 */
			errorMap.put(INVALID_TRAVEL_TIME_COUNT, "Invalid travel time count.");
			errorMap.put(INVALID_TRAVEL_TIME_INTERVAL, "Invalid travel time interval.");
			errorMap.put(INVALID_TRAVEL_TIME_ROUTE, "Invalid input route.");
        }
        
        /**
         * Constructor.
         * 
         * This class is only meant to be initialized in the same package. 
         * 
         * @param errorCode The integer error code.
         */
        RouteManagerException(final int errorCode)
        {
        	super(errorCode);
        }

        /**
         * Custom error message define.
         * @param errorMessage The error message.
         * @param errorCode See {@link RouteManagerException#RouteManagerException(int)}, for reference.
         */
        RouteManagerException(final String errorMessage, final int errorCode)
        {
        	super(errorMessage, errorCode);
        }

	}
	
	/**
	 * The basic interface for a listener expecting a travel time response of type {@link TravelTimeResponse}
	 */
	public interface ITravelTimeResponseListener extends IDataResponseListener<TravelTimeResponse>
	{
		
	}
	
	/**
	 * The basic interface for a listener expecting a route response of type {@link RoutesCollection}
	 */
	public interface IRouteResponseListener extends IDataResponseListener<RoutesCollection>
	{
		
	}
	
	/**
	 * The basic interface for a listener expecting a route times of the best time to leave, represented as a {@link TravelTime}
	 */
	public interface IBestTimeToLeaveListener extends IDataResponseListener<TravelTime>
	{
		
	}
	
    /** 
     * Consolidates the options for requesting travel times as a single object
     */
    public static final class TravelTimeOptions
    {
    	/**
    	 * The route to return travel times for.
    	 * Required.
    	 */
        private Route route;
        
        /**
         * The optional starting date and time on the anchor day for calculating travel time intervals.
         * Specify either the departure time or the arrival time, but not both.
         */
        private Date departureTime;
        
        /**
         * The optional ending date and time on the anchor day for calculating travel time intervals.
         * Specify either the departure time or the arrival time, but not both.
         */
        private Date arrivalTime;
        
        /**
         * The number of parts to break down the period specified by the travelTimeInterval.
         */
        private int travelTimeCount;
        
        /**
         * The number of minutes of each equally spaced time period.
         */
        private int travelTimeInterval;
        
    	/**
    	 * Constructor requiring all parameters.
    	 * @param route The route to return travel times for.
    	 * @param travelTimeCount The number of {@link TravelTime} instances to be returned in the response.
    	 * @param travelTimeInterval The interval in minutes for all {@link TravelTime} instances.
    	 */
        public TravelTimeOptions(final Route route, final int travelTimeCount, final int travelTimeInterval)
        {
        	// Each setter validates its argument, so an invalid route, count or interval fails
        	// construction with a RouteManagerException.
        	setRoute(route);
        	setTravelTimeCount(travelTimeCount);
        	setTravelTimeInterval(travelTimeInterval);
        	
        	/*
        	 * Default departureTime and arrivalTime to null values.
        	 */
        	departureTime = null;
        	arrivalTime = null;
        }
        
        final Route getRoute()
        {
        	return route;
        }
        
        /** 
         * The route to return travel times for.
         */
        public final TravelTimeOptions setRoute(final Route route)
        {
        	// A route needs at least two points (a start and an end) before travel times can be
        	// requested for it; null, missing points and a single point all fail here.
        	if ((route == null) || (route.getPoints() == null) || (route.getPoints().size() <= 1))
        	{
        		throw new RouteManagerException(RouteManagerException.INVALID_TRAVEL_TIME_ROUTE);
        	}
        	
        	this.route = route;
        	
        	return this;
        }    
        
        final int getTravelTimeCount()
        {
            return travelTimeCount;
        }

        /** 
         * The number of parts to break down the period into equally spaced time periods.
         */
        public final TravelTimeOptions setTravelTimeCount(final int travelTimeCount)
        {
        	// The count must be within 1..96. Together with the interval limit of 1..1440 minutes,
        	// 96 parts of 15 minutes cover one full day.
        	if ((travelTimeCount < MINIMUM_TRAVEL_TIME_COUNT) || (travelTimeCount > MAXIMUM_TRAVEL_TIME_COUNT))
        	{
        		throw new RouteManagerException(RouteManagerException.INVALID_TRAVEL_TIME_COUNT);
        	}
        	
        	this.travelTimeCount = travelTimeCount;
        	
        	return this;
        }

        final int getTravelTimeInterval()
        {
            return travelTimeInterval;
        }

        /** 
         * The number of minutes of each equally spaced time period.
         */
        public final TravelTimeOptions setTravelTimeInterval(final int travelTimeInterval)
        {
        	// The interval is in minutes and must be within 1..1440, so at most one day.
        	if ((travelTimeInterval < MINIMUM_TRAVEL_TIME_INTERVAL) || (travelTimeInterval > MAXIMUM_TRAVEL_TIME_INTERVAL))
        	{
        		throw new RouteManagerException(RouteManagerException.INVALID_TRAVEL_TIME_INTERVAL);
        	}
        	
        	this.travelTimeInterval = travelTimeInterval;
        	
        	return this;
        }
        
        final Date getDepartureTime()
        {
            return departureTime;
        }
        
        /** 
         * The optional starting date and time on the anchor day for calculating travel time intervals.
         * Specify either the departure time or the arrival time, but not both.
         */
        public final TravelTimeOptions setDepartureTime(final Date departureTime)
        {
        	this.departureTime = departureTime;
        	
        	return this;
        }
        
        final Date getArrivalTime()
        {
            return arrivalTime;
        }
        
        /**
         * The optional ending date and time on the anchor day for calculating travel time intervals.
         * Specify either the departure time or the arrival time, but not both.
         */
        public final TravelTimeOptions setArrivalTime(final Date arrivalTime)
        {
        	this.arrivalTime = arrivalTime;
        	
        	return this;
        }
        
        @Override
        public final String toString()
        {
        	final String delimiter = ", ";
        	// Date fields are formatted through JalterenDateUtils so that null departure or arrival
        	// times print in a consistent form.
        	return new StringBuilder(this.getClass().getSimpleName()).
        			append(" = {").
        			append("route: \"").append(getRoute()).append('"').append(delimiter).
        			append("travelTimeCount: \"").append(getTravelTimeCount()).append('"').append(delimiter).
        			append("travelTimeInterval: \"").append(getTravelTimeInterval()).append('"').append(delimiter).
        			append("departureTime: \"").append(JalterenDateUtils.getStringFromDate(departureTime)).append('"').append(delimiter).
        			append("arrivalTime: \"").append(JalterenDateUtils.getStringFromDate(arrivalTime)).append('"').
        			append('}').toString();
        }
    }
    
    /**
     * Consolidates the options required for calculating a route.
     */
    public static final class RouteOptions 
    {
    	/**
    	 * Constants are sent by ordinal in the route request; add new values only at the end.
    	 */
    	public static enum RouteType 
    	{
    		FASTEST,
    		SHORTEST
    	}
    	
    	/**
    	 * The geographic location where the route starts.
    	 * Required.
    	 */
        private GeoPoint start;
        
        /**
         * The geographic location where the route ends.
    	 * Required.
         */
        private GeoPoint end;
        
        /**
         * The units of measurement for summary information.
    	 * Required.
         */
        private UserPreferences.UNIT units;
        
        /**
         * A List of waypoints (stop locations) to include on the route.
    	 * Optional.
         */
        private List<GeoPoint> waypoints;
    
	    /**
	     * The optional maximum deviation in meters that geographic points of routes can be from the points you specify (start, waypoints, and end). 
	     * Default is 0.
	     */
        private int tolerance;
        
        /**
         * The optional route heading in degrees, which will be used for the start point of the route. 
         * If not specified, no route heading will be used.
         */
        private Integer heading;
        
        /**
         * The optional maximum number of alternative routes to request. 
         * Default is 0.
         */
        private int numAlternates;
        
        /**
         * The optional list of route output fields to return.
         * Default value is summary, points and incidents.
         * 
         * Some of the options are:
			 * d - Description 
			 * s - Summary
			 * m - Maneuvers
			 * w - Waypoints
			 * b - Bounding Box
			 * p - Points
			 * i - Incidents
         */
        private int outputFields;
        
        /**
         * The optional flag to enable speed bucket aggregation.
         * Default value is: false.
         */
        private boolean speedBucketsEnabled;

        /**
         * The optional user specified flag to use the traffic constraint for routing.
         * Default value is: true.
         */        
        private boolean useTraffic;
        
        /** The optional user specified enum information for routing
         * Default value is: FASTEST
         */
        private RouteType routeType;
        
        /** The optional user specified maneuver information for routing
         * Default value is: TRUE
         */
        private boolean collapseManeuver;
        
        /** The optional route criteria to use when computing the route
         * Default value is: NONE
         */
        private int criteria;
        
    	/**
    	 * Instantiates a new route options.
    	 * @param start The geographic location where the route starts.
    	 * @param end The geographic location where the route ends.
    	 */
        public RouteOptions(final GeoPoint start, final GeoPoint end)
        {
        	// Start and end are validated through their setters, so construction fails on an
        	// invalid point before any defaults are set.
        	setStart(start);
        	setEnd(end);
        	
        	// Starts with an empty list instead of null, so toString can iterate the waypoints
        	// when none were set.
        	waypoints = new LinkedList<GeoPoint>();
        	// Units default to the user's saved unit setting when the options are created; later
        	// changes to that setting do not affect this instance.
        	units = UserPreferences.getSettingUnits();
        	// These default fields must stay in step with the field comment above, which documents
        	// summary, points and incidents as the default.
        	outputFields = ROUTE_OUTPUT_FIELD_SUMMARY | ROUTE_OUTPUT_FIELD_POINTS | ROUTE_OUTPUT_FIELD_INCIDENTS;
        	speedBucketsEnabled = false;
        	useTraffic = true;
        	routeType = RouteType.FASTEST;
        	collapseManeuver = true;
        	// No restrictions is zero, so getCriteriaAsString returns null and no criteria are
        	// sent by default.
        	criteria = ROUTE_CRITERIA_NO_RESTRICTIONS;
        }
        
        final GeoPoint getStart()
        {
            return start;
        }

        /**
         * Gets or sets the geographic location where the route starts.
         */
        public final RouteOptions setStart(final GeoPoint start) {
        	if (!GeoPoint.isValid(start)) {
        		throw new RouteManagerException(RouteManagerException.INVALID_START_POINT);
        	}
        	
            this.start = start;
            
            return this;
        }
        
        final GeoPoint getEnd()
        {
            return end;
        }

        /**
         * The geographic location where the route ends.
         */
        public final RouteOptions setEnd(final GeoPoint end) {
        	if (!GeoPoint.isValid(end)) {
        		throw new RouteManagerException(RouteManagerException.INVALID_END_POINT);
        	}
        	
            this.end = end;
            
            return this;
        }
        
        final UserPreferences.UNIT getUnits()
        {
            return units;
        }

        /**
         * The units of measurement for summary information.
         */
        public final RouteOptions setUnits(final UserPreferences.UNIT units) {
        	if (units == null) {
        		throw JalterenException.getParameterNullException("units").as(RouteManagerException.class);
			}
        	
            this.units = units;
            
            return this;
        }
        
        final List<GeoPoint> getWaypoints()
        {
            return waypoints;
        }

        /**
         * A List of waypoints (stop locations) to include on the route.
         */
        public final RouteOptions setWaypoints(final List<GeoPoint> waypoints) {
        	if (!areWayPointsValid(waypoints)) {
        		throw new RouteManagerException(RouteManagerException.INVALID_WAYPOINTS);
        	}
        	
            this.waypoints = waypoints;
            
            return this;
        }
        
        private final boolean areWayPointsValid(final List<GeoPoint> waypoints) {
        	// A null or empty list counts as valid, so both mean no waypoints.
        	if (waypoints == null || waypoints.size() == 0) {
        		return true;
        	}
        	
        	boolean isValid = true;
        	
        	// Stops at the first invalid waypoint; a single bad point rejects the whole list.
        	for (final GeoPoint waypoint : waypoints) {
        		if (!GeoPoint.isValid(waypoint)) {
        			isValid = false;
        			break;
        		}
        	}
        	
        	return isValid;
        }
        
        final Integer getHeading()
        {
            return heading;
        }

        /**
         * The route heading in degrees, which will be used for the start point of the route.
         */
        public final RouteOptions setHeading(final Integer heading) {
        	// Both ends are inclusive, so 0 and 360 are both accepted. Null clears the heading.
        	if ((heading != null) && ((heading < MIN_HEADING_VALUE) || (heading > MAX_HEADING_VALUE))) {
        		throw new RouteManagerException(RouteManagerException.INVALID_HEADING);
        	}
        	
            this.heading = heading;
            
            return this;
        }
        
        final int getTolerance()
        {
            return tolerance;
        }

        /**
         * The maximum deviation in meters that geographic points of routes can be from the points you specify (start, waypoints, and end).
         */
        public final RouteOptions setTolerance(final int tolerance) {
        	// Zero is allowed and is the default; only negative tolerances are rejected.
        	if (tolerance < 0) {
        		throw new RouteManagerException(RouteManagerException.INVALID_TOLERANCE);
        	}
        	
            this.tolerance = tolerance;
            
            return this;
        }
        
        final Integer getNumAlternates()
        {
            return numAlternates;
        }

        /**
         *  The maximum number of alternative routes to request.
         */
        public final RouteOptions setNumAlternates(final int numAlternates) {
            this.numAlternates = numAlternates;
            
            return this;
        }
        
        /**
         * The flag to enable speed bucket aggregation.
         */
        public final boolean getSpeedBucketsEnabled() {
        	return speedBucketsEnabled;
        }
        
        /**
         * Initialize the flag to enable speed bucket aggregation.
         */
        public final RouteOptions setSpeedBucketsEnabled(final boolean enableSpeedBuckets) {
        	this.speedBucketsEnabled = enableSpeedBuckets;
        	
        	return this;
        }

        /**
         * The list of fields to return as output.
         * @param outputFields Output fields are defined by the RouteManager class fields.
         */
        public final RouteOptions setOutputFields(final int outputFields) {
        	// Zero or negative masks are rejected, so at least one bit must be set. Bits with no
        	// matching output letter are still accepted and are ignored when the string is built.
        	if (outputFields <= 0) {
        		throw new RouteManagerException(RouteManagerException.INVALID_OUTPUT_FIELDS);
        	}
            this.outputFields = outputFields;
            
            return this;
        }
        
        /**
         * Builds the comma-separated field letters in a fixed order, d, s, m, w, b, p, i, whatever
         * order the flags were combined in. The default, summary | points | incidents (2 | 32 | 64
         * = 98), gives "s,p,i", and ROUTE_OUTPUT_FIELD_ALL (255) gives all seven letters.
         */
        final String getOutputFieldsAsString()
        {
            List<String> outputFieldList = new LinkedList<String>();
            
            if ((outputFields & ROUTE_OUTPUT_FIELD_DESCRIPTION) == ROUTE_OUTPUT_FIELD_DESCRIPTION) {
            	outputFieldList.add("d");
            }
            
            if ((outputFields & ROUTE_OUTPUT_FIELD_SUMMARY) == ROUTE_OUTPUT_FIELD_SUMMARY) {
            	outputFieldList.add("s");
            }
            
            if ((outputFields & ROUTE_OUTPUT_FIELD_MANEUVERS) == ROUTE_OUTPUT_FIELD_MANEUVERS) {
            	outputFieldList.add("m");
            }
            
            if ((outputFields & ROUTE_OUTPUT_FIELD_WAYPOINTS) == ROUTE_OUTPUT_FIELD_WAYPOINTS) {
            	outputFieldList.add("w");
            }
            
            if ((outputFields & ROUTE_OUTPUT_FIELD_BOUNDING_BOX) == ROUTE_OUTPUT_FIELD_BOUNDING_BOX) {
            	outputFieldList.add("b");
            }
            
            if ((outputFields & ROUTE_OUTPUT_FIELD_POINTS) == ROUTE_OUTPUT_FIELD_POINTS) {
            	outputFieldList.add("p");
            }
            
            if ((outputFields & ROUTE_OUTPUT_FIELD_INCIDENTS) == ROUTE_OUTPUT_FIELD_INCIDENTS) {
            	outputFieldList.add("i");
            }
            
            return TextUtils.join(",", outputFieldList);
        }
        
        final String getCriteriaAsString() 
        {
        	List<String> criteriaList = new LinkedList<String>();
        	String criteria = null;
        	
        	// No restrictions is treated as non-supplied
        	if ((this.criteria | ROUTE_CRITERIA_NO_RESTRICTIONS) != ROUTE_CRITERIA_NO_RESTRICTIONS)
        	{
        		if ((this.criteria & ROUTE_CRITERIA_AVOID_TOLL_ROADS) == ROUTE_CRITERIA_AVOID_TOLL_ROADS)
        		{
        			criteriaList.add("T");
        		}
        		
        		if ((this.criteria & ROUTE_CRITERIA_AVOID_HIGHWAYS) == ROUTE_CRITERIA_AVOID_HIGHWAYS)
        		{
        			criteriaList.add("H");
        		}
        		
        		if ((this.criteria & ROUTE_CRITERIA_AVOID_FERRIES) == ROUTE_CRITERIA_AVOID_FERRIES)
        		{
        			criteriaList.add("F");
        		}
        		
        		if ((this.criteria & ROUTE_CRITERIA_AVOID_VIGNETTE) == ROUTE_CRITERIA_AVOID_VIGNETTE)
        		{
        			criteriaList.add("V");
        		}
        		
        		if ((this.criteria & ROUTE_CRITERIA_PREFER_EXPRESS) == ROUTE_CRITERIA_PREFER_EXPRESS)
        		{
        			criteriaList.add("E");
        		}
        		
        		if ((this.criteria & ROUTE_CRITERIA_PREFER_CARPOOL) == ROUTE_CRITERIA_PREFER_CARPOOL)
        		{
        			criteriaList.add("C");
        		}
        		
        		criteria = TextUtils.join(",", criteriaList);
        	}
        	
        	return criteria;
        }
        
        /**
         * Traffic use defaults to true, so this only needs to be called to turn it off.
         */
        public RouteOptions setUseTraffc(final boolean enableTraffic)
        {
        	useTraffic = enableTraffic;
        	
        	return this;
        }
        
        final boolean getUseTraffic()
        {
        	return useTraffic;
        }
        
        public RouteOptions setRouteType(final RouteType routeType)
        {
        	this.routeType = routeType;
        	
        	return this;
        }
        
        final RouteType getRouteType()
        {
        	return routeType;
        }
        
        public RouteOptions setCollapseManeuver(final boolean collapseManeuver)
        {
        	this.collapseManeuver = collapseManeuver;
        	
        	return this;
        }
        
        final boolean getCollapseManeuver()
        {
        	return this.collapseManeuver;
        }
        
        /**
         * The value is a bit mask built from the ROUTE_CRITERIA_ constants; bits with no matching
         * letter are ignored when the string is built.
         */
        public RouteOptions setCriteria(final int criteria)
        {
        	this.criteria = criteria;
        	
        	return this;
        }
        
        final int getCriteria()
        {
        	return criteria;
        }
        
        @Override
        public final String toString()
        {
        	final String delimiter = ", ";

        	StringBuilder str = new StringBuilder();
        	
        	str.append(this.getClass().getSimpleName());
        	str.append(" = {");
        	
        	str.append("start: \"");
            str.append(getStart());
            str.append("\"");
            str.append(delimiter);
            
            str.append("end: \"");
            str.append(getEnd());
            str.append("\"");
            str.append(delimiter);

        	str.append("waypoints: \"[");
        	
        	// Waypoints are never null after construction, so the loop runs on an empty list at
        	// the least. Each point gets a trailing comma, including the last one.
        	for (GeoPoint point: getWaypoints())
        	{
        		str.append("{");
	            str.append(point);
	            str.append("},");
        	}
        	
        	str.append("]\"");
        	str.append(delimiter);
            
        	str.append("tolerance: \"");
            str.append(getTolerance());
            str.append("\"");
            str.append(delimiter);
            
        	str.append("maxAlternates: \"");
            str.append(getNumAlternates());
            str.append("\"");
            str.append(delimiter);
            
        	str.append("units: \"");
            str.append(getUnits());
            str.append("\"");
            str.append(delimiter);
            
        	str.append("outputFields: \"");
            str.append(getOutputFieldsAsString());
            str.append("\"");
            str.append(delimiter);
            
        	str.append("heading: \"");
        	// The heading is optional and stays null unless setHeading was called, so it is
        	// printed as "null" in that case.
        	str.append(getHeading() == null ? "null" : getHeading());
        	str.append("\"");
        	str.append(delimiter);
        	
        	str.append("useTraffic: \"");
        	str.append(useTraffic);
        	str.append("\"");
        	str.append(delimiter);
        	
        	str.append("routeType: \"");
        	str.append(routeType.name());
        	str.append("\"");
        	str.append(delimiter);
        	
        	str.append("collapseManeuver: \"");
        	str.append(collapseManeuver);
        	str.append("\"");
        	str.append(delimiter);
        	
        	str.append("criteria: \"");
        	// Prints null when no criteria are set, which matches what is sent in the request.
        	str.append(getCriteriaAsString());
        	str.append("\"");
        	
            str.append("}");
            
            return str.toString();
        }
    }
}
