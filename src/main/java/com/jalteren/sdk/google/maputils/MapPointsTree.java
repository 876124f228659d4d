package com.jalteren.sdk.google.maputils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds located items and finds those within a great-circle radius of a point.
 *
 * @param <T> Located item
 */
public class MapPointsTree<T extends MapPointsTree.IGeoLocatable> {

    /**
     * An item with a position.
     */
    public interface IGeoLocatable {
        LatLng getGeoPoint();
    }

    private final List<T> items;

    public MapPointsTree(List<T> items) {
        // Copied, so later changes to the caller's list and clear() don't affect each other.
        this.items = new ArrayList<T>(items);
    }

    public void clear() {
        items.clear();
    }

    /**
     * @return A new mutable list of the items within radiusMetres of point, in insertion order.
     */
    public List<T> findPoints(LatLng point, double radiusMetres) {
        List<T> result = new ArrayList<T>();
        for (T item : items) {
            // Linear scan with one haversine per item. The bound is inclusive, so an item exactly
            // radiusMetres away is returned.
            if (SphericalUtil.computeDistanceBetween(point, item.getGeoPoint()) <= radiusMetres) {
                result.add(item);
            }
        }
        return result;
    }
}
