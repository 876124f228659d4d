package com.jalteren.sdk;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.jalteren.sdk.auth.JalterenAuthenticator;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.SDKConfig;
import com.jalteren.sdk.transport.RequestExecutor;
import com.jalteren.sdk.transport.ServerType;
import com.jalteren.sdk.utils.ZoomLevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tile manager retrieves static tile image with realtime traffic or weather information. Following layers of information can be deplicted on tile image:
 * 
 * <ul>
 * <li><i>Traffic tile</i> consists of raster polylines that represent traffic conditions at every given moment of time for each segment of the road network.</li>
 * <li><i>Weather tile</i> consists of icons that represent weather condition, pressure and temperature for each segment of the road network.Weather condition is represented
 * either as a predefined icon or a precipitation intensity segment on time.</li>
 * </ul>
 * 
 * Note: Tile manager is threadsafe.
 * 
 */
public class TileManager implements IRefreshableActions<TileManager.ACTIONS> {

	private static final String ACTION = "Mobile.Tile";

	/**
	 * The Web Mercator latitude limits, where the projected world becomes a square.
	 */
	private static final double MIN_LATITUDE = -85.05112878;
	private static final double MAX_LATITUDE = 85.05112878;
	private static final double MIN_LONGITUDE = -180;
	private static final double MAX_LONGITUDE = 180;
	private static final int MIN_OPACITY_VALUE = 0;
	private static final int MAX_OPACITY_VALUE = 100;
	private static final String TILE_FORMAT_NAME_PNG = "PNG";
	private static final String TILE_FORMAT_NAME_GIF = "GIF";
	private static final String TILE_LAYER_TRAFFIC_VALUE = "T";
	private static final String TILE_LAYER_WEATHER_VALUE = "W";
	private static final String TILE_LAYER_MAP_VALUE = "M";

	/**
	 * Default tile width.
	 */
	public static final int TILE_DEFAULT_WIDTH = 256;
	/**
	 * Default tile height.
	 */
	public static final int TILE_DEFAULT_HEIGHT = 256;
	/**
	 * Default tile opacity.
	 */
	public static final int TILE_DEFAULT_OPACITY = 80;
	/**
	 * Default pen width.
	 */
	public static final int TILE_DEFAULT_PEN_WIDTH = ZoomLevel.getPenWidth(7); //! default pen width has to be calculated based on zoom level
	/**
	 * Traffic tile coverage constant.
	 * Tiles with historical + reference + real time (Core + Core Extended + Extended) traffic data will be returned.
	 */
	public static final int TILE_COVERAGE_ALL = 0x000000FF;
	/**
	 * Traffic tile coverage constant.
	 * Tiles with historical traffic data will be returned.
	 */
	public static final int TILE_COVERAGE_HISTORICAL	= 0x00000030;
	/**
	 * Traffic tile coverage constant.
	 * Tiles with real time core traffic data will be returned.
	 */
	public static final int TILE_COVERAGE_REALTIME_CORE	= 0x00000001;
	/**
	 * Traffic tile coverage constant.
	 * Tiles with real time extended traffic data will be returned.
	 */
	public static final int TILE_COVERAGE_REALTIME_EXTENDED	= 0x00000004;
	/**
	 * Traffic tile coverage constant.
	 * Tiles with real time core extended traffic data will be returned.
	 */
	public static final int TILE_COVERAGE_REALTIME_CORE_EXTENDED = 0x00000008;
	/**
	 * Traffic tile coverage constant.
	 * Tiles with reference traffic data will be returned.
	 */
	public static final int TILE_COVERAGE_REFERENCE	= 0x00000020;

	/**
	 * Traffic tile layer constant.
	 * Traffic tile layer.
	 */
	public static final int TILE_LAYER_TRAFFIC = 0x00000001;
	
	/**
	 * Traffic tile layer constant.
	 * Weather tile layer.
	 */
	public static final int TILE_LAYER_WEATHER  = 0x00000002;
	
	/**
	 * Traffic tile layer constant.
	 * Map tile layer.
	 */
	public static final int TILE_LAYER_MAP = 0x00000004;

	/**
	 * Traffic tile format constant.
	 * Traffic PNG format.
	 */
	public static final int TILE_FORMAT_PNG = 0;
	
	/**
	 * Traffic tile format constant.
	 * Traffic GIF format.
	 */
	public static final int TILE_FORMAT_GIF = 1;

