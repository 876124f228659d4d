package com.jalteren.sdk;

import android.location.Location;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.IncidentCollection;
import com.jalteren.sdk.model.IncidentReportResult;
import com.jalteren.sdk.model.JSONEntityBase;
import com.jalteren.sdk.model.SDKConfig;
import com.jalteren.sdk.phs.Phs;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.ConfigurationAdapter;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The IncidentsManager class provides functionality for the incident API.
 */
@SuppressWarnings("WeakerAccess")
public final class IncidentsManager implements IRefreshableActions<IncidentsManager.ACTIONS>
{
    final private Logger logger = LoggerFactory.getLogger(IncidentsManager.class);

    /** Filters incidents by roadway constructions. */
    @SuppressWarnings("unused")
    public static final int INCIDENT_TYPE_CONSTRUCTION = 1;

    /** Filters incidents by periodic events. */
    @SuppressWarnings("unused")
    public static final int INCIDENT_TYPE_EVENT = 2;

    /** Filters incidents by traffic flow. */
    @SuppressWarnings("unused")
    public static final int INCIDENT_TYPE_FLOW = 3;

    /** Filters incidents by road accidents. */
    @SuppressWarnings("unused")
    public static final int INCIDENT_TYPE_ACCIDENT = 4;

    /** Filters incidents by police activities. */
    @SuppressWarnings("unused")
    public static final int INCIDENT_TYPE_POLICE = 6;

    /** Filters events by hazards. */
    public static final int INCIDENT_TYPE_HAZARD = 8;

    /** Filters incidents by severity value 0. */
    @SuppressWarnings("unused")
    public static final int INCIDENT_SEVERITY_0 = 0;

    /** Filters incidents by severity value 1. */
    @SuppressWarnings("unused")
    public static final int INCIDENT_SEVERITY_1 = 1;

    /** Filters incidents by severity value 2. */
    @SuppressWarnings("unused")
    public static final int INCIDENT_SEVERITY_2 = 2;

    /** Filters incidents by severity value 3. */
    @SuppressWarnings("unused")
    public static final int INCIDENT_SEVERITY_3 = 3;

    /** Filters incidents by severity value 4. */
    @SuppressWarnings("unused")
    public static final int INCIDENT_SEVERITY_4 = 4;

    /** Collect events from JALTEREN only */
    @SuppressWarnings("unused")
    public static final int INCIDENT_SOURCE_INRIXONLY = 1;
    /** Collect events from community */
    @SuppressWarnings("unused")
    public static final int INCIDENT_SOURCE_COMMUNITY = 2;
    /** Collect events from JALTEREN only and community */
    @SuppressWarnings("unused")
    public static final int INCIDENT_SOURCE_ALL = 255;

    /** Result will contain all incidents. */
    public static final int INCIDENT_RESULT_TYPE_ALL = 0xFFFF;

    /** Result will contain incidents. */
    public static final int INCIDENT_RESULT_TYPE_INCIDENTS = 1;

    /** Result will contain roadway construction. */
    public static final int INCIDENT_RESULT_TYPE_CONSTRUCTION = 2;

    /** Result will contain periodic events. */
    public static final int INCIDENT_RESULT_TYPE_EVENTS = 4;

    /** Result will contain congestion events. */
    @SuppressWarnings("unused")
    public static final int INCIDENT_RESULT_TYPE_CONGESTION = 8;

    /** Result will contain police events. */
    public static final int INCIDENT_RESULT_TYPE_POLICE = 16;

    /** Result will contain hazards. */
    public static final int INCIDENT_RESULT_TYPE_HAZARD = 32;

    /** Result will contain road closure. */
    @SuppressWarnings("unused")
    public static final int INCIDENT_RESULT_TYPE_ROAD_CLOSURE = 64;

    private final RequestFactory factory;

    private final SDKConfigManager configManager;

    /**
     * Initializes SDK's manager class and its internal members.
     *
     * @param factory an instance of request factory to be used.
     * @param configManager an instance of the SDK configuration manager to be used.
     */
    IncidentsManager(final RequestFactory factory, final SDKConfigManager configManager)
    {
        this.factory = factory;
        this.configManager = configManager;
    }

    /**
     * Initializes SDK's manager class and its internal members.
     */
    IncidentsManager()
    {
        // The production constructor uses a new request factory and the shared configuration
        // singleton. The other constructor allows both to be injected.
        this(new RequestFactory(), SDKConfigManager.getInstance());
    }

    /**
     * Get refresh interval for type of action that is referenced by <code>ACTIONS</code>
     * enumerator.
     *
     * @param action one of the possible actions from <code>ACTIONS</code> enumerator.
     * @return refresh interval.
     */
    @Override
    public int getRefreshInterval(ACTIONS action)
    {
        // A null action is rejected rather than falling through to the default interval of 0.
        if (action == null)
        {
            throw JalterenException.getParameterNullException("action").as(IncidentsManagerException.class);
        }
        SDKConfig.IncidentsConfig incidentsConfig = configManager.getIncidentsConfig();
        int interval;
        switch (action)
        {
            case GET_INCIDENTS:
                interval = incidentsConfig.getRefreshListInterval();
                break;
            // Actions other than GET_INCIDENTS have no refresh interval, and 0 is returned for
            // them.
            default:
                interval = 0;
                break;
        }
        return interval;
    }

