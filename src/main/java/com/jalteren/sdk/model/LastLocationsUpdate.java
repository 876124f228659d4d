/*
 * Maps a JSON response whose "result" object carries three last-update timestamps as strings, and
 * turns each into a Date on first request, caching it in its own field.
 */
package com.jalteren.sdk.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LastLocationsUpdate  extends JSONEntityBase {
    /**
     * The 'Z' is quoted, so it is matched as literal text, not as a zone offset.
     */
    final private String JALTEREN_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    final private String JALTEREN_DEFAULT_TIMEZONE = "UTC";
    
    @SerializedName("result")
	private Result result;

	private Date lastLocationsUpdate;
	private Date lastCustomRoutesUpdate;
	private Date lastDepartureAlertsUpdate;
	
	public LastLocationsUpdate(){
	}
	
	/**
	 * Returns null without a result; a null parse is not cached, so an empty or unparseable string
	 * is parsed again on every call.
	 */
	public Date getLastLocationsUpdate(){
		if (result == null){
			return null;
		}
		if (this.lastLocationsUpdate == null){
			this.lastLocationsUpdate = getDateFromString(this.result.getLastLocationsUpdateStr());
		}
		return this.lastLocationsUpdate;
	}

	public Date getLastCustomRoutesUpdate(){
		if (result == null){
			return null;
		}
		if (this.lastCustomRoutesUpdate == null){
			this.lastCustomRoutesUpdate = getDateFromString(this.result.getLastCustomRoutesUpdateStr());
		}
		return this.lastCustomRoutesUpdate;
	}

	public Date getLastDepartureAlertsUpdate(){
		if (result == null){
			return null;
		}
		if (this.lastDepartureAlertsUpdate == null){
			this.lastDepartureAlertsUpdate = getDateFromString(this.result.getLastDepartureAlertsUpdateStr());
		}
		return this.lastDepartureAlertsUpdate;
	}


	@SuppressLint("SimpleDateFormat")
	private Date getDateFromString(final String dateString){
		Date date = null;
		// A null or empty string returns null without creating a formatter.
		if (TextUtils.isEmpty(dateString)){
			return date;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(this.JALTEREN_TIME_FORMAT);
		// Because the pattern treats 'Z' as text, the zone must be set here or the time would be
		// read in the device's default zone.
		sdf.setTimeZone(TimeZone.getTimeZone(this.JALTEREN_DEFAULT_TIMEZONE));
		try {
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			// A malformed string is only logged, and null is returned.
			e.printStackTrace();
		}
		return date;
	}

	@Override
	public final String toString() {
		try {
			// Special floating-point values are allowed so they do not make serialization fail.
			Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
			return gson.toJson(this);
		} catch(Exception ex) {
			return String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), ex.toString());
		}
	}
}