	/**
	 * Traffic tile FRC level constant.
	 */
	public static final int TILE_FRC_LEVEL_7 = 0x00000040;
	/**
	 * Traffic tile FRC level constant.
	 */
	public static final int TILE_FRC_LEVEL_6 = 0x00000020;
	/**
	 * Traffic tile FRC level constant.
	 */
	public static final int TILE_FRC_LEVEL_5 = 0x00000010;
	/**
	 * Traffic tile FRC level constant.
	 */
	public static final int TILE_FRC_LEVEL_4 = 0x00000008;
	/**
	 * Traffic tile FRC level constant.
	 */
	public static final int TILE_FRC_LEVEL_3 = 0x00000004;
	/**
	 * Traffic tile FRC level constant.
	 */
	public static final int TILE_FRC_LEVEL_2 = 0x00000002;
	/**
	 * Traffic tile FRC level constant.
	 */
	public static final int TILE_FRC_LEVEL_1 = 0x00000001;
	/**
	 * Traffic tile FRC level constant.
	 */
	public static final int TILE_FRC_LEVEL_ALL = 0x000000FF;

	/**
	 * Actions for tile manager.
	 */
	public static enum ACTIONS {

		/**
		 * Generates traffic tile image of requested size, resolution and type by the specified location.
		 */
		GET_TILE
	}

	/**
	 * Class that represents tile generation options used to create a request to the server. 
	 */
	public final static class TileOptions {

		/**
		 * Marks coverage and speed bucket as unset. It must stay outside the range of real values
		 * sent to the server.
		 */
		final static int NO_VALUE = -1;

		private int coverage = NO_VALUE;
		private int speedBucketId = NO_VALUE;
		private int layers = TILE_LAYER_TRAFFIC;
		private int width = TILE_DEFAULT_WIDTH;
		private int height = TILE_DEFAULT_HEIGHT;
		private int opacity = TILE_DEFAULT_OPACITY;
		private int penWidth = TILE_DEFAULT_PEN_WIDTH;
		private int format = TILE_FORMAT_PNG;
		private int frcLevel = TILE_FRC_LEVEL_ALL;

		/**
		 * TileOptions default constructor.
		 */
		public TileOptions() {
		}


		/**
		 * TileOptions conditional constructor.
		 * @param zoom level of detail for the TileOptions. Pen width and FRC level are derived from it only for zoom levels 7 to 16, otherwise defaults are kept.
		 */
		public TileOptions(int zoom) {
			// Pen width and FRC level follow the zoom only for 7..16. Other zooms keep the
			// defaults, which match zoom 7's pen width and all FRC levels.
			this();
			if (zoom >= 7 && zoom <= 16) {
				setPenWidth(ZoomLevel.getPenWidth(zoom));
				setFrcLevel(ZoomLevel.getFrcLevel(zoom));
			}
		}

		/**
		 * Copy constructor.
		 * @param in TileOptions instance to be copied.
		 */
		public TileOptions(TileOptions in) {
			// Every field but coverage goes through its setter, so the same validation as for new
			// values applies to the copied ones. Coverage is copied as it is, since the setter
			// refuses the "not set" value (NO_VALUE) that options start with.
			this();
			setLayers(in.getLayers());
			setWidth(in.getWidth());
			setHeight(in.getHeight());
			setOpacity(in.getOpacity());
			setPenWidth(in.getPenWidth());
			setFormat(in.getFormat());
			setFrcLevel(in.getFrcLevel());
			this.coverage = in.getCoverage();
			setSpeedBucketId(in.getSpeedBucketId());
		}

		/**
		 * Sets the combination of layers that will be depicted on tile image.
		 * @param layers combination of layers {@link TILE_LAYER_TRAFFIC}, {@link TILE_LAYER_MAP} and {@link TILE_LAYER_WEATHER}.
		 * @return TileOptions with custom layers settings.
		 */
		public final TileOptions setLayers(int layers) {
			// A zero or negative mask is ignored without an error, and the previous layers stay.
			if (layers > 0) 
				this.layers = layers;
			return this;
		}

		final int getLayers() {
			return this.layers;
		}

		/**
		 * Layer letters are joined in the fixed order M, T, W, whatever the bit order. Example:
		 * layers = TRAFFIC|MAP (5) gives "M,T".
		 */
		final String getLayersAsString() {
			List<String> layers = new ArrayList<String>();
			if ((this.layers & TILE_LAYER_MAP) == TILE_LAYER_MAP)
				layers.add(TILE_LAYER_MAP_VALUE);
			if ((this.layers & TILE_LAYER_TRAFFIC) == TILE_LAYER_TRAFFIC)
				layers.add(TILE_LAYER_TRAFFIC_VALUE);
			if ((this.layers & TILE_LAYER_WEATHER) == TILE_LAYER_WEATHER)
				layers.add(TILE_LAYER_WEATHER_VALUE);
			return TextUtils.join(",", layers);
		}

		/**
		 * Sets the width of the generated traffic tile.
		 * @param width of the traffic tile, must not be negative.
		 * @return TileOptions with custom width.
		 */
		public final TileOptions setWidth(int width) {
			// Zero is accepted. Only negative widths are rejected.
			validateWidth(width);
			this.width = width;
			return this;
		}

