/*
 * Holds the vendor credentials, gateway base URL and version string that the SDK needs. An
 * instance is built by one of two factories, from the default properties file or from a named
 * file, using the loading methods inherited from Settings. Both factories create a fresh object
 * and fill it in place. isValid then decides whether the result is usable, and version plays no
 * part in that check.
 */
package com.jalteren.sdk;

import android.content.Context;
import android.text.TextUtils;

public class JalterenConfig extends Settings {

	@PropertyName(name = "vendorToken")
	private String vendorToken;
	
	@PropertyName(name = "vendorId")
	private String vendorId;
	
	@PropertyName(name = "baseURL")
	private String baseUrl      = "https://api.mobile.jalteren.com/MobileGateway/mobile.ashx";
		
	private String version      = "android_sdk_v1";
	
	/**
	 * Performs no checks on context and no validation, so callers must call isValid themselves, as
	 * JalterenCore.validate does.
	 */
	public static JalterenConfig loadDefaultOptions(Context context) {
		JalterenConfig opts = new JalterenConfig();
		opts.loadFromProperties(context);
		return opts;
	}
	
	public static JalterenConfig loadOptions(Context context, String filename) throws JalterenException{
		// Both checks run before any object is created, so a bad argument never produces a
		// half-loaded config.
		if (context == null) {
			throw new JalterenConfigException(JalterenConfigException.INVALID_CONTEXT);
		}
		if (TextUtils.isEmpty(filename)) {
			throw new JalterenConfigException(JalterenConfigException.INVALID_CONFIG_FILE_NAME);
		}
		JalterenConfig opts = new JalterenConfig();
		opts.loadFromProperties(context, filename);
		return opts;
	}
	
	@Override
	public String getDefaultPropertiesFilename() {
		return "inrixconfig.properties";
	}

	@Override
	public boolean isValid() {
		// TextUtils.isEmpty treats null and "" alike, so any of these three fields that was never
		// set fails the check. baseUrl fails only if it was replaced by null or "".
		return !TextUtils.isEmpty(this.vendorId) &&
				!TextUtils.isEmpty(this.vendorToken) &&
				!TextUtils.isEmpty(this.baseUrl);
	}

	public String getVendorToken() {
		return vendorToken;
	}

	public void setVendorToken(String vendorToken) {
		this.vendorToken = vendorToken;
	}

	public String getVendorId() {
		return vendorId;
	}

	public void setVendorId(String vendorId) {
		this.vendorId = vendorId;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
