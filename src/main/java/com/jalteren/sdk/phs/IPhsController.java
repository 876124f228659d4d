package com.jalteren.sdk.phs;

import android.location.Location;

import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.model.ReportWrongTrafficColorConfig;

/**
 * Collects location points into a queue and a small breadcrumbs queue, and drains them into
 * comma-joined payloads for upload.
 */
public interface IPhsController {

    /**
     * Returns this controller so attaching can be chained; breadcrumb payloads need an attached
     * controller.
     */
    IPhsController attach(IGeolocationController controller);

    void startTracking();

    void stopTracking();

    void trackLocation(Location location);

    /**
     * Counts only the main upload queue, not the breadcrumbs.
     */
    int getTotalPointsInQueue();

    void startWrongTrafficTracking(ReportWrongTrafficColorConfig reportWrongTrafficColorConfig);

    /**
     * Return payload of PHS points grouped by ','.
     * Clears class queue.
     * Takes API query url into account and gets from queue exactly the amount of PHS points that fits url restrictions.
     *
     */
    String getPayload(String apiQuery);

    /**
     * Return payload of PHS points grouped by ','.
     * Clears class queue.
     *
     */
    String getPayload();

    /**
     * Returns payload of PHS breadcrumbs grouped by ','.
     * Based on location filters inside breadcrumbs queue.
     * Breadcrumbs queue is not cleared. Breadcrumbs too far from the last known location are removed.
     *
     * @param addVehicleId - Whether to add the vehicle identifier to PHS points.
     */
    String getBreadcrumbsPayload(boolean addVehicleId);

    /**
     * Return payload of PHS points grouped by ','.
     * Clears class queue.
     * Takes API query url into account and gets from queue exactly the amount of PHS points that fits url restrictions.
     *
     * @param apiQuery     - API query url, without PHS data.
     * @param addVehicleId - Whether to add the vehicle identifier to PHS points.
     */
    String getPayload(String apiQuery, boolean addVehicleId);

}