		final int getWidth() {
			return this.width;
		}

		/**
		 * Sets the height of the generated traffic tile.
		 * @param height of the traffic tile, must not be negative.
		 * @return TileOptions with custom height.
		 */
		public final TileOptions setHeight(int height) {
			validateHeight(height);
			this.height = height;
			return this;
		}

		final int getHeight() {
			return this.height;
		}

		/**
		 * Sets the transparency of traffic polylines.
		 * @param opacity level in the range from 0 to 100 where 0 is completely transparent and 100 is completely opaque.
		 * @return TileOptions with custom opacity.
		 */
		public final TileOptions setOpacity(int opacity) {
			validateOpacity(opacity);
			this.opacity = opacity;
			return this;
		}

		final int getOpacity() {
			return this.opacity;
		}

		/**
		 * Sets the pen width of traffic polylines.
		 * @param penWidth traffic polylines line weight in pixels.
		 * @return TileOptions with custom pen width.
		 */
		public final TileOptions setPenWidth(int penWidth) {
			validatePenWidth(penWidth);
			this.penWidth = penWidth;
			return this;
		}

		final int getPenWidth() {
			return this.penWidth;
		}

		/**
		 * Sets the traffic image format that can be either GIF or PNG.
		 * @param format traffic image format (GIF or PNG).
		 * @return TileOptions with custom format.
		 */
		public final TileOptions setFormat(int format) {
			validateFormat(format);
			this.format = format;
			return this;
		}

		final int getFormat() {
			return this.format;
		}

		/**
		 * Sets the importance level of traffic polylines that will be depicted on the traffic image: from only freeways to all road network.
		 * @param frcLevel functional road class (FRC) cumulative bit-mask for traffic polylines representation.
		 * @return TileOptions with custom FRC levels.
		 */
		public final TileOptions setFrcLevel(int frcLevel) {
			validateFrcLevel(frcLevel);
			this.frcLevel = frcLevel;
			return this;
		}

		final int getFrcLevel() {
			return this.frcLevel;
		}

		/**
		 * Sets the type of traffic coverage that server uses to render traffic image.
		 * @param coverage cumulative bit-mask that defines traffic data sources for traffic image generation.
		 * @return TileOptions with custom coverage.
		 */
		public final TileOptions setCoverage(int coverage) {
			validateCoverage(coverage);
			this.coverage = coverage;
			return this;
		}

		final int getCoverage() {
			return this.coverage;
		}

		/**
		 * Sets the speed buckets that will be returned in a tile.
		 * @param speedBucketId speed buckets id.
		 * @return TileOptions with custom speed bucket id.
		 */
		public final TileOptions setSpeedBucketId(int speedBucketId) {
			// Not validated. Only -1 (NO_VALUE) keeps the parameter out of the request.
			this.speedBucketId = speedBucketId;
			return this;
		}

		final int getSpeedBucketId() {
			return this.speedBucketId;
		}

		@Override
		public final String toString() {
			return getClass().getSimpleName() + " = {width: \"" + getWidth() + "\", height: \"" + getHeight() + "\", opacity: \"" + getOpacity() +
                    "\", penWidth: \"" + getPenWidth() + "\", format: \"" + getFormat() + "\", frcLevel: \"" + getFrcLevel() + "\", coverage: \"" + getCoverage() + "\", speedBucketId: \"" + getSpeedBucketId() + "\"}";
		}
	}

	/**
	 * TileManager stuff error codes:
	 * <p/>
	 * <ul>
	 * <li>INVALID_OPACITY - 8000</li>
	 * <li>INVALID_QUADKEY_EMPTY - 8001</li>
	 * <li>INVALID_QUADKEY_SEQUENCE - 8002</li>
	 * <li>INVALID_PEN_WIDTH - 8003</li>
	 * <li>INVALID_TILE_FORMAT - 8004</li>
	 * <li>INVALID_COVERAGE - 8005</li>
	 * <li>INVALID_FRC_LEVEL - 8006</li>
	 * <li>INVALID_TILE_CENTER - 8007</li>
	 * <li>INVALID_TILE_CORNER1 - 8008</li>
	 * <li>INVALID_TILE_CORNER2 - 8009</li>
	 * <li>INVALID_TILE_ZOOM - 8010</li>
	 * <li>INVALID_TILE_WIDTH - 8011</li>
	 * <li>INVALID_TILE_HEIGHT - 8012</li>
	 * <li>INVALID_TILE_X - 8013</li>
	 * <li>INVALID_TILE_Y - 8014</li>
	 * </ul>
	 *
	 */
	public final static class TileManagerException extends JalterenException {

		private static final long serialVersionUID = 1L;

		private static final int BASE_ERROR_CODE = 8000;

		/** Opacity value is out of range. Should be between 0 and 100. */
		public static final int INVALID_OPACITY				= BASE_ERROR_CODE;

