/*
 * Reads a device registration reply from XML with the Simple framework; strict=false lets unknown
 * elements pass, and a missing DeviceId leaves the id null. toString renders the object as JSON
 * through Gson.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DeviceRegister extends XMLEntityBase {

	@Element(name = "DeviceId", required = false)
	public String deviceId;

	public String getDeviceId() {
		return deviceId;
	}

	@SuppressWarnings("nls")
    @Override
	public final String toString() {
		String result = null;
		try {
			Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
			result = gson.toJson(this);
		} catch (Exception e) {
			result = String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), e.toString());
		}
		return result;
	}

}
