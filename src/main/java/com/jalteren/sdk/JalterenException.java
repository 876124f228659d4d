/*
 * An unchecked SDK exception that carries an integer error code, with codes grouped in blocks of
 * 1000 per area. Messages come from a static SparseArray shared with subclasses, and each subclass
 * adds its own entries from a static block. So the int constructor finds a subclass's text only
 * once that subclass has loaded, and otherwise falls back to an "Unknown error code" message.
 * Helper factories build the common general exceptions. getVolleyError turns a code's message into
 * a VolleyError, and as() rebuilds the same message and code as a chosen subclass.
 */
package com.jalteren.sdk;

import android.text.TextUtils;
import android.util.SparseArray;

import com.android.volley.VolleyError;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

public class JalterenException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * This is a String.format pattern, and %d receives the numeric error code.
	 */
	private static final String UNKNOWN_ERROR_CODE_MESSAGE = "Unknown error code: %d.";	
			
	/**
	 * The general codes 1000 to 1005 fill the first block, so OPTIONS_REQUIRED equals BASE.
	 */
	public static final int OPTIONS_REQUIRED 					= 1000;
	public static final int CALLBACK_REQUIRED 					= 1001;
	public static final int PARAMETER_NULL 						= 1002;
	public static final int INVALID_GEOPOINT					= 1003;
	public static final int API_NOT_AVAILABLE					= 1004;
	public static final int INVALID_RESPONSE					= 1005;
	
	private static final int BASE = 1000;
	/**
	 * Each area starts at BASE times n, for example 2000 for users and 12000 for config. Codes
	 * from different areas stay apart while each area uses fewer than 1000 codes.
	 */
	protected static final int USER_MANAGER_BASE_ERROR 			= BASE * 2;
	protected static final int TRAFFIC_MANAGER_BASE_ERROR 		= BASE * 3;
	protected static final int ROUTE_MANAGER_BASE_ERROR 		= BASE * 4;
	protected static final int PARKING_MANAGER_BASE_ERROR 		= BASE * 5;
	protected static final int LOCATIONS_MANAGER_BASE_ERROR 	= BASE * 6;
	protected static final int INCIDENTS_MANAGER_BASE_ERROR 	= BASE * 7;
	protected static final int TILE_MANAGER_BASE_ERROR 			= BASE * 8;
	protected static final int GAS_STATIONS_MANAGER_BASE_ERROR 	= BASE * 9;
	protected static final int ANALYTICS_MANAGER_BASE_ERROR 	= BASE * 10;
	protected static final int ALERTS_MANAGER_BASE_ERROR 		= BASE * 11;
	protected static final int JALTEREN_CONFIG_BASE_ERROR 			= BASE * 12;
	protected static final int AUTHENTICATION_BASE_ERROR 		= BASE * 13;
	protected static final int COMPOSITE_TILE_BASE_ERROR 		= BASE * 14;
	protected static final int SDK_CONFIG_BASE_ERROR 			= BASE * 15;
		
	/**
	 * The map is keyed by error code. It is protected so that subclasses add their messages to
	 * this single map.
	 */
	protected static final SparseArray<String> 	errorMap = new SparseArray<String>();	
	
	static{
		errorMap.put(CALLBACK_REQUIRED, 	"Callback / listener parameter is required.");
		errorMap.put(OPTIONS_REQUIRED,		"Options parameter is required.");
		errorMap.put(PARAMETER_NULL, 		"Parameter is null or empty.");		
		errorMap.put(INVALID_GEOPOINT,		"Invalid geopoint value.");		
		errorMap.put(API_NOT_AVAILABLE,		"This API is not currently supported.");		
		errorMap.put(INVALID_RESPONSE,		"Received invalid response.");		

		// This 12000 message is overwritten by JalterenConfigException once that class loads, so the
		// text for 12000 depends on load order.
		errorMap.put(JALTEREN_CONFIG_BASE_ERROR, 		"RequestExecutor is not initialised!");

	}

	private final int errorCode;	

	/**
	 * The message is fixed at construction, so entries added to errorMap afterwards do not change
	 * an existing exception.
	 */
	public JalterenException(int errorCode) {				
		super(getErrorMessageString(errorCode));
		this.errorCode = errorCode;		
	}

	public JalterenException(String message, int errorCode) {				
		super(message);
		this.errorCode = errorCode;		
	}
	
	public final int getErrorCode() {
		return errorCode;
	}
	
	private final static String getErrorMessageString(int errorCode){
		// Passing null as the default lets isEmpty cover both a missing entry and an empty one.
		// For example, an unregistered code 4242 yields "Unknown error code: 4242."
		String message = errorMap.get(errorCode, null);
		if (TextUtils.isEmpty(message)) {
			message = String.format(Locale.getDefault(), UNKNOWN_ERROR_CODE_MESSAGE, errorCode);
		}		
		return message;		
	}
	
	/**
	 * The VolleyError carries only the message text and not the numeric code.
	 */
	public static final VolleyError getVolleyError(int errorCode) {
		return new VolleyError(getErrorMessageString(errorCode));
	}
	
	final static JalterenException getOptionsRequiredException() {
		return new JalterenException(JalterenException.OPTIONS_REQUIRED);
	}
	
	final static JalterenException getCallbackRequiredException() {
		return new JalterenException(JalterenException.CALLBACK_REQUIRED);
	}
	
	final static JalterenException getParameterNullException(final String param) {
		// This anonymous subclass keeps code 1002 but appends the parameter name to the message.
		// For example, "origin" gives "Parameter is null or empty. Parameter: 'origin'."
		return new JalterenException(JalterenException.PARAMETER_NULL) {			
			@Override
			public String getMessage() {				
				return String.format("%s Parameter: '%s'.", super.getMessage(), param);
			}
		};
	}

    /**
     * The method copies getMessage(), including any text appended by an override, and the code
     * into a new instance of clz. setAccessible allows a non-public constructor to be used. The
     * new exception gets its own stack trace and no cause. On any reflective failure the stack
     * trace is printed and the method returns null, so callers must handle a null result.
     */
    final <T extends JalterenException> T as(Class<T> clz) {
        try {
            Constructor<T> constr = clz.getDeclaredConstructor(String.class, int.class);
            constr.setAccessible(true);
            return constr.newInstance(getMessage(), getErrorCode());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
}