		/** Quadkey value cannot be empty. */
		public static final int INVALID_QUADKEY_EMPTY		= BASE_ERROR_CODE + 1;

		/** Invalid quadkey format. Quadkey should contain elements of {0,1,2,3}. */
		public static final int INVALID_QUADKEY_SEQUENCE	= BASE_ERROR_CODE + 2;

		/** Pen width must be positive.*/
		public static final int INVALID_PEN_WIDTH			= BASE_ERROR_CODE + 3;

		/** Unsupported tile format.*/
		public static final int INVALID_TILE_FORMAT			= BASE_ERROR_CODE + 4;

		/** Invalid value for coverage is specified. */
		public static final int INVALID_COVERAGE			= BASE_ERROR_CODE + 5;

		/** Invalid FRC level. */
		public static final int INVALID_FRC_LEVEL			= BASE_ERROR_CODE + 6;

		/** Invalid center coordinate value. */
		public static final int INVALID_TILE_CENTER			= BASE_ERROR_CODE + 7;

		/** Invalid first corner coordinate value. */
		public static final int INVALID_TILE_CORNER1		= BASE_ERROR_CODE + 8;

		/** Invalid second corner coordinate value. */
		public static final int INVALID_TILE_CORNER2		= BASE_ERROR_CODE + 9;

		/** Invalid zoom value. */
		public static final int INVALID_TILE_ZOOM			= BASE_ERROR_CODE + 10;

		/** Invalid traffic tile width. */
		public static final int INVALID_TILE_WIDTH			= BASE_ERROR_CODE + 11;

		/** Invalid traffic tile height. */
		public static final int INVALID_TILE_HEIGHT			= BASE_ERROR_CODE + 12;

		/** Invalid traffic tile X. */
		public static final int INVALID_TILE_X				= BASE_ERROR_CODE + 13;

		/** Invalid traffic tile Y. */
		public static final int INVALID_TILE_Y				= BASE_ERROR_CODE + 14;


		static {
			errorMap.put(INVALID_OPACITY, "Opacity value is out of range. Should be between 0 and 100.");
			errorMap.put(INVALID_QUADKEY_EMPTY, "Quad key value cannot be empty.");
			errorMap.put(INVALID_QUADKEY_SEQUENCE, "Invalid quad key digit sequence.");
			errorMap.put(INVALID_PEN_WIDTH, "Pen width must be a positive value.");
			errorMap.put(INVALID_TILE_FORMAT, "Unsupported traffic tile format.");
			errorMap.put(INVALID_COVERAGE, "Invalid colverage value.");
			errorMap.put(INVALID_FRC_LEVEL, "Invalid FRC level.");
			errorMap.put(INVALID_TILE_CENTER, "Invalid center coordinate.");
			errorMap.put(INVALID_TILE_CORNER1, "Invalid corner 1 coordinate.");
			errorMap.put(INVALID_TILE_CORNER2, "Invalid corner 2 coordinate.");
			errorMap.put(INVALID_TILE_ZOOM, "Invalid zoom level. Must be between 0 and 21.");
			errorMap.put(INVALID_TILE_WIDTH, "Tile width should be positive.");
			errorMap.put(INVALID_TILE_HEIGHT, "Tile height should be positive");
			errorMap.put(INVALID_TILE_X, "Invalid tile X value.");
			errorMap.put(INVALID_TILE_Y, "Invalid tile Y value.");
		}
		
		TileManagerException(int errorCode) {
			super(errorCode);
		}

		TileManagerException(String params, int errorCode) {
			super(params, errorCode);
		}
	}

	private final JalterenAuthenticator authenticator;
	private final SDKConfigManager configManager;
	private final Logger logger = LoggerFactory.getLogger(TileManager.class);

	TileManager(JalterenAuthenticator authenticator, SDKConfigManager configManager) {
		this.authenticator = authenticator;
		this.configManager = configManager;
	}

	/**
	 * Uses the shared authenticator and configuration singletons. The other constructor allows
	 * supplying them directly.
	 */
	TileManager() {
		this(RequestExecutor.getInstance().getAuthenticator(), SDKConfigManager.getInstance());
	}

	@Override
	public final int getRefreshInterval(ACTIONS action) {
		if (action == null)
			throw JalterenException.getParameterNullException("action").as(TileManagerException.class);
		SDKConfig.TrafficTilesConfig trafficTilesConfig = configManager.getTrafficTilesConfig();
		switch (action) {
		case GET_TILE:
		default:
			return trafficTilesConfig.getRefreshInterval();
		}
	}

