/*
 * Defines configuration error codes 12000 to 12003 and registers their messages in the errorMap
 * inherited from JalterenException when this class loads.
 */
package com.jalteren.sdk;

/**
 * Codes for configuration failures; all sit in the 12000 range, which matches
 * JALTEREN_CONFIG_BASE_ERROR in JalterenException.
 */
public final class JalterenConfigException extends JalterenException {
	private static final long serialVersionUID = 1L;

	private static final int BASE_ERROR_CODE = 12000;

	public static final int SDK_NOT_INITIALIZED = BASE_ERROR_CODE;
	
	public static final int INVALID_CONFIG_FILE = 12001;
	
	public static final int INVALID_CONFIG_FILE_NAME = 12002;
	
	public static final int INVALID_CONTEXT = 12003;
		
	static {
		errorMap.put(SDK_NOT_INITIALIZED, 	"Jalteren SDK is not initialized.");
		errorMap.put(INVALID_CONFIG_FILE, "Jalteren configuration file is not valid.");
		errorMap.put(INVALID_CONFIG_FILE_NAME, "Config file name is null or empty");
		errorMap.put(INVALID_CONTEXT, "Context provided is null");
	}
	
	/**
	 * The superclass looks the message up in errorMap. This class's static block has run before
	 * any instance exists, so these four codes always resolve to the texts above.
	 */
	public JalterenConfigException(int errorCode) {
		super(errorCode);
	}
	
	/**
	 * This constructor leaves errorMap out of the message. JalterenException.as needs its exact
	 * (String, int) signature.
	 */
	public JalterenConfigException(String message, int errorCode) {
		super(message, errorCode);
	}
	
}
