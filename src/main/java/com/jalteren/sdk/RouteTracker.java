package com.jalteren.sdk;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.sdk.google.maputils.MapPointsTree;
import com.jalteren.sdk.google.maputils.SphericalUtil;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.Route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks a position against one route. Route points and incidents are held in spatial trees, which
 * are built on a background thread in setRoute. Queries wait for that build by taking and
 * returning the single permit.
 */
public class RouteTracker {

	class RouteIncidentPoint implements MapPointsTree.IGeoLocatable,
			Comparable<RouteIncidentPoint> {

		/**
		 * Set once an incident has been returned by getIncidentCluster. It stays set for as long
		 * as this tree lives, so a new setRoute call starts every incident unalerted again.
		 */
		boolean alreadyAlerted = false;

		Incident model;
		RoutePoint routePoint;
		GeoPoint geoPoint;

		RouteIncidentPoint(Incident point, RoutePoint routePoint) {
			model = point;
			this.routePoint = routePoint;

			geoPoint = new GeoPoint(model.getLatitude(), model.getLongitude());
		}

		@Override
		public LatLng getGeoPoint() {
			return geoPoint.toLatLng();
		}

		@Override
		public int compareTo(RouteIncidentPoint another) {
			// Truncates the difference to int, so two incidents snapped less than one meter apart
			// along the route compare as equal. A gap wider than the int range would overflow the
			// cast.
			return (int) (routePoint.distanceFromOrigin - another.routePoint.distanceFromOrigin);
		}

	}

	class RoutePoint implements MapPointsTree.IGeoLocatable {

		GeoPoint model;
		/**
		 * Cumulative great-circle length in meters from the first route point to this one. It is
		 * never decreasing along the route.
		 */
		double distanceFromOrigin;

		RoutePoint(GeoPoint point, double distanceFromOrigin) {
			model = point;
			this.distanceFromOrigin = distanceFromOrigin;
		}

		@Override
		public LatLng getGeoPoint() {
			return model.toLatLng();
		}
	}

	/**
	 * Parameter to set the distance from route for search in meters.
	 */
	public static final int ROUTE_SNAPPING_DEFAULT_METERS = 200;

	private MapPointsTree<RoutePoint> routeTree;
	private MapPointsTree<RouteIncidentPoint> incidentsTree;
	private Route model;
	private Logger logger = LoggerFactory.getLogger(RouteTracker.class);

	private Semaphore lock = new Semaphore(1); // single permit, held while the route trees are built