    /**
     * Call this method to generate traffic tile image of specified size and resolution. Tile image content is specified with {@link TileOptions} parameters.
     * @param x traffic tile X ordinate.
     * @param y traffic tile Y ordinate.
     * @param z traffic tile Z ordinate.
     * @return String that contains URL of requested traffic tile image or throws exception on failure.
     * @throws JalterenException general exception that contains information about fail reasons.
     */
	public final String getTileUrl(final int x, final int y, final int z) throws JalterenException {
		TileOptions tileOptions = new TileOptions(z);
		return getTileUrl(x, y, z, tileOptions);
	}

    /**
     * Call this method to generate traffic tile image of specified size and resolution. Tile image content is specified with {@link TileOptions} parameters.
     * @param x traffic tile X ordinate.
     * @param y traffic tile Y ordinate.
     * @param z traffic tile Z ordinate.
     * @param tileOptions traffic tile content options {@link TileOptions}. 
     * @return String that contains URL of requested traffic tile image or throws exception on failure.
     * @throws JalterenException general exception that contains information about fail reasons.
     */
	public String getTileUrl(final int x, final int y, final int z, final TileOptions tileOptions) throws JalterenException {
		validateZoom(z);
		// Valid tile indices at zoom z run from 0 to 2^z - 1, for example 0..7 at z=3. The zoom is
		// validated first so this bound is computed only for an accepted zoom.
		if (x < 0 || x > (int) Math.pow(2, z) - 1)
			throw new TileManagerException(TileManagerException.INVALID_TILE_X);
		if (y < 0 || y > (int) Math.pow(2, z) - 1)
			throw new TileManagerException(TileManagerException.INVALID_TILE_Y);
		// The x/y/z form is turned into a quadkey and served by the quadkey variant, so both forms
		// produce the same URL.
		String quadKey = tileXYtoQuadKey(x, y, z);
		logger.debug("Get tile url - x: {}, y: {}, zoom: {}, options: {}", x, y, z, tileOptions);
		return getTileUrl(quadKey, tileOptions);
	}

	/**
	 * Call this method to generate a URL of traffic tile image for provided coordinates.
	 * @param corner1 one of the coordinate-points that represents traffic tile location.
	 * @param corner2 one of the coordinate-points that represents traffic tile location.
	 * @param tileOptions traffic tile content options {@link TileOptions}.
	 * @return Returns ready to use string URL of traffic tile.
	 */
	public final String getTileUrl(final GeoPoint corner1, final GeoPoint corner2, final TileOptions tileOptions) {
		// Both corners are validated before any token lookup, so a bad corner throws even when no
		// URL could be built.
		validateGeoPoint(corner1, TileManagerException.INVALID_TILE_CORNER1);
		validateGeoPoint(corner2, TileManagerException.INVALID_TILE_CORNER2);
		logger.debug("Get tile url - corner1: {}, corner2: {}, options: {}", corner1, corner2, tileOptions);
		Uri.Builder builder = getUriBuilderWithCommonParameters(corner1, tileOptions);
		if (builder == null) {
			return null;
		}
		builder.appendQueryParameter("corner1", corner1.toQueryParam());
		builder.appendQueryParameter("corner2", corner2.toQueryParam());
		String url = builder.build().toString();
		logger.debug("Tile url: {}.", url);
		return url;
	}

	/**
	 * Call this method to generate a URL of traffic tile image for provided coordinates.
	 * @param center coordinates-point defined as center of traffic tile image.
	 * @param zoom level of detail of traffic tile image.
	 * @param north traffic tile image height.
	 * @param east traffic tile image width.
	 * @param tileOptions traffic tile content options {@link TileOptions}.
	 * @return Returns ready to use string URL of traffic tile.
	 */
	public final String getTileUrl(final GeoPoint center, final int zoom, final int north, final int east, final TileOptions tileOptions) {
		// Only center and zoom are validated. North and east are passed through unchecked.
		validateGeoPoint(center, TileManagerException.INVALID_TILE_CENTER);
		validateZoom(zoom);
		logger.debug("Get tile url - center: {}, zoom: {}, north: {}, east: {}, options: {}.", center, zoom, north, east, tileOptions);
		Uri.Builder builder = getUriBuilderWithCommonParameters(center, tileOptions);
		if (builder == null) {
			return null;
		}
		builder.appendQueryParameter("center", center.toQueryParam());
		builder.appendQueryParameter("zoom", String.valueOf(zoom));
		builder.appendQueryParameter("north", String.valueOf(north));
		builder.appendQueryParameter("east", String.valueOf(east));
		String url = builder.build().toString();
		logger.debug("Tile url: {}", url);
		return url;
	}

