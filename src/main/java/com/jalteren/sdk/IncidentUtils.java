package com.jalteren.sdk;

import com.jalteren.sdk.model.Incident;

import java.util.Comparator;
import java.util.HashSet;

public class IncidentUtils {
    /**
     * Event codes treated as road closures by isRoadClosure.
     */
    private static HashSet<Integer> roadClosureEventCodes = new HashSet<Integer>();

    static {
        roadClosureEventCodes.add(16);
        roadClosureEventCodes.add(24);
        roadClosureEventCodes.add(25);
        roadClosureEventCodes.add(240);
        roadClosureEventCodes.add(241);
        roadClosureEventCodes.add(246);
        roadClosureEventCodes.add(401);
        roadClosureEventCodes.add(735);
        roadClosureEventCodes.add(947);
        roadClosureEventCodes.add(957);
    }

    /**
     * A null event code is never a closure.
     */
    public static boolean isRoadClosure(Integer eventCode) {
        return eventCode == null ? false : roadClosureEventCodes.contains(eventCode);
    }

    /**
     * Alert order: closures first, nearest first; then non-construction by higher severity, then
     * nearer; construction last, nearest first. Distance differences are truncated to int, so
     * incidents under 1 m apart compare equal.
     */
    public static Comparator<Incident> getDefaultComparator() {
        return new Comparator<Incident>() {
            @Override
            public int compare(Incident lhs, Incident rhs) {
                int result = 1;
                boolean thisRoadClosure = isRoadClosure(lhs.getEventCode());
                boolean thatRoadClosure = isRoadClosure(rhs.getEventCode());
                // type 1 is road construction
                boolean thisRoadConstruction = lhs.getType() == 1;
                boolean thatRoadConstruction = rhs.getType() == 1;

                if (thisRoadClosure && thatRoadClosure) { // if both are road closures - order is based on distance
                    result = (int) (lhs.getDistance() - rhs.getDistance());
                } else {
                    if (thisRoadClosure) { // if this is the only road closure - it must be the first
                        result = -1;
                    } else {
                        if (thatRoadClosure) { // only that is a road closure - it goes first
                            result = 1;
                        } else { // neither incident is a road closure
                            if (thisRoadConstruction && thatRoadConstruction) { // both are road construction incidents - order is based on distance
                                result = (int) (lhs.getDistance() - rhs.getDistance());
                            } else {
                                if (!thisRoadClosure && thisRoadConstruction) { // if this is the only road construction - it has the lower priority than all accidents
                                    result = 1;
                                } else {
                                    if (!thatRoadClosure && thatRoadConstruction) { // the same but for 'that' incident
                                        result = -1;
                                    } else {
                                        result = rhs.getSeverity() - lhs.getSeverity();
                                        if (result == 0) { // if incidents have equal priorities - the closest is compared first
                                            result = (int) (lhs.getDistance() - rhs.getDistance());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return result;
            }
        };
    }

    /**
     * List order: construction that is not a closure goes last. Otherwise nearer comes first, with
     * higher severity breaking a distance tie.
     */
    public static Comparator<Incident> getDefaultListComparator() {
        return new Comparator<Incident>() {
            @Override
            public int compare(Incident lhs, Incident rhs) {
                int result = 1;

                boolean roadClosure1 = isRoadClosure(lhs.getEventCode());
                boolean roadClosure2 = isRoadClosure(rhs.getEventCode());
                boolean roadConstruction1 = false;
                boolean roadConstruction2 = false;

                // type 1 is road construction
                if (!roadClosure1 && lhs.getType() == 1) {
                    roadConstruction1 = true;
                }
                if (!roadClosure2 && rhs.getType() == 1) {
                    roadConstruction2 = true;
                }
                if (roadConstruction1 && !roadConstruction2) {
                    // road construction goes after other incidents
                    result = 1;
                } else if (roadConstruction2 && !roadConstruction1) {
                    result = -1;
                } else {
                    result = Double.compare(lhs.getDistance(), rhs.getDistance());
                    if (result != 0) {
                        return result;
                    }
                    result = rhs.getSeverity() - lhs.getSeverity();
                }
                return result;
            }
        };
    }

    /**
     * Default alert filter drops type 1 incidents, so default alerts never include construction.
     */
    public static AlertsManager.IFilter<Incident> getDefaultFilter() {
        return new AlertsManager.IFilter<Incident>() {
            @Override
            public boolean isItemAllowed(Incident item) {
                return item.getType() != 1;
            }
        };
    }
}