    /**
     * Gets a collection of incidents for the region described by a bounding box.
     *
     * @param getIncidentOptions input {@link IncidentBoxOptions} object that describes action and parameters.
     * @param callback           input callback that accepts collection of incidents.
     * @return instance of {@link ICancellable}.
     * @throws JalterenException JalterenException will be thrown if parameters are invalid.
     */
    @SuppressWarnings("unused")
    public ICancellable getIncidentsInBox(final IncidentBoxOptions getIncidentOptions, final IIncidentsResponseListener callback) throws JalterenException
    {
        ICancellable result = null;

        if (getIncidentOptions == null)
        {
            throw JalterenException.getOptionsRequiredException().as(IncidentsManagerException.class);
        }
        if (callback == null)
        {
            throw JalterenException.getCallbackRequiredException().as(IncidentsManagerException.class);
        }
        logger.debug("Get incidents in box: {}.", getIncidentOptions);
        final IIncidentsResponseListener listener = callback;
        // The request is started by execute() before this method returns, and its handle is
        // returned so the caller can cancel it. Callbacks can therefore arrive after the return.
        result = factory.createIncidentsInBoxRequest(
                getIncidentOptions.getCorner1(),
                getIncidentOptions.getCorner2(),
                getIncidentOptions.getIncidentTypeAsString(),
                getIncidentOptions.getIncidentSourceAsString(),
                getIncidentOptions.getSeverityAsString(),
                new Response.Listener<IncidentCollection>()
                {
                    @Override
                    public void onResponse(final IncidentCollection incidents)
                    {
                        logger.trace("Response: {}.", incidents);
                        // The listener receives only the inner list, and the collection is assumed
                        // to be non-null here.
                        listener.onResult(incidents.getIncidents());
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Volley errors are wrapped in the SDK's Error so that every listener
                        // receives one error type.
                        listener.onError(new Error(error));
                    }
                }
        ).execute();
        return result;
    }

    /**
     * Gets a collection of incidents for the region described by a center and a radius.
     *
     * @param getIncidentOptions input {@link IncidentRadiusOptions} object that describes action and parameters.
     * @param callback           input callback that accepts collection of incidents.
     * @return instance of {@link ICancellable}.
     * @throws JalterenException JalterenException will be thrown if parameters are invalid.
     */
    @SuppressWarnings("unused")
    public ICancellable getIncidentsInRadius(final IncidentRadiusOptions getIncidentOptions, final IIncidentsResponseListener callback) throws JalterenException
    {
        ICancellable result = null;

        if (getIncidentOptions == null)
        {
            throw JalterenException.getOptionsRequiredException().as(IncidentsManagerException.class);
        }
        if (callback == null)
        {
            throw JalterenException.getCallbackRequiredException().as(IncidentsManagerException.class);
        }
        logger.debug("Get incidents in radius: {}.", getIncidentOptions);
        final IIncidentsResponseListener listener = callback;
        // Units are taken from the options. If the caller never calls setUnits, they come from the
        // user setting captured when the options were built.
        result = factory.createIncidentsInRadiusRequest(
                getIncidentOptions.getCenter(),
                getIncidentOptions.getRadius(),
                getIncidentOptions.getUnits(),
                getIncidentOptions.getIncidentTypeAsString(),
                getIncidentOptions.getIncidentSourceAsString(),
                getIncidentOptions.getSeverityAsString(),
                new Response.Listener<IncidentCollection>()
                {
                    @Override
                    public void onResponse(final IncidentCollection incidents)
                    {
                        logger.trace("Response: {}.", incidents);
                        // This is the same unwrapping as the box search, and the collection is
                        // assumed to be non-null here.
                        listener.onResult(incidents.getIncidents());
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        listener.onError(new Error(error));
                    }
                }
        ).execute();
        return result;
    }