	/**
	 * Call this method to generate a URL of traffic tile image for provided coordinates.
	 * @param quadKey quad key representation for traffic tile image.
	 * @param tileOptions traffic tile content options {@link TileOptions}.
	 * @return Returns ready to use string URL of traffic tile.
	 */
	public final String getTileUrl(final String quadKey, final TileOptions tileOptions) {
		// Only emptiness is checked here. Invalid digits are caught when quadKeyToGeoPoint parses
		// the key and throws INVALID_QUADKEY_SEQUENCE.
		validateQuadKey(quadKey);
		logger.debug("Get tile url - quadkey: {}, options: {}.", quadKey, tileOptions);
		// The computed point only feeds getUriBuilderWithCommonParameters. The request itself is
		// identified by the quadkey parameter.
		GeoPoint geoPoint = TileManager.quadKeyToGeoPoint(quadKey);
		Uri.Builder builder = getUriBuilderWithCommonParameters(geoPoint, tileOptions);
		if (builder == null) {
			return null;
		}
		builder.appendQueryParameter("quadkey", quadKey);
		String url = builder.build().toString();
		logger.debug("Tile url: {}", url);
		return url;
	}

	/**
	 * Builds the part of the URL shared by every getTileUrl variant. It returns null when the auth
	 * token or server path is empty, after asking the authenticator to refresh the token. Each
	 * public getTileUrl passes that null straight back, so callers must expect null and retry
	 * later. The center argument is not read here.
	 */
	private Uri.Builder getUriBuilderWithCommonParameters(GeoPoint center, TileOptions tileOptions) {
		logger.debug("Creating url builder with common parameters.");
		Uri.Builder builder = new Uri.Builder();
		String serverPath = authenticator.getServerPath(ServerType.TTS);
		String token = authenticator.getAuthToken();
		if (TextUtils.isEmpty(token) || TextUtils.isEmpty(serverPath)) {
			logger.debug("Url can't be built, token missing. Requesting new token.");
			authenticator.refreshToken();
			return null;
		}
		builder.encodedPath(serverPath);
		builder.appendQueryParameter("token", token);
		builder.appendQueryParameter("action", ACTION);
		builder.appendQueryParameter("layers", tileOptions.getLayersAsString());
		builder.appendQueryParameter("opacity", String.valueOf(tileOptions.getOpacity()));
		builder.appendQueryParameter("penwidth", String.valueOf(tileOptions.getPenWidth()));
		builder.appendQueryParameter("width", String.valueOf(tileOptions.getWidth()));
		builder.appendQueryParameter("height", String.valueOf(tileOptions.getHeight()));
		builder.appendQueryParameter("format", resolveFormat(tileOptions.getFormat()));
		// Coverage and speed bucket stay at NO_VALUE (-1) unless set, and are left out of the
		// query so the server applies its own defaults.
		if (tileOptions.getCoverage() != TileOptions.NO_VALUE) {
			builder.appendQueryParameter("coverage", String.valueOf(tileOptions.getCoverage()));
		}
		if (tileOptions.getSpeedBucketId() != TileOptions.NO_VALUE) {
			builder.appendQueryParameter("speedbucketid", String.valueOf(tileOptions.getSpeedBucketId()));
		}
		// Returns null when every FRC bit is set, and an empty string when none is set. Either way
		// the frclevel parameter is omitted.
		String frcLevel = resolveFrcLevel(tileOptions.getFrcLevel());
		if (!TextUtils.isEmpty(frcLevel)) {
			builder.appendQueryParameter("frclevel", frcLevel);
		}
		return builder;
	}

	/**
	 * Converts quadkey to geographical coordinates.
	 * @param quadKey quadkey of traffic tile.
	 * @return Returns geographical coordinates {@link GeoPoint}.
	 */
	public final static GeoPoint quadKeyToGeoPoint(String quadKey) {
		Pair<Pair<Integer, Integer>, Integer> data = quadKeyToTileXY(quadKey);
		Integer tileX = data.first.first;
		Integer tileY = data.first.second;
		Pair<Integer, Integer> pixelXY = tileXYToPixelXY(tileX, tileY);
		Integer pixelX = pixelXY.first;
		Integer pixelY = pixelXY.second;
		int zoomLevel = data.second;
		return pixelXYToLatLong(pixelX, pixelY, zoomLevel);
	}

	/**
	 * Converts geographical coordinates to quadkey.
	 * @param geoPoint geographical coordinates.
	 * @param zoomLevel level of detail of map.
	 * @return Returns quadkey of traffic tile.
	 */
	public final static String geoPointToQuadKey(GeoPoint geoPoint, int zoomLevel) {
		Pair<Integer, Integer> pixelXY = latLongToPixelXY(geoPoint.getLatitude(), geoPoint.getLongitude(), zoomLevel);
		Pair<Integer, Integer> tileXY = pixelXYToTileXY(pixelXY.first, pixelXY.second);
		return tileXYtoQuadKey(tileXY.first, tileXY.second, zoomLevel);
	}

