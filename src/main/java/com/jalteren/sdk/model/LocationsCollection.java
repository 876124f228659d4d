/*
 * Maps a JSON response whose "result" array becomes a list of locations, plus the inherited status
 * fields, and renders itself as JSON for toString.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocationsCollection  extends JSONEntityBase {
	
	@SerializedName("result")
	private List<Location> locations;

	/**
	 * Null until deserialization fills the list.
	 */
	public List<Location> getLocations(){
		return this.locations; 
	}
	
	@Override
	public final String toString() {
		try {
			// NaN or infinite doubles are written rather than rejected.
			Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
			return gson.toJson(this);
		} catch(Exception ex) {
			return String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), ex.toString());
		}
	}
}
