package com.jalteren.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic run-down information for a RouteCongestionIndicator
 *
 */
public class RouteCongestionIndicatorInfo {
    private float totalScale = 0;
    private List<Route.Bucket> buckets = new ArrayList<Route.Bucket>();

    public float getTotalScale() {
        return totalScale;
    }

    public List<Route.Bucket> getBuckets() {
        return buckets;
    }

    public void setBuckets(List<Route.Bucket> buckets) {
        this.buckets = buckets;
    }

    public void addBucket(Route.Bucket bucket) {
        if (buckets == null) {
            buckets = new ArrayList<Route.Bucket>();
        }
        buckets.add(bucket);
    }

    /**
     * Create a RouteCongestionIndicatorInfo from a list of buckets.
     * The buckets in the list passed in will be modified for insertion into the returned result. Please
     * do not re-use data buckets as the data will be destroyed.
     *
     * @param speedBuckets Data buckets to form the RouteCongestionIndicatorInfo.
     * @return Newly formed RouteCongestionIndicatorInfo
     */
    public static RouteCongestionIndicatorInfo fromSpeedBucketList(List<Route.Bucket> speedBuckets) {
        // Stays null when the list is null or empty, so callers must handle a null result as well
        // as a populated one.
        RouteCongestionIndicatorInfo info = null;
        if (speedBuckets != null && !speedBuckets.isEmpty()) {
            info = new RouteCongestionIndicatorInfo();
            info.totalScale = 1;

            float previousBucketEnd = 0;
            final int totalSpeedBuckets = speedBuckets.size();
            // The last bucket's end offset is taken as the total route length; each end is divided
            // by it to give a fraction of the route.
            final Route.Bucket lastBucket = speedBuckets.get(totalSpeedBuckets - 1);
            final double totalRouteDistanceMs = lastBucket.getEndOffset();

            // Each bucket starts where the previous one ended as a fraction. Example: ends 200 and
            // 1000 give starts 0 and 0.2. A last end offset of zero gives NaN or Infinity starts.
            for (Route.Bucket bkt : speedBuckets) {
                bkt.setBucketStart(previousBucketEnd);
                previousBucketEnd = (float) (bkt.getEndOffset() / totalRouteDistanceMs);
            }

            // The caller's list and buckets are kept and mutated in place, not copied.
            info.setBuckets(speedBuckets);
        }

        return info;
    }
}
