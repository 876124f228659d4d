package com.jalteren.sdk;

import android.location.Location;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.model.ReportDataResponse;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.ConfigurationAdapter;
import com.jalteren.sdk.utils.JalterenDateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The AnalyticsManager is used for usage analytics and management.
 */
public class AnalyticsManager {

    /**
     * The AnalyticsManager logger.
     */
    private final Logger logger = LoggerFactory.getLogger(AnalyticsManager.class);

    /**
     * The {@link RequestFactory} instance.
     */
    private RequestFactory factory;

    /**
     * Initializes a new instance of the AnalyticsManager class.
     */
    AnalyticsManager() {
        this(new RequestFactory());
    }

    /**
     * Initializes a new instance of the AnalyticsManager class with given {@link RequestFactory}.
     * 
     * @param factory The {@link RequestFactory} instance.
     */
    AnalyticsManager(final RequestFactory factory) {
        this.factory = factory;
    }

    // #region Analytics

    /**
     * Sends the usage information for specified product.
     * 
     * @param options {@link ReportDataOptions} for data to report.
     * @param listener {@link IReportDataListener} Callback to be invoked when the list have been returned.
     * 
     * @return ICancellable interface to terminate the request.
     */
    public final ICancellable reportData(final ReportDataOptions options, final IReportDataListener listener) {

        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(AnalyticsManagerException.class);
        }
        
        if (listener == null) {
            throw JalterenException.getCallbackRequiredException().as(AnalyticsManagerException.class);
        }
        
        // The message is built eagerly through toString(), so the map is walked even when debug
        // logging is off.
        this.logger.debug("reportData with options: {}", options.toString());

        List<HashMap<String, String>> data = new LinkedList<HashMap<String, String>>();
        // The options' own map goes into the request without a copy, so changing the options later
        // can change what this request holds.
        data.add(options.getParameters());