	/**
	 * A null route only clears the existing route tree. It leaves model and incidentsTree in
	 * place, so isOnRoute keeps reporting against a cleared tree instead of logging "not ready".
	 */
	public void setRoute(final Route route) {
		if (route == null) {
			if (routeTree != null) {
				routeTree.clear();
			}

			return;
		}

		// The permit is taken here and released only by the build thread. Callers of the query
		// methods therefore block until both trees and model are assigned.
		lock.acquireUninterruptibly(); // aquire permit

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				routeTree = new MapPointsTree<RoutePoint>(
						wrapRoutePoints(route.getPoints()));
				incidentsTree = new MapPointsTree<RouteIncidentPoint>(
						wrapIncidents(route.getIncidents(), routeTree));

				// Assigned after both trees, so a non-null model means both trees were built at
				// least once.
				model = route; // potentially added incidents can be
								// referenced using this object

				lock.release();
			}
		});

		t.setPriority(Thread.NORM_PRIORITY);
		t.start();

	}

	public boolean isOnRoute(LatLng location) {
		boolean onRoute = false;

		// Acquiring and at once releasing the permit only waits for a build in progress. It holds
		// nothing during the query itself.
		lock.acquireUninterruptibly(); // there is a lock - it is a hack to
										// at least wait routeTree to be
										// initialized properly and avoid to use
										// direct "synchronized" call in method

		lock.release();

		if (model == null) {
			logger.error("Attempt to get route status while it is not readY!!!");
		} else {

			// On route means at least one route vertex lies within ROUTE_SNAPPING_DEFAULT_METERS.
			// Long gaps between vertices can give false negatives mid-segment.
			List<RoutePoint> points = routeTree.findPoints(location,
					ROUTE_SNAPPING_DEFAULT_METERS);

			if (!points.isEmpty()) {
				onRoute = true;
			}
		}

		return onRoute;
	}

	/**
	 * Returns incidents cluster. Ignores incidents that already been alerted for
	 * this route.
	 * 
	 * Finds the first not yet alerted incident ahead of the location on the
	 * route within radius, then returns it together with all not yet alerted
	 * incidents near it, marking them as alerted.
	 */

	public List<Incident> getIncidentCluster(LatLng location, double radius) {

		lock.acquireUninterruptibly(); // potential problem with route is not
                                       // set
		lock.release();

		List<Incident> result = new ArrayList<Incident>();

		if (model == null) {
			logger.error("Attempt to get incident cluster while it is not ready!!!");
		} else {
			List<RoutePoint> points = routeTree.findPoints(location,
					ROUTE_SNAPPING_DEFAULT_METERS);
			if (!points.isEmpty()) {
				// points is non-empty here, so the result is never null.
				RoutePoint routePoint = findClosestRoutePoint(points, location);

				List<RouteIncidentPoint> incidents = incidentsTree
						.findPoints(routePoint.getGeoPoint(), radius);

				if (!incidents.isEmpty()) {
					// Sorting orders incidents by snapped distance along the route, so the loop
					// below picks the nearest one ahead.
					Collections.sort(incidents);

					RouteIncidentPoint closestIncident = null;

					// we need to walk through first incident cluster
					for (RouteIncidentPoint p : incidents) {
						double distanceBetween = p.routePoint.distanceFromOrigin
								- routePoint.distanceFromOrigin;
						// Only incidents strictly ahead (distance > 0) and within radius along the
						// route qualify. An incident snapped to the same vertex as the location is
						// skipped.
						if ((distanceBetween > 0) && (distanceBetween < radius)
								&& !p.alreadyAlerted) {
							closestIncident = p;
							break;
						}
					}

					// if find such incident - alert about it and other pair
					// related one. After that return list.
					if (closestIncident != null) {
						// Gathers every unalerted incident within 200 m of the chosen one,
						// including the chosen one itself. Marking them means they are never
						// returned again.
						for (RouteIncidentPoint p : incidentsTree.findPoints(
								closestIncident.getGeoPoint(),
								ROUTE_SNAPPING_DEFAULT_METERS)) {
							if (!p.alreadyAlerted) {
								p.alreadyAlerted = true;

								result.add(p.model);
							}
						}

						logger.debug("Found {} incidents to alert",
								result.size());
					}

				}
			}
		}

		return result;
	}

	/**
	 * Returns null only when points is empty. Among equal distances the first one wins.
	 */
	RoutePoint findClosestRoutePoint(List<RoutePoint> points, LatLng position) {
		RoutePoint result = null;

		double minDistance = Double.MAX_VALUE;

		for (RoutePoint p : points) {
			double dist = SphericalUtil.computeDistanceBetween(position,
					p.getGeoPoint());

			if (dist < minDistance) {
				result = p;
				minDistance = dist;
			}

		}

		return result;
	}

	/**
	 * Incidents farther than ROUTE_SNAPPING_DEFAULT_METERS from every route vertex are dropped. A
	 * null or empty list yields an empty result.
	 */
	List<RouteIncidentPoint> wrapIncidents(List<Incident> incidents,
			MapPointsTree<RoutePoint> routeTree) {
		ArrayList<RouteIncidentPoint> result = new ArrayList<RouteTracker.RouteIncidentPoint>();

		if ((incidents != null) && !incidents.isEmpty()) {

			for (int i = 0; i < incidents.size(); i++) {
				// first try to snap incident to the route pivot
				List<RoutePoint> nearbyRoutePoints = routeTree
						.findPoints(new LatLng(
								incidents.get(i).getLatitude(), incidents.get(i).getLongitude()),
								ROUTE_SNAPPING_DEFAULT_METERS);
				if (!nearbyRoutePoints.isEmpty()) {
					RoutePoint closestPoint = findClosestRoutePoint(
							nearbyRoutePoints,
							new LatLng(incidents.get(i).getLatitude(), incidents
									.get(i).getLongitude()));
					result.add(new RouteIncidentPoint(incidents.get(i),
							closestPoint));
				}
				else {
					logger.warn("Unable to snap incident: " + new LatLng(
							incidents.get(i).getLatitude(), incidents.get(i).getLongitude())
							.toString());
					logger.warn("Looks like it is too far from the route");
				}

			}

			logger.debug("Total incidents added to the tree: {}", result.size());
		}

		return result;
	}

	List<RoutePoint> wrapRoutePoints(List<GeoPoint> points) {
		ArrayList<RoutePoint> result = new ArrayList<>();
		if ((points != null) && !points.isEmpty()) {
			// Starting prevPoint at the first point makes its distance 0. For example, vertices
			// 100 m and 50 m apart give 0, 100, 150.
			GeoPoint prevPoint = points.get(0);
			double distanceFromOrigin = 0;
			for (GeoPoint p : points) {
				distanceFromOrigin += SphericalUtil.computeDistanceBetween(
						prevPoint.toLatLng(), p.toLatLng());
				prevPoint = p;
				result.add(new RoutePoint(p, distanceFromOrigin));
			}
		}
		return result;
	}
}
