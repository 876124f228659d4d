package com.jalteren.sdk.utils;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.sdk.JalterenException;
import com.jalteren.sdk.model.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class GeoUtils {

	/**
	 * Kilometres per statute mile. Dividing by it converts km to miles, e.g. 10 km gives about
	 * 6.21 mi.
	 */
	public static final double KM_MILE_CONVERSION_FACTOR = 1.609344d;
	
	
	/**
	 * Checks whether Latitude-Longitude coordinates is located in Europe.
	 * Works fast, but could give incorrect data in some situations.
	 * e.g. Asian poins will be returned as Europe.
	 * @param geoPoint location
	 * @return if such coordinates are located in Europe.
	 */
	public static boolean isEurope(GeoPoint geoPoint) {
		// Only the longitude is checked. Anything at or east of -30 degrees counts as Europe,
		// whatever the latitude.
		if (geoPoint.getLongitude() < -30) {
			return false;
		}
		return true;
	}
	
	/**
	 * Converts distance from kilometers to Miles.
	 * @param km value in kilometers
	 * @return value in miles
	 */
	public static double kmToMi(double km) {
		return km / KM_MILE_CONVERSION_FACTOR;
	}
	
	private static double toRadians(double deg) {
		return Math.PI * deg / 180;
	}

	/**
	 * Calculates approximate distance between 2 GPS coordinates. Result returned in units defined by the user unit settings
	 */
	 public static double distance(double lat1, double lon1, double lat2, double lon2) {
		 // Haversine formula on a sphere of radius 6371 km. For example, one degree of latitude
		 // gives about 111.19 km.
		 double earthRadius = 6371; //km
		 double dLat = toRadians(lat2 - lat1);
	     double dLon = toRadians(lon2 - lon1);
	     double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2); 
	     double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	     double ret = earthRadius * c;
		
		 UserPreferences.UNIT units = UserPreferences.getSettingUnits();
		 
		 // Any unit setting other than METERS, including null, returns miles.
		 if (units != UserPreferences.UNIT.METERS) {
		 	ret = kmToMi(ret);
		 }
		
		return ret;
	 }
	
	/**
	 * Calculates Approximate Distance between 2 GPS Coordinates
	 * @param firstCoordinates GPS object 1
	 * @param secondCoordinates GPS object 2
	 * @return Returns the approximate distance in units defined by the user unit settings.
	 */
	public static double distanceKM(GeoPoint firstCoordinates, GeoPoint secondCoordinates) {
		// Null points throw an JalterenException with code 1003. The result follows the user unit
		// setting, so it may be in miles.
		if (firstCoordinates == null || secondCoordinates == null)
			throw new JalterenException(1003);
			
		double dist = distance(firstCoordinates.getLatitude(), firstCoordinates.getLongitude(),
                secondCoordinates.getLatitude(), secondCoordinates.getLongitude());
					
		return dist;
	}
	
 	public static double getAreaOfBox(GeoPoint corner1, GeoPoint corner2, UserPreferences.UNIT outputUnits) {        
 		double area = Double.NaN;
 		// Invalid corners, or corners sharing a latitude or a longitude, give NaN. Width is
 		// measured along corner1's latitude and height along corner1's longitude. The area is in
 		// square miles or square metres, as outputUnits asks, whatever the user unit setting.
 		if (GeoPoint.isValid(corner1) && GeoPoint.isValid(corner2) && corner1.getLatitude() != corner2.getLatitude() && corner1.getLongitude() != corner2.getLongitude()) {
 			double width = GeoUtils.distanceKM(corner1, new GeoPoint(corner1.getLatitude(), corner2.getLongitude()));
 			double height = GeoUtils.distanceKM(corner1, new GeoPoint(corner2.getLatitude(), corner1.getLongitude()));
 			// distanceKM answers in the user's units: bring both sides to kilometres first.
 			if (UserPreferences.getSettingUnits() != UserPreferences.UNIT.METERS) {
 				width *= KM_MILE_CONVERSION_FACTOR;
 				height *= KM_MILE_CONVERSION_FACTOR;
 			}
 			if (outputUnits == UserPreferences.UNIT.MILES) {
 				width = GeoUtils.kmToMi(width);
 				height = GeoUtils.kmToMi(height); 
 			} else {
 				width *= 1000;
 				height *= 1000;
 			}
 			area = width * height;
 		}
 		return area;
 	}
 	
 	public static double getAreaOfCircle(double radius) {
		double area = Double.NaN;
		// A NaN radius and an area that overflows to infinity both return NaN. A negative radius
		// still gives a positive area.
		if (!Double.isNaN(radius)) {
			area = Math.PI * radius * radius;
			if (Double.isInfinite(area)) {
				area = Double.NaN;
			}
		}
		return area;
	}
 	
 	public static  List<LatLng> pointsToLatLng(List<GeoPoint> points) {
 		ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
 		// A null list throws NullPointerException.
 		for (GeoPoint point : points)
 		{
 			latLngs.add(point.toLatLng());
 		}
 		return latLngs;
 	}
 	
 	public static List<GeoPoint> latLngToPoints(List<LatLng> latLngs) {
 		ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
 		for (LatLng latLng : latLngs)
 		{
 			points.add(GeoPoint.fromLatLng(latLng));
 		}
 		return points;
 	}
}