        return this.factory.createReportDataRequest(data, new Response.Listener<ReportDataResponse>() {

            @Override
            public final void onResponse(final ReportDataResponse data) {
                AnalyticsManager.this.logger.trace("Response: {}.", data);
                listener.onResult(data);
            }
        }, new Response.ErrorListener() {

            @Override
            public final void onErrorResponse(final VolleyError error) {
                // Volley's error is wrapped in the SDK's Error type so listeners see one error
                // type for every failure.
                listener.onError(new Error(error));
            }

        }).execute();
    }

    // #end region

    /**
     * Defines the signature of the receiver method for {@link #reportData(ReportDataOptions, IReportDataListener)} function response.
     */
    public interface IReportDataListener extends IDataResponseListener<ReportDataResponse> {
    }

    /**
     * Options for {@link AnalyticsManager#reportData(ReportDataOptions, IReportDataListener)}.
     */
    public static final class ReportDataOptions {

        /**
         * Property key.
         */
        static final String PROPERTY_SOURCE = "source";
        static final String PROPERTY_VERSION = "version";
        static final String PROPERTY_USERID = "userid";
        static final String PROPERTY_TIMESTAMP = "timestamp";
        static final String PROPERTY_TYPE = "type";
        static final String PROPERTY_LATITUDE = "latitude";
        static final String PROPERTY_LONGITUDE = "longitude";

        /**
         * Not configurable.
         */
        static final String PROPERTY_SDK_VERSION = "sdkversion";
        static final String PROPERTY_APP_VERSION = "appversion";

        /**
         * Property limitations.
         */
        static final int SOURCE_MAX_LENGTH = 50;
        static final int VERSION_MAX_LENGTH = 20;
        static final int TYPE_MAX_LENGTH = 20;

        /**
         * Validate patterns.
         */
        static final String STRING_VALIDATION_PATTERN = "^[0-9A-Za-z.-]+$";
        /**
         * The pattern is compiled once and shared. It allows only ASCII letters, digits, dots and
         * hyphens, so spaces and underscores are rejected.
         */
        static final Pattern VALIDATION_PATTERN = Pattern.compile(STRING_VALIDATION_PATTERN);

        /**
         * Map holds analytics properties.
         */
        private HashMap<String, String> propertyMap = new HashMap<String, String>();

        /**
         * For get property in the {@link #ReportDataOptions(String, String, String)}.
         */
        private GeolocationController geolocationController;

        /**
         * For get default properties in the {@link #ReportDataOptions(String, String, String)}.
         */
        private ConfigurationAdapter configAdapter;

        /**
         * Initializes a new instance of the ReportDataOptions class with given application source, version and type of data.
         * 
         * @param source Application source.
         * @param version Source version.
         * @param type Data type.
         */
        public ReportDataOptions(final String source, final String version, final String type) {
            this(GeolocationController.getInstance(), new ConfigurationAdapter(), source, version, type);
        }

        /**
         * Initializes a new instance of the ReportDataOptions class with given {@link GeolocationController}, {@link ConfigurationAdapter}, application source, version and type of data.
         * 
         * @param geolocationController A GeolocationController instance.
         * @param configAdapter A ConfigurationAdapter instance.
         * @param source Application source.
         * @param version Source version.
         * @param type Data type.
         */
        ReportDataOptions(final GeolocationController geolocationController, final ConfigurationAdapter configAdapter, final String source, final String version, final String type) {

            this.geolocationController = geolocationController;
            this.configAdapter = configAdapter;

            // Source, version and type are checked first, so an invalid value throws before the
            // device id or location is read.
            ReportDataOptions instance = this.setSource(source).setVersion(version).setType(type);

            // update userId
            instance.setUserId(this.configAdapter.getDeviceId());

            // Get last known location
            Location lastKnownLocation = this.geolocationController.getLastKnownLocation();

            // default latitude
            double latitude;
            // default longitude
            double longitude;

            // With no last known location the report goes out with latitude and longitude both set
            // to 0.
            if (lastKnownLocation == null) {
                // Set default 0, 0 location if it can't be determined
                latitude = 0;
            } else {
                latitude = lastKnownLocation.getLatitude();
            }

            if (lastKnownLocation == null) {
                longitude = 0;
            } else {
                longitude = lastKnownLocation.getLongitude();
            }

            instance.setLatitude(latitude);
            instance.setLongitude(longitude);

            // set default date
            instance.setReportDate(new Date());

            // set sdk version
            instance.propertyMap.put(ReportDataOptions.PROPERTY_SDK_VERSION, this.configAdapter.getSdkVersion());

            // set app version
            instance.propertyMap.put(ReportDataOptions.PROPERTY_APP_VERSION, this.configAdapter.getAppVersion());
        }

        /**
         * Sets the application source.
         * 
         * @param value The application source.
         * @throws AnalyticsManagerException This is thrown when one of the parameters violates the data validation rules
         * 
         * @return An instance of the {@link ReportDataOptions} that contains the value of the source
         */
        public final ReportDataOptions setSource(final String value) {

            // Determine if null.
            if (TextUtils.isEmpty(value)) {
                throw JalterenException.getParameterNullException("source")
                        .as(AnalyticsManagerException.class);
            }

            // if source string length > 50
            if (value.length() > SOURCE_MAX_LENGTH) {
                // throw exception for parameter more then allowed limit
                throw new AnalyticsManagerException(AnalyticsManagerException.PARAMETER_EXCEEDS_ALLOWED_LIMIT);
            }

            // if source string contain illegal characters
            if (!VALIDATION_PATTERN.matcher(value).matches()) {
                // throw exception for parameter with invalid symbols
                throw new AnalyticsManagerException(AnalyticsManagerException.PARAMETER_CONTAINS_INVALID_SYMBOLS);
            }

            this.propertyMap.put(PROPERTY_SOURCE, value);

            return this;
        }

        /**
         * Sets application source version.
         * 
         * @param value The source version.
         * @throws AnalyticsManagerException This is thrown when one of the parameters violates the data validation rules
         * 
         * @return An instance of the {@link ReportDataOptions} that contains the value of the version
         */
        public final ReportDataOptions setVersion(final String value) {

            // Determine if null.
            if (TextUtils.isEmpty(value)) {
                throw JalterenException.getParameterNullException("version")
                        .as(AnalyticsManagerException.class);
            }

            // if version string length > 20
            if (value.length() > VERSION_MAX_LENGTH) {
                // throw exception for parameter more then allowed limit
                throw new AnalyticsManagerException(AnalyticsManagerException.PARAMETER_EXCEEDS_ALLOWED_LIMIT);
            }

            // if version string contain illegal characters
            if (!VALIDATION_PATTERN.matcher(value).matches()) {
                // throw exception for parameter with invalid symbols
                throw new AnalyticsManagerException(AnalyticsManagerException.PARAMETER_CONTAINS_INVALID_SYMBOLS);
            }

            this.propertyMap.put(PROPERTY_VERSION, value);

            return this;
        }

        /**
         * Assigns device Id information for the report data.
         * 
         * @param value Id of the device.
         * @throws AnalyticsManagerException This is thrown when one of the parameters violates the data validation rules
         * 
         * @return An instance of the {@link ReportDataOptions} that contains the value of the user id
         */
        final ReportDataOptions setUserId(final String value) {

            // Determine if null.
            if (TextUtils.isEmpty(value)) {
                throw JalterenException.getParameterNullException("userId")
                        .as(AnalyticsManagerException.class);
            }

            this.propertyMap.put(PROPERTY_USERID, value);

            return this;
        }

        /**
         * Set data capture date.
         * 
         * @param value Date of the data capture.
         * 
         * @return An instance of the {@link ReportDataOptions} that contains the value of the timestamp
         */
        public final ReportDataOptions setReportDate(final Date value) {

            // The date's string form comes from JalterenDateUtils; the constructor fills in the time
            // of construction until this is called again.
            this.propertyMap.put(PROPERTY_TIMESTAMP, JalterenDateUtils.getStringFromDate(value));

            return this;
        }

        /**
         * Associates the report type information for this row.
         * 
         * @param value Your product-specific type information.
         * @throws AnalyticsManagerException This is thrown when one of the parameters violates the data validation rules
         * 
         * @return An instance of the {@link ReportDataOptions} that contains the value of the type
         */
        public final ReportDataOptions setType(final String value) {

            // Determine if null.
            if (TextUtils.isEmpty(value)) {
                throw JalterenException.getParameterNullException("type")
                        .as(AnalyticsManagerException.class);
            }

            // if type string length > 20
            if (value.length() > TYPE_MAX_LENGTH) {
                // throw exception for parameter more then allowed limit
                throw new AnalyticsManagerException(AnalyticsManagerException.PARAMETER_EXCEEDS_ALLOWED_LIMIT);
            }

            // if type string contain illegal characters
            if (!VALIDATION_PATTERN.matcher(value).matches()) {
                // throw exception for parameter with invalid symbols
                throw new AnalyticsManagerException(AnalyticsManagerException.PARAMETER_CONTAINS_INVALID_SYMBOLS);
            }

            this.propertyMap.put(PROPERTY_TYPE, value);

            return this;
        }

        /**
         * Set the latitude at which this data was captured.
         * 
         * @param value Latitude of the data.
         * 
         * @return An instance of the {@link ReportDataOptions} that contains the value of the latitude
         */
        final ReportDataOptions setLatitude(final double value) {

            this.propertyMap.put(PROPERTY_LATITUDE, String.valueOf(value));

            return this;
        }

        /**
         * Set the longitude at which this data was captured.
         * 
         * @param value Longitude of the data.
         * 
         * @return An instance of the {@link ReportDataOptions} that contains the value of the longitude
         */
        final ReportDataOptions setLongitude(final double value) {

            this.propertyMap.put(PROPERTY_LONGITUDE, String.valueOf(value));

            return this;
        }

        /**
         * Adds custom parameter to reported data.
         * 
         * @param key A key name for your property.
         * @param value The value of property.
         * 
         * @return An instance of the {@link ReportDataOptions} that contains the custom parameter
         */
        public final ReportDataOptions addCustomParameter(final String key, final String value) {

            // No check is made here, so a custom key can overwrite a standard property such as
            // source or timestamp, and that value is what gets reported.
            this.propertyMap.put(key, value);

            return this;
        }

        /**
         * Get parameters to report data request.
         * 
         * @return Parameters map.
         */
        final HashMap<String, String> getParameters() {
            return this.propertyMap;
        }

        @Override
        public final String toString() {

            StringBuilder sb = new StringBuilder();

            sb.append("options = {");

            // A HashMap has no set order, so the keys can print in any order.
            for (String key : this.propertyMap.keySet()) {
                String value = this.propertyMap.get(key);

                sb.append(key);
                sb.append(": \"");
                sb.append(value);
                sb.append("\", ");
            }

            // Removes the trailing ", ". The constructor always stores several keys, so the
            // builder is never too short for this.
            sb.delete(sb.length() - 2, sb.length());
            sb.append("}");

            return sb.toString();
        }

    }

    /**
     * Triggered by the {@link AnalyticsManager} to indicate success/failure of an action.
     */
    public static final class AnalyticsManagerException extends JalterenException {

        /** The BASE error code for this class.*/
        private static final int BASE_ERROR_CODE = 10000;

        /** The PARAMETER_EXCEEDS_ALLOWED_LIMIT error code.*/
        public static final int PARAMETER_EXCEEDS_ALLOWED_LIMIT = BASE_ERROR_CODE;

        /** The PARAMETER_CONTAINS_INVALID_SYMBOLS error code.*/
        public static final int PARAMETER_CONTAINS_INVALID_SYMBOLS = BASE_ERROR_CODE + 1;

        /** Set the version id. */
        private static final long serialVersionUID = 1L;

        /** Add the error messages to the error message map. */
        static {
            JalterenException.errorMap.put(AnalyticsManagerException.PARAMETER_EXCEEDS_ALLOWED_LIMIT, "Parameter exceeds allowed limit");
            JalterenException.errorMap.put(AnalyticsManagerException.PARAMETER_CONTAINS_INVALID_SYMBOLS, "Parameter contains invalid symbols");
        }

        /**
         * Create a new instance of the class with the given message code.
         * @param messageCode An integer message code.
         */
        AnalyticsManagerException(final int messageCode) {
            super(messageCode);
        }

        /**
         * Create a new instance of the class with the given message and message code.
         * @param message A String message
         * @param messageCode An integer message code.
         */
        AnalyticsManagerException(final String message, final int messageCode) {
            super(message, messageCode);
        }
    }
}
