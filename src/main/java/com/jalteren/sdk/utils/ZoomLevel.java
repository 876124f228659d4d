package com.jalteren.sdk.utils;

import android.util.SparseArray;

/**
 *
 * ZoomLevel holds conditions for displaying objects and the width of drawn polylines
 * under various zoom levels.
 */
public final class ZoomLevel {

    /**
     * Min value of the zoom level.
     */
    public static final int MIN_VALUE = 0;

    /**
     * Max value of the zoom level.
     */
    public static final int MAX_VALUE = 22;

    /**
     * First zoom level that starts showing the traffic tiles.
     */
    public static final int MIN_TRAFFIC = 7;

    /**
     * Last zoom level that starts hiding the traffic tiles.
     */
    public static final int MAX_TRAFFIC = 16;

    /**
     * First zoom level that starts showing the incident icons.
     */
    public static final int MIN_INCIDENTS = 11;

    /**
     * Last zoom level that starts hiding the incident icons.
     */
    public static final int MAX_INCIDENTS = 22;

    /**
     * First zoom level that starts showing the camera icons.
     */
    public static final int MIN_CAMERAS = 14;

    /**
     * Last zoom level that starts hiding the camera icons.
     */
    public static final int MAX_CAMERAS = 22;


    /**
     * First zoom level that starts showing the gas stations.
     */
    public static final int MIN_GAS_STATIONS = 14;

    /**
     * Last zoom level that starts hiding the gas stations.
     */
    public static final int MAX_GAS_STATIONS = 22;

    /**
     * The smallest tolerance of the zoom level.
     */
    public static final int MIN_TOLERANCE = 0;

    /**
     * The largest tolerance of the zoom level.
     */
    public static final int MAX_TOLERANCE = 70;

    /**
     * Step in the linear relation between zoom level, expressed as an integer value, and tolerance.
     * tolerance = MAX_TOLERANCE - zoomLevel * TOLERANCE_STEP
     */
    private static final int TOLERANCE_STEP = 4;

    /**
     * Dictionary to hold all the defined zoom levels.
     */
    private static final SparseArray<ZoomLevel> zoomLevels;
    static {

        // Keyed by the integer zoom level; levels without an entry make get return null.
        zoomLevels = new SparseArray<>();

        // Declare all zoom levels in a natual order.
        // Values for currently unused zoom levels should be different from valid values that can be used in the API.
        // However they must be in range [Integer.MIN_VALUE, Integer.MAX_VALUE].
        // If, in future, any of these levels start to be used in the API, values below must be replaced with valid ones.
        // Values for levels 0, 1, 2, 3, 4 and 5 are intentionally omitted as unused ones.
        zoomLevels.put(6, new ZoomLevel(23000000, Integer.MIN_VALUE, 0, false, false, false, false));
        // Constructor order is latitude delta in microdegrees, FRC level, pen width, then traffic,
        // incidents, cameras and gas station flags.
        zoomLevels.put(7, new ZoomLevel(18000000, 1, 9, true, false, false, false));
        zoomLevels.put(8, new ZoomLevel(16500000, 1, 9, true, false, false, false));
        zoomLevels.put(9, new ZoomLevel(4000000, 3, 9, true, false, false, false));
        zoomLevels.put(10, new ZoomLevel(2000000, 3, 9, true, false, false, false));
        // Level 11 is the first to show incidents, matching MIN_INCIDENTS.
        zoomLevels.put(11, new ZoomLevel(880000, 3, 9, true, true, false, false));
        zoomLevels.put(12, new ZoomLevel(440000, 7, 9, true, true, false, false));
        zoomLevels.put(13, new ZoomLevel(250000, 7, 9, true, true, false, false));
        // Level 14 is the first to show cameras and gas stations, matching MIN_CAMERAS and
        // MIN_GAS_STATIONS.
        zoomLevels.put(14, new ZoomLevel(120000, 15, 9, true, true, true, true));
        // The pen width rises from 9 to 12 from level 15.
        zoomLevels.put(15, new ZoomLevel(50000, 31, 12, true, true, true, true));
        // Level 16 is the last to show traffic tiles, matching MAX_TRAFFIC.
        zoomLevels.put(16, new ZoomLevel(20000, 31, 12, true, true, true, true));
        // From level 17 traffic tiles are off, so FRC and pen width go back to the placeholder
        // values.
        zoomLevels.put(17, new ZoomLevel(10000, Integer.MIN_VALUE, 0, false, true, true, true));
        zoomLevels.put(18, new ZoomLevel(5000, Integer.MIN_VALUE, 0, false, true, true, true));
        // A latitude delta of 0 means any nonzero span exceeds the limit.
        zoomLevels.put(19, new ZoomLevel(0, Integer.MIN_VALUE, 0, false, true, true, true));
        zoomLevels.put(20, new ZoomLevel(0, Integer.MIN_VALUE, 0, false, true, true, true));
        zoomLevels.put(21, new ZoomLevel(0, Integer.MIN_VALUE, 0, false, true, true, true));
        zoomLevels.put(22, new ZoomLevel(0, Integer.MIN_VALUE, 0, false, true, true, true));
    }