    /**
     * Reports an incident. Because the incident gets submitted in the background,
     * the calling program needs to provide a callback function to indicate the success or fail results
     * of the reporting operation.
     *
     * @param reportIncidentOptions input {@link IncidentReportOptions} object which contains all attributes for the
     *                              report incident operation.
     * @param callback              input callback that accepts either the incident
     *                              or reports an error when operation could not be completed.
     * @return instance of {@link ICancellable}, or null if the incident type is not supported.
     * @throws JalterenException JalterenExceptions will be thrown if parameters are invalid.
     */
    @SuppressWarnings("unused")
    public ICancellable reportIncident(final IncidentReportOptions reportIncidentOptions, final IIncidentReportListener callback)
    {
        ICancellable result = null;

        if (reportIncidentOptions == null)
        {
            throw JalterenException.getOptionsRequiredException().as(IncidentsManagerException.class);
        }
        if (callback == null)
        {
            throw JalterenException.getCallbackRequiredException().as(IncidentsManagerException.class);
        }

        // ID and version must either both be specified or both be omitted
        if (reportIncidentOptions.getId() != null || reportIncidentOptions.getVersion() != null)
        {
            // Code 1062 does not follow the 7000-based numbering of the other codes, so keep it in
            // step with whatever maps that number.
            if ((reportIncidentOptions.getId() != null && reportIncidentOptions.getVersion() == null) ||
                    (reportIncidentOptions.getId() == null && reportIncidentOptions.getVersion() != null))
            {
                throw new IncidentsManagerException(IncidentsManagerException.REQUIRED_INCIDENT_REPORT_PARAMETERS_MISSING);
            }
        }
        logger.debug("Reporting incident: {}.", reportIncidentOptions);
        final IIncidentReportListener listener = callback;
        final Response.Listener<IncidentReportResult> successListener = new Response.Listener<IncidentReportResult>()
        {
            @Override
            public void onResponse(final IncidentReportResult incidentReportResult)
            {
                logger.trace("Response: {}.", incidentReportResult);
                if (incidentReportResult.getIncident() == null)
                {
                    // A success response that has no incident is turned into an error with code
                    // 1005, so the listener's onResult never gets null.
                    listener.onError(new Error(JalterenException.getVolleyError(1005)));
                }
                else
                {
                    listener.onResult(incidentReportResult.getIncident());
                }
            }
        };
        final Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                listener.onError(new Error(error));
            }
        };

        // Only accident, police, construction and hazard types send a request. Any other type,
        // including a type set to null through setType, never reaches the factory. Note that a
        // null Integer would throw NullPointerException when it is unboxed for this switch.
        switch (reportIncidentOptions.getIncidentType())
        {
            case IncidentsManager.INCIDENT_TYPE_ACCIDENT:
                result = factory.createIncidentReportAccidentRequest(
                        reportIncidentOptions.getId(),
                        reportIncidentOptions.getVersion(),
                        reportIncidentOptions.getLocation(),
                        reportIncidentOptions.getDescription(),
                        reportIncidentOptions.getSideOfRoad().ordinal(),
                        successListener,
                        errorListener).execute();
                break;

            case IncidentsManager.INCIDENT_TYPE_POLICE:
                result = factory.createIncidentReportPoliceRequest(
                        reportIncidentOptions.getId(),
                        reportIncidentOptions.getVersion(),
                        reportIncidentOptions.getLocation(),
                        reportIncidentOptions.getDescription(),
                        reportIncidentOptions.getSideOfRoad().ordinal(),
                        successListener,
                        errorListener).execute();
                break;

            case IncidentsManager.INCIDENT_TYPE_CONSTRUCTION:
                result = factory.createIncidentReportConstructionRequest(
                        reportIncidentOptions.getId(),
                        reportIncidentOptions.getVersion(),
                        reportIncidentOptions.getLocation(),
                        reportIncidentOptions.getDescription(),
                        reportIncidentOptions.getSideOfRoad().ordinal(),
                        successListener,
                        errorListener).execute();
                break;

            case IncidentsManager.INCIDENT_TYPE_HAZARD:
                result = factory.createIncidentReportHazardRequest(
                        reportIncidentOptions.getId(),
                        reportIncidentOptions.getVersion(),
                        reportIncidentOptions.getLocation(),
                        reportIncidentOptions.getDescription(),
                        reportIncidentOptions.getSideOfRoad().ordinal(),
                        successListener,
                        errorListener
                ).execute();
                break;
            default:
                // No request is sent and the callback is never invoked, and the method returns
                // null. Callers must handle a null ICancellable.
                logger.warn("Incident type is not supported.");
                break;
        }

        return result;
    }

    /**
     * Reviews an incident. Because the incident gets submitted in the background,
     * the calling program needs to provide a callback function to indicate the success or fail results
     * of the reporting operation.
     *
     * @param reviewIncidentOptions input {@link IncidentReviewOptions} object which contains all attributes for the
     *                              review incident operation.
     * @param callback              input callback that accepts boolean value true
     *                              or reports an error when operation could not be completed.
     * @return instance of {@link ICancellable}.
     * @throws JalterenException JalterenException will be thrown if parameters are invalid.
     */
    @SuppressWarnings("unused")
    public ICancellable reviewIncident(final IncidentReviewOptions reviewIncidentOptions, final IIncidentReviewListener callback)
    {
        ICancellable result = null;
        if (reviewIncidentOptions == null)
        {
            throw JalterenException.getOptionsRequiredException().as(IncidentsManagerException.class);
        }
        if (callback == null)
        {
            throw JalterenException.getCallbackRequiredException().as(IncidentsManagerException.class);
        }
        logger.debug("Reviewing incident: {}.", reviewIncidentOptions);
        final IIncidentReviewListener listener = callback;
        result = factory.createIncidentReviewRequest(
                reviewIncidentOptions.getId(),
                reviewIncidentOptions.getVersion(),
                reviewIncidentOptions.getConfirmed(),
                new Response.Listener<JSONEntityBase>()
                {
                    @Override
                    public void onResponse(JSONEntityBase incident)
                    {
                        logger.trace("Response: {}.", incident);
                        // The response body is only logged, and any success response is reported
                        // as true.
                        listener.onResult(true);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        listener.onError(new Error(error));
                    }
                }
        ).execute();
        return result;
    }

    /**
     * Deletes an incident. Because the incident gets submitted in the background,
     * the calling program needs to provide a callback function to indicate the success or fail results
     * of the reporting operation.
     *
     * @param deleteIncidentOptions input {@link IncidentDeleteOptions} object which contains all attributes for the
     *                              delete incident operation.
     * @param callback              input callback that accepts boolean value true
     *                              or reports an error when operation could not be completed.
     * @return instance of {@link ICancellable}.
     * @throws JalterenException JalterenException will be thrown if parameters are invalid.
     */
    @SuppressWarnings("unused")
    public ICancellable deleteIncident(final IncidentDeleteOptions deleteIncidentOptions, final IIncidentDeleteListener callback)
    {
        ICancellable result = null;
        if (deleteIncidentOptions == null)
        {
            throw JalterenException.getOptionsRequiredException().as(IncidentsManagerException.class);
        }
        if (callback == null)
        {
            throw JalterenException.getCallbackRequiredException().as(IncidentsManagerException.class);
        }
        logger.debug("Deleting incident: {}.", deleteIncidentOptions);
        final IIncidentDeleteListener listener = callback;
        result = factory.createIncidentCancelRequest(
                deleteIncidentOptions.getId(),
                deleteIncidentOptions.getVersion(),
                new Response.Listener<JSONEntityBase>()
                {
                    @Override
                    public void onResponse(JSONEntityBase incident)
                    {
                        logger.trace("Response: {}.", incident);
                        // The response body is only logged, and any success response is reported
                        // as true.
                        listener.onResult(true);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        listener.onError(new Error(error));
                    }
                }
        ).execute();
        return result;
    }

    /**
     * Exception thrown by the IncidentsManager when parameters are invalid.
     * Each error is identified by an integer error code.
     */
    @SuppressWarnings("unused")
    public static final class IncidentsManagerException extends JalterenException
    {
        /**
         * Codes 7000 to 7006 belong to this manager, and each one needs a message in errorMap
         * below.
         */
        private static final int BASE_ERROR_CODE = 7000;

        /** The incident severity value is invalid. */
        public static final int INVALID_INCIDENT_SEVERITY = BASE_ERROR_CODE;

        /** The corner 1 parameter value is invalid. */
        public static final int INVALID_CORNER1 = BASE_ERROR_CODE + 1;

        /** The corner 2 parameter value is invalid. */
        public static final int INVALID_CORNER2 = BASE_ERROR_CODE + 2;

        /** The center parameter value is invalid. */
        public static final int INVALID_CENTER = BASE_ERROR_CODE + 3;

        /** The radius value is invalid. */
        public static final int INVALID_RADIUS = BASE_ERROR_CODE + 4;

        /** The incident ID provided is invalid. */
        public static final int INVALID_INCIDENT_ID = BASE_ERROR_CODE + 5;

        /** The version provided is invalid. */
        public static final int INVALID_INCIDENT_VERSION = BASE_ERROR_CODE + 6;

        /** The required incident report parameters are missing. */
        public static final int REQUIRED_INCIDENT_REPORT_PARAMETERS_MISSING = 1062;

        private static final long serialVersionUID = 1L;

        /**
         * These messages are registered in the shared errorMap when the class is loaded, so a code
         * is only resolvable after this class has been initialised.
         */
        static
        {
            errorMap.put(INVALID_INCIDENT_SEVERITY, "Invalid incident severity value.");
            errorMap.put(INVALID_CORNER1, "Invalid corner 1 parameter value.");
            errorMap.put(INVALID_CORNER2, "Invalid corner 2 parameter value.");
            errorMap.put(INVALID_CENTER, "Invalid center parameter value.");
            errorMap.put(INVALID_RADIUS, "Invalid radius value.");
            errorMap.put(INVALID_INCIDENT_ID, "Invalid incident id. Value must be greater than 0.");
            errorMap.put(INVALID_INCIDENT_VERSION, "Invalid incident version. Value must be greater or equal 1.");
            errorMap.put(REQUIRED_INCIDENT_REPORT_PARAMETERS_MISSING, "Required incident report parameters are missing.");
        }

        /**
         * Throws new <code>IncidentsManagerException</code> with specified error code.
         *
         * @param errorCode status code of this exception.
         */
        IncidentsManagerException(int errorCode)
        {
            super(errorCode);
        }

        /**
         * Throws new <code>IncidentsManagerException</code> with specified error message and code.
         *
         * @param errorMessage message that overrides original error message.
         * @param errorCode status code of this exception.
         */
        IncidentsManagerException(String errorMessage, int errorCode)
        {
            super(errorMessage, errorCode);
        }
    }

    /** Representation of input parameters for IncidentsManager#getIncidentsInBox method. */
    @SuppressWarnings("unused")
    public static final class IncidentBoxOptions extends IncidentOptions
    {
        private GeoPoint corner1;
        private GeoPoint corner2;

        /**
         * Constructs a new {@link IncidentBoxOptions} instance with given parameters.
         *
         * @param corner1 corner of bounding box
         * @param corner2 corner of bounding box
         */
        public IncidentBoxOptions(final GeoPoint corner1, final GeoPoint corner2)
        {
            // The setters are used so that the constructor enforces the same validity checks as
            // later calls.
            setCorner1(corner1);
            setCorner2(corner2);
        }

        /** Specifies what types of incidents to search for. */
        @Override
        public IncidentBoxOptions setIncidentType(int incidentType)
        {
            return (IncidentBoxOptions) super.setIncidentType(incidentType);
        }

        /** Specifies where events should be collected from. */
        @Override
        public IncidentBoxOptions setIncidentSource(int incidentSource)
        {
            return (IncidentBoxOptions) super.setIncidentSource(incidentSource);
        }

        /**
         * Specifies what severity of incidents to search for.
         * Severity values can range anywhere from 0 to 4.
         * The result will contain incidents with the severities specified.
         * The maximum number of severity parameter that can be specified is 5.
         */
        @Override
        public IncidentBoxOptions setSeverity(Integer[] severity)
        {
            return (IncidentBoxOptions) super.setSeverity(severity);
        }

        /** Gets one of two corners of the bounding box for the search. */
        GeoPoint getCorner1()
        {
            return this.corner1;
        }

        /** Sets one of two corners of the bounding box for the search. */
        public IncidentBoxOptions setCorner1(GeoPoint corner1)
        {
            if (!GeoPoint.isValid(corner1))
            {
                throw new IncidentsManagerException(IncidentsManagerException.INVALID_CORNER1);
            }
            this.corner1 = corner1;
            return this;
        }

        /** Gets the other of two corners of the bounding box for the search. */
        GeoPoint getCorner2()
        {
            return this.corner2;
        }

        /** Sets the other of two corners of the bounding box for the search. */
        public IncidentBoxOptions setCorner2(GeoPoint corner2)
        {
            if (!GeoPoint.isValid(corner2))
            {
                throw new IncidentsManagerException(IncidentsManagerException.INVALID_CORNER2);
            }
            this.corner2 = corner2;
            return this;
        }

        /** Provides IncidentBoxOptions object as string. */
        @Override
        public String toString()
        {
            return getClass().getSimpleName() + " = " + "{" +
                    "incidentType: \"" + getIncidentType() + "\", " +
                    "incidentTypeString: \"" + getIncidentTypeAsString() + "\", " +
                    "incidentSource: \"" + getIncidentSource() + "\", " +
                    "incidentSourceString: \"" + getIncidentSourceAsString() + "\", " +
                    "severity: \"" + getSeverityAsString() + "\", " +
                    "corner1: \"" + corner1 + "\", " +
                    "corner2: \"" + corner2 + "\"" +
                    "}";
        }

    }

    /** Representation of input parameters for IncidentsManager#getIncidentsInRadius method. */
    @SuppressWarnings("unused")
    public static final class IncidentRadiusOptions extends IncidentOptions
    {
        private GeoPoint center;
        private double radius;
        private UserPreferences.UNIT units;

        /**
         * Constructs a new {@link com.jalteren.sdk.IncidentsManager.IncidentRadiusOptions}
         * instance with given parameters.
         *
         * @param center search center
         * @param radius radius of search
         */
        public IncidentRadiusOptions(final GeoPoint center, final double radius)
        {
            // The setters are used so that a center that fails GeoPoint.isValid, or a radius of 0
            // or less, is rejected at construction.
            setCenter(center);
            setRadius(radius);
            // Will use preferred units from user settings for radius.
            this.units = UserPreferences.getSettingUnits();
        }

        /** Specifies what types of incidents to search for. */
        @Override
        public IncidentRadiusOptions setIncidentType(int incidentType)
        {
            return (IncidentRadiusOptions) super.setIncidentType(incidentType);
        }

        /** Specifies where events should be collected from. */
        @Override
        public IncidentRadiusOptions setIncidentSource(int incidentSource)
        {
            return (IncidentRadiusOptions) super.setIncidentSource(incidentSource);
        }

        /**
         * Specifies what severity of incidents to search for.
         * Severity values can range anywhere from 0 to 4.
         * The result will contain incidents with the severities specified.
         * The maximum number of severity parameter that can be specified is 5.
         */
        @Override
        public IncidentRadiusOptions setSeverity(Integer[] severity)
        {
            return (IncidentRadiusOptions) super.setSeverity(severity);
        }

        /** Gets the incident search center. */
        GeoPoint getCenter()
        {
            return this.center;
        }

        /** Sets the incident search center. */
        public IncidentRadiusOptions setCenter(GeoPoint center)
        {
            if (!GeoPoint.isValid(center))
            {
                throw new IncidentsManagerException(IncidentsManagerException.INVALID_CENTER);
            }
            this.center = center;
            return this;
        }

        /** Gets the radius (in miles or kilometers, depending on 'units' parameter) around the search center. */
        double getRadius()
        {
            return this.radius;
        }

        /** Sets the radius (in miles or kilometers, depending on 'units' parameter) around the search center. */
        public IncidentRadiusOptions setRadius(double radius)
        {
            // Zero and negative values are rejected. NaN passes this test because every comparison
            // with NaN is false.
            if (radius <= 0)
            {
                throw new IncidentsManagerException(IncidentsManagerException.INVALID_RADIUS);
            }
            this.radius = radius;
            return this;
        }

        /** Gets the units used to quantify the search radius. */
        UserPreferences.UNIT getUnits()
        {
            return this.units;
        }

        /** Sets the units used to quantify the search radius. */
        public IncidentRadiusOptions setUnits(final UserPreferences.UNIT units)
        {
            if (units == null)
            {
                throw JalterenException.getParameterNullException("units").as(IncidentsManagerException.class);
            }
            this.units = units;
            return this;
        }

        /** Provides IncidentRadiusOptions object as string. */
        @Override
        public String toString()
        {
            return getClass().getSimpleName() + " = " + "{" +
                    "incidentType: \"" + getIncidentType() + "\", " +
                    "incidentTypeString: \"" + getIncidentTypeAsString() + "\", " +
                    "incidentSource: \"" + getIncidentSource() + "\", " +
                    "incidentSourceString: \"" + getIncidentSourceAsString() + "\", " +
                    "severity: \"" + getSeverityAsString() + "\", " +
                    "center: \"" + center + "\", " +
                    "radius: \"" + getRadius() + "\", " +
                    "units: \"" + units.toString() + "\"" +
                    "}";
        }
    }

    /** Representation of common input parameters for IncidentsManager#getIncidentsIn... methods. */
    abstract static class IncidentOptions
    {
        private Integer[] severity;
        /**
         * By default every result type and every source are requested, so neither setter has to be
         * called.
         */
        private int incidentType = INCIDENT_RESULT_TYPE_ALL;
        private int incidentSource = INCIDENT_SOURCE_ALL;

        /** Gets the type of the incident. */
        int getIncidentType()
        {
            return this.incidentType;
        }

        /** Sets the type of the incident. */
        public IncidentOptions setIncidentType(int incidentType)
        {
            this.incidentType = incidentType;
            return this;
        }

        /** Gets source of incidents. */
        int getIncidentSource()
        {
            return this.incidentSource;
        }

        /** Sets source of incidents. */
        public IncidentOptions setIncidentSource(int incidentSource)
        {
            this.incidentSource = incidentSource;
            return this;
        }

        /** Gets the severity of incidents to search for. */
        String getSeverityAsString()
        {
            // A null array is passed on as null rather than as an empty string. For example {0, 3,
            // 4} becomes "0,3,4".
            return severity == null ? null : TextUtils.join(",", this.severity);
        }

        /** Sets the severity of incidents to search for. */
        public IncidentOptions setSeverity(Integer[] severity)
        {
            // A null array skips validation and clears any severity set earlier. An empty array
            // passes and is stored, and later joins to an empty string.
            if (severity != null)
            {
                // At most five entries are allowed, which is enough for each of the severities 0
                // to 4 once, but duplicates are not rejected.
                if (severity.length > 5)
                {
                    throw new IncidentsManagerException(IncidentsManagerException.INVALID_INCIDENT_SEVERITY);
                }
                for (int i = 0; i < severity.length; i++)
                {
                    // Each element is unboxed here, so a null element throws NullPointerException
                    // instead of IncidentsManagerException.
                    if (severity[i] < 0 || severity[i] > 4)
                    {
                        throw new IncidentsManagerException(IncidentsManagerException.INVALID_INCIDENT_SEVERITY);
                    }
                }

            }
            // The caller's array is stored by reference, so later edits to it by the caller change
            // what gets sent, and those edits are not validated.
            this.severity = severity;
            return this;
        }

        /** Helper to create string representation of incident type. */
        String getIncidentTypeAsString()
        {
            String result;
            // Only the low 16 bits are compared, so any value with all of bits 0 to 15 set, such
            // as 0xFFFF or -1, is sent as "all" even if higher bits are also set.
            if ((this.incidentType & 0xFFFF) == INCIDENT_RESULT_TYPE_ALL)
            {
                result = "all";
            }
            else
            {
                // Each known bit adds one name in a fixed order, so 0x15 (1 + 4 + 16) becomes
                // "incident,events,police". A value with none of these bits set, such as 0 or 128,
                // yields an empty string.
                List<String> flags = new LinkedList<String>();
                if ((this.incidentType & INCIDENT_RESULT_TYPE_INCIDENTS) == INCIDENT_RESULT_TYPE_INCIDENTS)
                {
                    flags.add("incident");
                }
                if ((this.incidentType & INCIDENT_RESULT_TYPE_CONSTRUCTION) == INCIDENT_RESULT_TYPE_CONSTRUCTION)
                {
                    flags.add("construction");
                }
                if ((this.incidentType & INCIDENT_RESULT_TYPE_EVENTS) == INCIDENT_RESULT_TYPE_EVENTS)
                {
                    flags.add("events");
                }
                if ((this.incidentType & INCIDENT_RESULT_TYPE_POLICE) == INCIDENT_RESULT_TYPE_POLICE)
                {
                    flags.add("police");
                }
                if ((this.incidentType & INCIDENT_RESULT_TYPE_CONGESTION) == INCIDENT_RESULT_TYPE_CONGESTION)
                {
                    flags.add("congestion");
                }
                if ((this.incidentType & INCIDENT_RESULT_TYPE_HAZARD) == INCIDENT_RESULT_TYPE_HAZARD)
                {
                    flags.add("hazard");
                }
                if ((this.incidentType & INCIDENT_RESULT_TYPE_ROAD_CLOSURE) == INCIDENT_RESULT_TYPE_ROAD_CLOSURE)
                {
                    flags.add("roadclosure");
                }
                result = TextUtils.join(",", flags);
            }
            return result;
        }

        /** Helper to create string representation of incident source. */
        String getIncidentSourceAsString()
        {
            String result;
            // Only the low 8 bits are compared, so 255 or any value whose low byte is 0xFF is sent
            // as "All".
            if ((this.incidentSource & 0xFF) == INCIDENT_SOURCE_ALL)
            {
                result = "All";
            }
            else
            {
                // 1 gives "inrixonly", 2 gives "community" and 3 gives "inrixonly,community". A
                // value with neither bit set, such as 0, yields an empty string.
                List<String> sourceFlags = new LinkedList<String>();
                if ((this.incidentSource & INCIDENT_SOURCE_INRIXONLY) == INCIDENT_SOURCE_INRIXONLY)
                {
                    sourceFlags.add("inrixonly");
                }
                if ((this.incidentSource & INCIDENT_SOURCE_COMMUNITY) == INCIDENT_SOURCE_COMMUNITY)
                {
                    sourceFlags.add("community");
                }
                result = TextUtils.join(",", sourceFlags);
            }
            return result;
        }

    }

    /** The representation of roadway sides. */
    @SuppressWarnings("unused")
    public enum RoadSide
    {
        /** Use this enumeration to set road side as my side of road for the incident you are reporting. */
        MY_SIDE,
        /** Use this enumeration to set road side as other side of road for the incident you are reporting. */
        OTHER_SIDE,
        /** Use this enumeration to set road side as cross left for the incident you are reporting. */
        CROSS_LEFT,
        /** Use this enumeration to set road side as cross right for the incident you are reporting. */
        CROSS_RIGHT
    }

    /** Representation of common input parameters for IncidentsManager#reportIncident, IncidentsManager#reviewIncident and IncidentsManager#deleteIncident methods. */
    static abstract class IncidentModifyOptions
    {
        private Long incidentId;
        private Integer incidentVersion;

        /** Gets the incident identifier. */
        Long getId()
        {
            return this.incidentId;
        }

        /** Sets the incident identifier. */
        public IncidentModifyOptions setId(final Long incidentId)
        {
            // A null id throws NullPointerException through unboxing, so an id cannot be cleared
            // back to null once set. The id must be greater than 0, as the registered message says.
            if (incidentId <= 0)
            {
                throw new IncidentsManagerException(IncidentsManagerException.INVALID_INCIDENT_ID);
            }
            this.incidentId = incidentId;
            return this;
        }

        /** Gets the version number for the incident. */
        Integer getVersion()
        {
            return this.incidentVersion;
        }

        /** Sets the version number for the incident. */
        public IncidentModifyOptions setVersion(final Integer incidentVersion)
        {
            // Versions start at 1. A null version throws NullPointerException through unboxing.
            if (incidentVersion < 1)
            {
                throw new IncidentsManagerException(IncidentsManagerException.INVALID_INCIDENT_VERSION);
            }
            this.incidentVersion = incidentVersion;
            return this;
        }
    }

    /** Representation of input parameters for IncidentsManager#reportIncident methods. */
    @SuppressWarnings("unused")
    public static final class IncidentReportOptions extends IncidentModifyOptions
    {
        private Integer incidentType;
        private String description;
        /**
         * The default is MY_SIDE, so reports have a side of road unless the caller sets null.
         */
        private RoadSide sideOfRoad = RoadSide.MY_SIDE;
        private Phs location;

        /**
         * Constructs a new {@link IncidentReportOptions} instance with given parameters.
         *
         * @param incidentType of the incident.
         */
        public IncidentReportOptions(int incidentType)
        {
            this(incidentType, GeolocationController.getInstance(), new ConfigurationAdapter());
        }

        /**
         * Constructs a new {@link IncidentReportOptions} instance with given parameters.
         *
         * @param incidentType of the incident.
         * @param geoLocationController provides access to the device's current geolocation.
         * @param configAdapter provides access to internal SDK configuration.
         */
        IncidentReportOptions(int incidentType, IGeolocationController geoLocationController, ConfigurationAdapter configAdapter)
        {
            this.incidentType = incidentType;
            // The location is taken once, at construction. If no location is known, it stays null
            // and the request is built without one, because there is no setter for it.
            Location currentLocation = geoLocationController.getLastKnownLocation();
            if (currentLocation != null)
            {
                // The vehicle id from configuration is combined with the fix into the Phs sent
                // with the report.
                this.location = new Phs(currentLocation, configAdapter.getVehicleId());
            }
        }

        /** Sets the incident identifier. */
        public IncidentReportOptions setId(Long id)
        {
            return (IncidentReportOptions) super.setId(id);
        }

        /** Sets the version number for the incident. */
        public IncidentReportOptions setVersion(Integer version)
        {
            return (IncidentReportOptions) super.setVersion(version);
        }

        /** Gets the probe handle descriptor for incident. */
        Phs getLocation()
        {
            return this.location;
        }

        /** Gets the incident type. */
        Integer getIncidentType()
        {
            return this.incidentType;
        }

        /** Sets the incident type. */
        public IncidentReportOptions setType(final Integer type)
        {
            // This bypasses the constructor's type. Unsupported or null types only show up later
            // in reportIncident.
            this.incidentType = type;
            return this;
        }

        /** Gets the description of the incident. */
        String getDescription()
        {
            return this.description;
        }

        /** Sets the description of the incident. */
        public IncidentReportOptions setDescription(String description)
        {
            this.description = description;
            return this;
        }

        /** Gets the roadway side. */
        RoadSide getSideOfRoad()
        {
            return this.sideOfRoad;
        }

        /** Sets the roadway side. */
        public IncidentReportOptions setSideOfRoad(RoadSide sideOfRoad)
        {
            this.sideOfRoad = sideOfRoad;
            return this;
        }

        /** Retrieves set of options that you need to document a police incident. */
        @SuppressWarnings("unused")
        public static IncidentReportOptions getReportPoliceOptions()
        {
            return new IncidentReportOptions(IncidentsManager.INCIDENT_TYPE_POLICE);
        }

        /**
         * Retrieves set of options that you need to document an accident incident.
         */
        @SuppressWarnings("unused")
        public static IncidentReportOptions getReportAccidentOptions()
        {
            return new IncidentReportOptions(IncidentsManager.INCIDENT_TYPE_ACCIDENT);
        }

        /** Retrieves set of options that you need to document a construction incident. */
        @SuppressWarnings("unused")
        public static IncidentReportOptions getReportConstructionOptions()
        {
            return new IncidentReportOptions(IncidentsManager.INCIDENT_TYPE_CONSTRUCTION);
        }

        /** Retrieves set of options that you need to document a hazard incident. */
        @SuppressWarnings("unused")
        public static IncidentReportOptions getReportHazardOptions()
        {
            return new IncidentReportOptions(IncidentsManager.INCIDENT_TYPE_HAZARD);
        }

        /** Provides IncidentReportOptions object as string. */
        @Override
        public String toString()
        {
            return getClass().getSimpleName() + " = " + "{" +
                    "incidentId: \"" + getId() + "\", " +
                    "incidentVersion: \"" + getVersion() + "\", " +
                    "type: \"" + getIncidentType() + "\", " +
                    "location: \"" + (getLocation() == null ? null : getLocation().toQueryString(false)) + "\", " +
                    "description: \"" + getDescription() + "\", " +
                    "sideOfRoad: \"" + getSideOfRoad() + "\"" +
                    "}";
        }

    }

    /** Representation of input parameters for IncidentsManager#reviewIncident method. */
    public static final class IncidentReviewOptions extends IncidentModifyOptions
    {
        private boolean confirmed;

        /**
         * Constructs an {@link IncidentReviewOptions} object used to review an incident represented by the provided
         * identifier and version number.
         * Initial state of the object's parameter 'confirmed' is set to true. Use setConfirmed method to change it.
         *
         * @param incidentId identifier of incident.
         * @param incidentVersion version number of incident.
         */
        public IncidentReviewOptions(long incidentId, int incidentVersion)
        {
            // The primitive arguments are boxed, so these checks cannot meet a null. An invalid id
            // or version makes the constructor throw.
            setId(incidentId);
            setVersion(incidentVersion);
            // A review confirms the incident by default, and setConfirmed(false) is needed to
            // dispute it.
            this.confirmed = true;
        }

        /** Sets the incident identifier. */
        @SuppressWarnings("unused")
        public IncidentReviewOptions setId(Long id)
        {
            return (IncidentReviewOptions) super.setId(id);
        }

        /** Sets the version number for the incident. */
        @SuppressWarnings("unused")
        public IncidentReviewOptions setVersion(Integer version)
        {
            return (IncidentReviewOptions) super.setVersion(version);
        }

        /** Gets the state of the incident. */
        boolean getConfirmed()
        {
            return this.confirmed;
        }

        /** Sets the state of the incident. */
        @SuppressWarnings("unused")
        public IncidentReviewOptions setConfirmed(boolean confirmed)
        {
            this.confirmed = confirmed;
            return this;
        }

        /** Provides IncidentReviewOptions object as string. */
        @Override
        public String toString()
        {
            return getClass().getSimpleName() + " = " + "{" +
                    "incidentId: \"" + getId() + "\", " +
                    "incidentVersion: \"" + getVersion() + "\", " +
                    "confirmed: \"" + getConfirmed() + "\"" +
                    "}";
        }

    }

    /** Representation of input parameters for IncidentsManager#deleteIncident method. */
    public static final class IncidentDeleteOptions extends IncidentModifyOptions
    {
        /**
         * Constructs an {@link IncidentDeleteOptions} object used to delete an incident represented by the provided
         * identifier and version number.
         *
         * @param incidentid incident identifier
         * @param incidentVersion incident version number
         */
        public IncidentDeleteOptions(long incidentid, int incidentVersion)
        {
            // The checks are the same as for a review. An id of 0 or more and a version of 1 or
            // more are required.
            setId(incidentid);
            setVersion(incidentVersion);
        }

        /** Sets the incident identifier. */
        @SuppressWarnings("unused")
        public IncidentDeleteOptions setId(Long id)
        {
            return (IncidentDeleteOptions) super.setId(id);
        }

        /** Sets the version number for the incident. */
        @SuppressWarnings("unused")
        public IncidentDeleteOptions setVersion(Integer version)
        {
            return (IncidentDeleteOptions) super.setVersion(version);
        }

        /** Provides IncidentDeleteOptions object as string. */
        @Override
        public String toString()
        {
            return getClass().getSimpleName() + " = " + "{" +
                    "incidentId: \"" + getId() + "\", " +
                    "incidentVersion: \"" + getVersion() + "\"" +
                    "}";
        }
    }

    /**
     * A callback with a list of incidents.
     */
    @SuppressWarnings("unused")
    public interface IIncidentsResponseListener extends IDataResponseListener<List<Incident>> {}

    /**
     * A callback for reported incident.
     */
    @SuppressWarnings("unused")
    public interface IIncidentReportListener extends IDataResponseListener<Incident> {}

    /**
     * A callback with result of incident review that indicates success or failure.
     */
    @SuppressWarnings("unused")
    public interface IIncidentReviewListener extends IDataResponseListener<Boolean> {}

    /**
     * A callback with result of incident delete that indicates success or failure.
     */
    @SuppressWarnings("unused")
    public interface IIncidentDeleteListener extends IDataResponseListener<Boolean> {}

    /** Refreshable action for schedule call of IncidentsManager#getIncidents* methods. */
    @SuppressWarnings("unused")
    public enum ACTIONS
    {
        /** Indicates that this type of action is refreshable: getIncidents*. */
        GET_INCIDENTS
    }
}