	/**
	 * Web Mercator projection. Latitude is clipped to about ±85.05 degrees, where the projected
	 * map becomes square, which keeps the log finite. Example: lat 0, lon 0 at zoom 1 gives
	 * mapSize 512, x=y=0.5, so the pixel is (256, 256).
	 */
	private final static Pair<Integer, Integer> latLongToPixelXY(double latitude, double longitude, int zoomLevel) {
		latitude = clip(latitude, MIN_LATITUDE, MAX_LATITUDE);
		longitude = clip(longitude, MIN_LONGITUDE, MAX_LONGITUDE);
		double x = (longitude + 180) / 360;
		double sinLatitude = Math.sin(latitude * Math.PI / 180);
		double y = 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);
		int mapSize = mapSize(zoomLevel);
		// Adding 0.5 before the int cast rounds to the nearest pixel. Clipping to mapSize - 1
		// keeps longitude 180 and the southern edge on the last pixel instead of one past the map.
		int pixelX = (int) clip(x * (double) mapSize + 0.5, 0, mapSize - 1);
		int pixelY = (int) clip(y * (double) mapSize + 0.5, 0, mapSize - 1);
		return new Pair<Integer, Integer>(pixelX, pixelY);
	}

	/**
	 * Tiles are always 256 pixels here, whatever width and height TileOptions requests for the
	 * image.
	 */
	private final static Pair<Integer, Integer> pixelXYToTileXY(int pixelX, int pixelY) {
		int tileX = pixelX / 256;
		int tileY = pixelY / 256;
		return new Pair<Integer, Integer>(tileX, tileY);
	}

	/**
	 * Interleaves the bits of tileX and tileY from the most significant level down. X adds 1 and Y
	 * adds 2, giving one digit 0..3 per level. Example: x=3, y=5, z=3 gives "2", "1", "3", so the
	 * key is "213". The key length equals zoomLevel, so zoom 0 gives an empty string.
	 */
	private final static String tileXYtoQuadKey(int tileX, int tileY, int zoomLevel) {
		StringBuilder quadKey = new StringBuilder();
		for (int i = zoomLevel; i > 0; i--) {
			char digit = '0';
			int mask = 1 << (i - 1);
			if ((tileX & mask) != 0) {
				digit++;
			}
			if ((tileY & mask) != 0) {
				digit++;
				digit++;
			}
			quadKey.append(digit);
		}
		return quadKey.toString();
	}

	/**
	 * Inverse of tileXYtoQuadKey. The first character holds the highest bit, and the key length is
	 * the level of detail, so "213" gives x=3, y=5, level 3. Any character other than 0..3 throws
	 * INVALID_QUADKEY_SEQUENCE.
	 */
	private static Pair<Pair<Integer, Integer>, Integer> quadKeyToTileXY(String quadKey) {
		int tileX = 0;
		int tileY = 0;
		int levelOfDetail = quadKey.length();
		for (int i = levelOfDetail; i > 0; i--) {
			int mask = 1 << (i - 1);
			switch (quadKey.charAt(levelOfDetail - i)) {
			case '0':
				break;
			case '1':
				tileX |= mask;
				break;
			case '2':
				tileY |= mask;
				break;
			case '3':
				tileX |= mask;
				tileY |= mask;
				break;
			default:
				throw new TileManagerException(TileManagerException.INVALID_QUADKEY_SEQUENCE);
			}
		}
		Pair<Integer, Integer> tileXY = new Pair<Integer, Integer>(tileX, tileY);
		return new Pair<Pair<Integer, Integer>, Integer>(tileXY, levelOfDetail);
	}

	private final static Pair<Integer, Integer> tileXYToPixelXY(int tileX, int tileY) {
		int pixelX = tileX * 256;
		int pixelY = tileY * 256;
		return new Pair<Integer, Integer>(pixelX, pixelY);
	}
	
	/**
	 * Inverse of latLongToPixelXY. Example: pixel (0, 0) at zoom 1 gives longitude -180 and
	 * latitude about 85.05, the map's north-west corner.
	 */
	private final static GeoPoint pixelXYToLatLong(int pixelX, int pixelY, int zoomLevel) {
		double mapSize = mapSize(zoomLevel);
		double x = (clip(pixelX, 0, mapSize - 1) / mapSize) - 0.5;
		double y = 0.5 - (clip(pixelY, 0, mapSize - 1) / mapSize);
		double latitude = 90 - 360 * Math.atan(Math.exp(-y * 2 * Math.PI)) / Math.PI;
		double longitude = 360 * x;
		return new GeoPoint(latitude, longitude);
	}

	private final static double clip(double n, double minValue, double maxValue) {
		return Math.min(Math.max(n, minValue), maxValue);
	}

	/**
	 * Map width and height in pixels at a zoom level, with 256-pixel tiles. Example: zoom 3 gives
	 * 2048.
	 */
	private final static int mapSize(int zoomLevel) {
		return 256 << zoomLevel;
	}

	private static final void validateQuadKey(final String quadKey) {
		if (TextUtils.isEmpty(quadKey))
			throw new TileManagerException(TileManagerException.INVALID_QUADKEY_EMPTY);
	}

	private static final void validateOpacity(int opacity) {
		if (opacity < MIN_OPACITY_VALUE || opacity > MAX_OPACITY_VALUE)
			throw new TileManagerException(TileManagerException.INVALID_OPACITY);
	}

	private static final void validatePenWidth(int penWidth) {
		if (penWidth <= 0)
			throw new TileManagerException(TileManagerException.INVALID_PEN_WIDTH);
	}

	private static final void validateFormat(int format) {
		switch (format) {
		case TILE_FORMAT_GIF:
		case TILE_FORMAT_PNG:
			break;
		default:
			throw new TileManagerException(TileManagerException.INVALID_TILE_FORMAT);
		}
	}

	/**
	 * Only single predefined coverage values pass, not arbitrary combinations of the bits.
	 * HISTORICAL (0x30) and ALL (0xFF) are themselves multi-bit values.
	 */
	private static final void validateCoverage(int coverage) {
		switch (coverage) {
		case TILE_COVERAGE_ALL:
		case TILE_COVERAGE_HISTORICAL:
		case TILE_COVERAGE_REALTIME_CORE:
		case TILE_COVERAGE_REALTIME_CORE_EXTENDED:
		case TILE_COVERAGE_REALTIME_EXTENDED:
		case TILE_COVERAGE_REFERENCE:
			break;
		default:
			throw new TileManagerException(TileManagerException.INVALID_COVERAGE);
		}
	}

	/**
	 * Accepts any mask in 0..255, including bits with no FRC constant. Those bits are ignored by
	 * resolveFrcLevel unless all eight are set.
	 */
	private static final void validateFrcLevel(int frcLevel) {
		if (frcLevel < 0 || frcLevel > TILE_FRC_LEVEL_ALL)
			throw new TileManagerException(TileManagerException.INVALID_FRC_LEVEL);
	}

	private static final void validateZoom(int zoom) {
		if (!ZoomLevel.valid(zoom))
			throw new TileManagerException(TileManagerException.INVALID_TILE_ZOOM);
	}

	private static final void validateGeoPoint(GeoPoint center, int errorMessageID) throws JalterenException {
		if (!GeoPoint.isValid(center))
			throw new TileManagerException(errorMessageID);
	}

	private static final void validateWidth(int width) {
		if (width < 0)
			throw new TileManagerException(TileManagerException.INVALID_TILE_WIDTH);
	}

	private static final void validateHeight(int height) {
		if (height < 0)
			throw new TileManagerException(TileManagerException.INVALID_TILE_HEIGHT);
	}

	/**
	 * Anything other than PNG maps to GIF. This relies on validateFormat allowing only these two
	 * formats.
	 */
	private static final String resolveFormat(int format) {
		switch (format) {
		case TILE_FORMAT_PNG:
			return TILE_FORMAT_NAME_PNG;
		default:
			return TILE_FORMAT_NAME_GIF;
		}
	}

	/**
	 * Lists the FRC classes as numbers in ascending order. Example: mask 0x07 gives "1,2,3". Only
	 * the full 0xFF mask counts as "all", so 0x7F (all seven levels) is still listed explicitly.
	 */
	private static final String resolveFrcLevel(int flCumulativeBitMask) {
		if (((flCumulativeBitMask & TILE_FRC_LEVEL_ALL) == TILE_FRC_LEVEL_ALL))
			return null;
		List<String> frcLevels = new LinkedList<String>();
		if ((flCumulativeBitMask & TILE_FRC_LEVEL_1) == TILE_FRC_LEVEL_1)
			frcLevels.add(String.valueOf(1));
		if ((flCumulativeBitMask & TILE_FRC_LEVEL_2) == TILE_FRC_LEVEL_2)
			frcLevels.add(String.valueOf(2));
		if ((flCumulativeBitMask & TILE_FRC_LEVEL_3) == TILE_FRC_LEVEL_3)
			frcLevels.add(String.valueOf(3));
		if ((flCumulativeBitMask & TILE_FRC_LEVEL_4) == TILE_FRC_LEVEL_4)
			frcLevels.add(String.valueOf(4));
		if ((flCumulativeBitMask & TILE_FRC_LEVEL_5) == TILE_FRC_LEVEL_5)
			frcLevels.add(String.valueOf(5));
		if ((flCumulativeBitMask & TILE_FRC_LEVEL_6) == TILE_FRC_LEVEL_6)
			frcLevels.add(String.valueOf(6));
		if ((flCumulativeBitMask & TILE_FRC_LEVEL_7) == TILE_FRC_LEVEL_7)
			frcLevels.add(String.valueOf(7));
		return TextUtils.join(",", frcLevels);
	}
}