    /**
     * Returns the zoom level object that corresponds to the map's zoom level.
     * 
     * @param zoomLevel the numerical value of the zoom level.
     * @return the ZoomLevel object that corresponds to the map's zoom level.
     */
    public static final ZoomLevel get(final int zoomLevel) {
        // Returns null for levels 0–5, for negative values and above 22.
        return zoomLevels.get(zoomLevel);
    }

    /**
     * Checks only the numeric range; valid levels 0–5 still have no ZoomLevel entry.
     */
    public static final boolean valid(final int zoom) {
        return zoom >= MIN_VALUE && zoom <= MAX_VALUE;
    }

    /**
     * e.g. zoom 10 gives 70 - 40 = 30; zoom 18 and above give 0; a negative zoom counts as 0 and
     * gives 70.
     */
    public static final int getTolerance(final int zoom) {
        // Linear relation: tolerance = MAX_TOLERANCE - zoomLevel * TOLERANCE_STEP.
        // It is guaranteed the result is not less than MIN_TOLERANCE.
        return Math.max(MIN_TOLERANCE, MAX_TOLERANCE - (zoom < MIN_VALUE ? MIN_VALUE : zoom) * TOLERANCE_STEP);
    }

    /**
     * The maximum latitude delta in microdegrees that is still shown on the map at this zoom level.
     * If the current latitide span is greater, the object(s) will not be shown.
     */
    private final int latitudeDeltaE6;

    public final int getLatitudeDeltaE6() {
        return latitudeDeltaE6;
    }

    /**
     * Integer.MIN_VALUE means the level is undefined, the same as the placeholder entries.
     */
    public static final int getLatitudeDeltaE6(final int zoom) {
        final ZoomLevel info = get(zoom);
        return info == null ? Integer.MIN_VALUE : info.getLatitudeDeltaE6();
    }

    /**
     * The relative width of the pen when drawing traffic polylines, in the range 0 to max integer.
     */
    private final int penWidth;

    public final int getPenWidth() {
        return penWidth;
    }

    /**
     * 0 for undefined levels, which matches the placeholder pen width.
     */
    public static final int getPenWidth(final int zoom) {
        final ZoomLevel info = get(zoom);
        return info == null ? 0 : info.getPenWidth();
    }

    /**
     * The highest FRC level to show at this zoom level.
     */
    private final int frcLevel;

    public final int getFrcLevel() {
        return frcLevel;
    }

    /**
     * MIN_VALUE for undefined levels, so it compares below every real FRC level.
     */
    public static final int getFrcLevel(final int zoom) {
        final ZoomLevel info = get(zoom);
        return info == null ? Integer.MIN_VALUE : info.getFrcLevel();
    }

    /**
     * Indicates if traffic tiles should be shown at this zoom level;
     */
    private final boolean showTrafficTiles;

    public final boolean showTrafficTiles() {
        return showTrafficTiles;
    }

    /**
     * Undefined levels show nothing, like the placeholder entries.
     */
    public static final boolean showTrafficTiles(final int zoom) {
        final ZoomLevel info = get(zoom);
        return info == null ? false : info.showTrafficTiles();
    }

    /**
     * Indicates if incidents should be shown at this zoom level;
     */
    private final boolean showIncidents;

    public final boolean showIncidents() {
        return showIncidents;
    }

    public static final boolean showIncidents(final int zoom) {
        final ZoomLevel info = get(zoom);
        return info == null ? false : info.showIncidents();
    }

    /**
     * Indicates if cameras should be shown at this zoom level;
     */
    private final boolean showCameras;

    public final boolean showCameras() {
        return showCameras;
    }

    public static final boolean showCameras(final int zoom) {
        final ZoomLevel info = get(zoom);
        return info == null ? false : info.showCameras();
    }

    /**
     * Indicates if gas stations should be shown at this zoom level;
     */
    private final boolean showGasStations;

    public final boolean showGasStations() {
        return showGasStations;
    }

    public static final boolean showGasStations(final int zoom) {
        final ZoomLevel info = get(zoom);
        return info == null ? false : info.showGasStations();
    }

    /**
     * Package-private, so instances come only from the static table in this package.
     */
    ZoomLevel(final int latitudeDeltaE6, final int frcLevel, final int penWidth, final boolean showTrafficTiles, final boolean showIncidents,
            final boolean showCameras, final boolean showGasStations) {

        this.latitudeDeltaE6 = latitudeDeltaE6;
        this.frcLevel = frcLevel;
        this.penWidth = penWidth;
        this.showTrafficTiles = showTrafficTiles;
        this.showIncidents = showIncidents;
        this.showCameras = showCameras;
        this.showGasStations = showGasStations;
    }
}
