package com.jalteren.sdk;

import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.UserPreferences;

public abstract class AreaLimitedAction {
    
    /** Allowed Area Precision.*/
    private final static double ALLOWED_AREA_EPSILON = 0.001;
    
    /**
     * Check that the area of corners is within the limits.
     * @param topCorner The top left corner.
     * @param bottomCorner The bottom right corner.
     * 
     * @return True if the corners specify a valid area.
     */
    public boolean isQueryAreaWithinLimits(final GeoPoint topCorner, final GeoPoint bottomCorner) {
        // Boxes are always measured in miles, whatever unit preference is in effect elsewhere.
        UserPreferences.UNIT units = UserPreferences.UNIT.MILES;
        double area = GeoUtils.getAreaOfBox(topCorner, bottomCorner, units);
        
        return this.checkArea(area, units);
    }
    
    /**
     * Check that the area of the circle enclosing center and a point at radius from the center is within the limits.
     * 
     * @param radius The circles radius.
     * @param units The units of the parameters.
     * @return True if the circle specifies a valid area.
     */
    public boolean isQueryAreaWithinLimits(final double radius, final UserPreferences.UNIT units) {
        // The radius goes to getAreaOfCircle without its units; units is used only to pick the
        // limit, so radius and limit must share a unit.
        double area = GeoUtils.getAreaOfCircle(radius);
        return this.checkArea(area, units);
    }
    
    /**
     * Check that the area is within the limits.
     * 
     * @param area The area of the query.
     * @param units The units of the area.
     * 
     * @return True if the area is within the limits.
     */
    private boolean checkArea(final double area, final UserPreferences.UNIT units) {
        boolean bReturn = false;
        // A NaN area always fails the check, because it cannot be compared against the limit.
        if (!Double.isNaN(area)) {
            // An area may exceed the allowed value by less than 0.001 and still pass, which
            // absorbs rounding error. For example, 100.0005 against a limit of 100 is accepted.
            if (area - this.getAllowedArea(units) < ALLOWED_AREA_EPSILON) {
                bReturn = true;
            } else {
                bReturn = false;
            }
        }
        
        return bReturn;
    }
    
    /**
     * Get the max allowed area.
     * 
     * @param units The units of this area.
     * @return The max allowed area in the given units.
     */
    public abstract double getAllowedArea(UserPreferences.UNIT units);

}
