package com.jalteren.sdk;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.model.BoundingBox;
import com.jalteren.sdk.model.CompositeTileMetadata;
import com.jalteren.sdk.model.CompositeTileMetadataResponse;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.transport.RequestExecutor;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.transport.ServerType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A CompositeTileManager is used to request composite tile metadata through
 * {@link #getMetadata(CompositeTileMetadataOptions, ICompositeTileMetadataListener) getMetadata()}
 * and to obtain a composite tile Url through {@link #getUrl(CompositeTileOptions) getUrl()}.
 *
 */

public class CompositeTileManager
{
	private static final Logger logger = LoggerFactory.getLogger(CompositeTileManager.class);

	private final RequestExecutor executor;
	private final RequestFactory factory;
	

	/**
	 * This uses the shared executor and a new factory; the two-argument form lets callers supply
	 * their own executor and factory.
	 */
	CompositeTileManager ()
	{
		this (RequestExecutor.getInstance(), new RequestFactory());
	}

	CompositeTileManager (RequestExecutor executor, RequestFactory factory)
	{
		this.executor = executor;
		this.factory = factory;
	}

	/**
	 * Obtain composite tile metadata. The result is obtained
	 * through callback {@link ICompositeTileMetadataListener}.
	 *
	 * @param options
	 * 			composite tile metadata options. Cannot be null. Further tweaks are available through the options.
	 * @param listener
	 * 			callback listener through which the composite tile metadata response is received. Cannot be null.
	 * @return
	 * 			cancellable object intended for canceling the request.
	 * 
	 * @throws CompositeTileManagerException
	 * 			if options or listener is null.
	 * 
	 * @see #getUrl(CompositeTileOptions)
	 */
	public final ICancellable getMetadata (final CompositeTileMetadataOptions options, final ICompositeTileMetadataListener listener)
	{
		// Both arguments are checked before any request is built, so a null argument fails at once
		// and no request is started.
		if (options == null)
			throw JalterenException.getOptionsRequiredException().as(CompositeTileManagerException.class);
		else if (listener == null)
			throw JalterenException.getCallbackRequiredException().as(CompositeTileManagerException.class);

		logger.debug("Requesting composite tile metadata: {}.", options);

		// Any options the caller never set are sent with their defaults: 256x256 pixels, quality
		// 80, the day style, the EN locale and 0 alternates.
		final ICancellable cancellable = factory.createCompositeTileMetadataRequest(options.getStart(),
																																					 options.getEnd(),
																																					 options.getBoundingBox(),
																																					 options.getWidth(),
																																					 options.getHeight(),
																																					 options.getQuality(),
																																					 options.getMapStyle(),
																																					 options.getLocale(),
																																					 options.getMaxAlternateRoutes(),
																																					 new Response.Listener<CompositeTileMetadataResponse>(){

																																						 @Override
																																						 public final void onResponse (final CompositeTileMetadataResponse result)
																																						 {
																																							 logger.trace("Result: {}.", result);
																																							 // Only the unwrapped result from the response is
																																							 // passed on, so the listener never sees the response
																																							 // wrapper.
																																							 listener.onResult(result.getResult());
																																						 }

																																					 },
																																					 new Response.ErrorListener(){

																																						 @Override
																																						 public final void onErrorResponse (VolleyError error)
																																						 {
																																							 // Volley errors are sorted into network, server or
																																							 // SDK errors by the Error constructor, so listeners
																																							 // never handle a VolleyError directly.
																																							 listener.onError(new Error(error));
																																						 }

																																					 })
																										 .execute();

		// The returned handle is the request that has already been executed; cancelling it stops
		// the callbacks from reaching the listener.
		return cancellable;
	}

	/**
	 * Obtains composite tile url. The url is constructed
	 * by using options passed. If no auth token or server path is available, a new token is
	 * requested and null is returned.
	 * 
	 * @param options
	 * 			composite tile url options. Url is constructed according to what is specified here.
	 * @return
	 * 			composite tile url, or null if it can't be built yet.
	 */
	public final String getUrl (CompositeTileOptions options)
	{
		if (options == null)
			throw JalterenException.getOptionsRequiredException().as(CompositeTileManagerException.class);

		logger.debug("Get composite tile url: {}", options);

		Uri.Builder uriBuilder = new Uri.Builder();

		// Both the server path and the token must be non-empty before a url is built; checking
		// only one would produce a url with an empty path or an empty authtoken parameter.
		final String serverPath = executor.getAuthenticator().getServerPath(ServerType.COMPOSITE_TILES);
		
		final String token = executor.getAuthenticator().getAuthToken();
		String url = null;
		if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(serverPath))
		{
			// The server path is used as the base, and "GetImage" is appended as a further path
			// segment, so the result has the form serverPath/GetImage?authtoken=...&imagekey=...
			uriBuilder.encodedPath(serverPath);
			uriBuilder.appendEncodedPath("GetImage");
			uriBuilder.appendQueryParameter("authtoken", token);
			uriBuilder.appendQueryParameter("imagekey", options.getImageKey());
			
			url = uriBuilder.toString();
		}
		else
		{
			logger.debug("Url can't be built, token missing. Requesting new token.");
			// The refresh is started here but not awaited, so this call still returns null;
			// callers are expected to call getUrl again later, once a token is available.
			executor.getAuthenticator().refreshToken();
		}

		return url;
	}


	/**
	 * Presentation of callback interface through which the composite tile metadata response is received.
	 *
	 */
	public static interface ICompositeTileMetadataListener extends IDataResponseListener<CompositeTileMetadata>
	{
	}

	/**
	 * Composite tile options for {@link CompositeTileManager#getUrl(CompositeTileOptions) CompositeTileManager#getUrl()}
	 *
	 */
	public static final class CompositeTileOptions
	{
		private String imageKey;

		/**
		 * See {@link #setImageKey(String)}.
		 */
		public CompositeTileOptions (final String imageKey)
		{
			super();

			setImageKey(imageKey);
		}

		/**
		 * Sets image key that is passed to the tile server with the url.
		 * <br>
		 * 
		 * @param imageKey
		 * 			image key. Cannot be null or empty.
		 * @return
		 * 			this options.
		 * 
		 * @throws CompositeTileManagerException
		 * 			if imageKey is null/empty.
		 */
		public final CompositeTileOptions setImageKey (final String imageKey)
		{
			// An empty key is rejected here, so getUrl never appends an empty imagekey parameter.
			if (TextUtils.isEmpty(imageKey))
				throw new CompositeTileManagerException(CompositeTileManagerException.INVALID_IMAGE_KEY);

			this.imageKey = imageKey;
			return this;
		}

		final String getImageKey ()
		{
			return this.imageKey;
		}

		public final String toString ()
		{
			StringBuilder sb = new StringBuilder();
			sb.append (getClass().getSimpleName());
			sb.append (" = {");
			sb.append ("imageKey: \"");
			sb.append (getImageKey());
			sb.append ("\"}");
			return sb.toString();
		}

	}

	/**
	 * Composite tile metadata options for {@link CompositeTileManager#getMetadata(CompositeTileMetadataOptions, ICompositeTileMetadataListener) getMetadata()}
	 *
	 */
	public static final class CompositeTileMetadataOptions
	{
		/**
		 * Only 0 or 1 alternate routes are accepted.
		 */
		static final int MIN_MAX_ALTERNATES = 0;
		static final int MAX_MAX_ALTERNATES = 1;

		/**
		 * Width and height are each limited to 64 to 1024 pixels, inclusive.
		 */
		static final int MIN_WIDTH = 64;
		static final int MAX_WIDTH = 1024;

		static final int MIN_HEIGHT = 64;
		static final int MAX_HEIGHT = 1024;

		/**
		 * Quality is checked against the inclusive range 0 to 100.
		 */
		static final int MIN_QUALITY = 0;
		static final int MAX_QUALITY = 100;

		public static final String MAP_STYLE_DAY = "day";
		public static final String MAP_STYLE_NIGHT = "night";

		static final int DEFAULT_QUALITY = 80;
		static final int DEFAULT_HEIGHT = 256;
		static final int DEFAULT_WIDTH = 256;

		private GeoPoint start;
		private GeoPoint end;
		private BoundingBox box;

		private int width = DEFAULT_WIDTH;
		private int height = DEFAULT_HEIGHT;
		private int quality = DEFAULT_QUALITY;
		private String mapStyle = MAP_STYLE_DAY;
		private MapLocale locale = MapLocale.EN;
		/**
		 * The default is the minimum, so no alternate routes are requested unless
		 * setMaxAlternateRoutes is called.
		 */
		private int maxAlternates = MIN_MAX_ALTERNATES;

		/**
		 * Creates metadata options which include bounding box.<br>
		 * See {@link #setStart(GeoPoint)}, {@link #setBoundingBox(BoundingBox)}.
		 *
		 * @param start
		 *          center of bounding box. Cannot be null and has to contain valid lat/lon values.
		 * @param boundingBox
		 *          bounding box. Cannot be null and has to contain valid boundingBox values.
		 *
		 * @throws CompositeTileManagerException
		 *           if <code>start</code> or <code>boundingBox</code> is null or has invalid value.
		 */
		public CompositeTileMetadataOptions (final GeoPoint start, final BoundingBox boundingBox)
		{
			super();

			// The setters run their checks here, so a constructed object always has a valid start
			// and either a valid box or a valid end.
			setStart(start);
			setBoundingBox(boundingBox);
		}

		/**
		 * Creates metadata options which include start and end point of a route.<br>
		 * See {@link #setStart(GeoPoint)}, {@link #setEnd(GeoPoint)}.
		 * 
		 * @param start
		 *          start point of route. Cannot be null and has to contain valid lat/lon values.
		 * @param end
		 *          end point of route. Cannot be null and has to contain valid lat/lon values.
		 *
		 * 
		 * @throws CompositeTileManagerException
		 *           if start or end is null or doesn't contain valid lat/lon values.
		 */
		public CompositeTileMetadataOptions (final GeoPoint start, final GeoPoint end)
		{
			super();

			setStart(start);
			setEnd(end);
		}

		/**
		 * Sets start point. If only start is provided without "end", it is used as the center of the composite tile.
		 *
		 * @param start
		 *          start point. Cannot be null and has to contain valid lat/lon values.
		 *
		 * @return this composite tile metadata options.
		 *
		 * @throws CompositeTileManagerException
		 *           if start is null or has invalid lat/lon values.
		 * 						<p>Errors: CompositeTileManagerException.INVALID_START
		 */
		public final CompositeTileMetadataOptions setStart (final GeoPoint start)
		{
			if (!GeoPoint.isValid(start))
				throw new CompositeTileManagerException(CompositeTileManagerException.INVALID_START);

			this.start = start;
			return this;
		}

		final GeoPoint getStart ()
		{
			return start;
		}

		/**
		 * Sets end point for this composite tile options.
		 *
		 * @param end
		 *          end point. Cannot be null and has to contain valid lat/lon values.
		 *
		 * @return this composite tile metadata options.
		 *
		 * @throws CompositeTileManagerException
		 *           if end is null or has invalid lat/lon values.
		 * 						<p>Errors: CompositeTileManagerException.INVALID_END
		 */
		public final CompositeTileMetadataOptions setEnd (final GeoPoint end)
		{
			if (!GeoPoint.isValid(end))
				throw new CompositeTileManagerException(CompositeTileManagerException.INVALID_END);

			this.end = end;
			return this;
		}

		final GeoPoint getEnd ()
		{
			return end;
		}

		/**
		 * Sets bounding box. If an end point has been set with {@link #setEnd(GeoPoint) setEnd()}, then this bounding box value is ignored during
		 * composite tile metadata lookup.
		 * 
		 * @param boundingBox
		 * 			composite tile options bounding box. Cannot be null and has to be valid.
		 *
		 * @return this composite tile metadata options.
		 * 
		 * @throws CompositeTileManagerException
		 * 				if box is null or has invalid value.
		 * 						<p>Errors: CompositeTileManagerException.INVALID_BOUNDING_BOX
		 * 				
		 * @see BoundingBox#isValid(BoundingBox)
		 */
		public final CompositeTileMetadataOptions setBoundingBox (final BoundingBox boundingBox)
		{
			if (!BoundingBox.isValid(boundingBox))
				throw new CompositeTileManagerException(CompositeTileManagerException.INVALID_BOUNDING_BOX);

			this.box = boundingBox;
			return this;
		}

		final BoundingBox getBoundingBox ()
		{
			// When an end point is set, the box is hidden from the request and from toString, even
			// if setBoundingBox was called, so a route request never carries both an end point and
			// a box.
			return (end != null ? null : box);
		}

		/**
		 * Sets requested image width.
		 *
		 * @param value
		 *          requested image width. Cannot be lower than {@link #MIN_WIDTH} and higher than {@link #MAX_WIDTH}. If not specified the width defaults to {@link #DEFAULT_WIDTH}.
		 *
		 * @return this composite tile metadata options.
		 *
		 * @throws CompositeTileManagerException
		 *           if width value is lower than {@link #MIN_WIDTH} or higher than {@link #MAX_WIDTH}.
		 * 						<p>Errors: CompositeTileManagerException.INVALID_WIDTH
		 */
		public final CompositeTileMetadataOptions setWidth (final int value)
		{
			if (value < MIN_WIDTH || value > MAX_WIDTH)
				throw new CompositeTileManagerException(CompositeTileManagerException.INVALID_WIDTH);

			this.width = value;
			return this;
		}

		final int getWidth ()
		{
			return this.width;
		}

		/**
		 * Sets requested image height.
		 * 
		 * @param value
		 *          requested image height. Cannot be lower than {@link #MIN_HEIGHT} and higher than {@link #MAX_HEIGHT}. If not specified the height defaults to {@link #DEFAULT_HEIGHT}.
		 *
		 * @return this composite tile metadata options.
		 * 						<p>Errors: CompositeTileManagerException.INVALID_HEIGHT
		 * @throws CompositeTileManagerException
		 *           if height is lower than {@link #MIN_HEIGHT} or higher than {@link #MAX_HEIGHT}.
		 */
		public final CompositeTileMetadataOptions setHeight (final int value)
		{
			if (value < MIN_HEIGHT || value > MAX_HEIGHT)
				throw new CompositeTileManagerException(CompositeTileManagerException.INVALID_HEIGHT);

			this.height = value;
			return this;
		}

		final int getHeight ()
		{
			return this.height;
		}

		/**
		 * Sets requested image quality.
		 *
		 * @param value
		 *          requested image quality. Cannot be lower than {@link #MIN_QUALITY} and higher than {@link #MAX_QUALITY}. If not specified the quality defaults to {@link #DEFAULT_QUALITY}.
		 *
		 * @return this composite tile metadata options.
		 *
		 * @throws CompositeTileManagerException
		 *           if quality value is lower than {@link #MIN_QUALITY} or higher than {@link #MAX_QUALITY}.
		 * 						<p>Errors: CompositeTileManagerException.INVALID_QUALITY
		 */
		public final CompositeTileMetadataOptions setQuality (final int value)
		{
			if (value < MIN_QUALITY || value > MAX_QUALITY)
				throw new CompositeTileManagerException(CompositeTileManagerException.INVALID_QUALITY);

			this.quality = value;
			return this;
		}

		final int getQuality ()
		{
			return this.quality;
		}

		/**
		 * Sets map style. If not specified map style defaults to {@link #MAP_STYLE_DAY}.
		 *
		 * @param value
		 *          map style. Cannot be null (or empty) or have values other than {@link #MAP_STYLE_DAY} or {@link #MAP_STYLE_NIGHT}.
		 *
		 * @return this composite tile metadata options.
		 *
		 * @throws CompositeTileManagerException
		 *           if map style is null/empty or has value other than {@link #MAP_STYLE_DAY} or {@link #MAP_STYLE_NIGHT}.
		 *						<p>Error Id: CompositeTileManagerException.INVALID_MAP_STYLE
		 *
		 */
		public final CompositeTileMetadataOptions setMapStyle (final String value)
		{
			if (TextUtils.isEmpty(value))
				throw new CompositeTileManagerException(CompositeTileManagerException.INVALID_MAP_STYLE);

			// The match ignores case, but the value is stored as the caller wrote it, so "NIGHT"
			// is kept as "NIGHT" and not turned into MAP_STYLE_NIGHT.
			if (!value.equalsIgnoreCase(MAP_STYLE_DAY) && !value.equalsIgnoreCase(MAP_STYLE_NIGHT))
				throw new CompositeTileManagerException(CompositeTileManagerException.INVALID_MAP_STYLE);

			this.mapStyle = value;
			return this;
		}

		final String getMapStyle ()
		{
			return this.mapStyle;
		}

		/**
		 * Sets map locale. If not specified map locale defaults to {@link MapLocale#EN English} locale.
		 *
		 * @param value
		 *          map locale. Cannot be null.
		 *
		 * @return this composite tile metadata options.
		 *
		 * @throws CompositeTileManagerException
		 *           if locale is null.
		 *						<p>Error Id: CompositeTileManagerException.INVALID_LOCALE
		 */
		public final CompositeTileMetadataOptions setLocale (final MapLocale value)
		{
			if (value == null)
				throw new CompositeTileManagerException(CompositeTileManagerException.INVALID_LOCALE);

			this.locale = value;
			return this;
		}

		final String getLocale ()
		{
			// The two-letter code is returned rather than the enum, because that is the form the
			// request factory receives.
			return this.locale.getValue();
		}

		/**
		 * Sets the maximum number of alternate routes to include with the tile image.
		 *
		 * @param value
		 *          value of maximum number of alternate routes. Cannot be lower than {@link #MIN_MAX_ALTERNATES} and higher than {@link #MAX_MAX_ALTERNATES}.
		 *          If not specified, the maximum alternates defaults to {@link #MIN_MAX_ALTERNATES}.
		 *
		 * @return this composite tile metadata options.
		 *
		 * @throws CompositeTileManagerException
		 *           if value is lower than {@link #MIN_MAX_ALTERNATES} or higher than {@link #MAX_MAX_ALTERNATES}.<p>Error Id: CompositeTileManagerException.INVALID_MAX_ALTERNATES
		 */
		public final CompositeTileMetadataOptions setMaxAlternateRoutes (final int value)
		{
			if (value < MIN_MAX_ALTERNATES || value > MAX_MAX_ALTERNATES)
				throw new CompositeTileManagerException(CompositeTileManagerException.INVALID_MAX_ALTERNATES);

			this.maxAlternates = value;
			return this;
		}

		final int getMaxAlternateRoutes ()
		{
			return this.maxAlternates;
		}

		public final String toString ()
		{
			StringBuilder sb = new StringBuilder();
			sb.append (getClass().getSimpleName());
			sb.append (" = {");
			sb.append ("start: \"");
			sb.append (getStart());
			sb.append ("\", end: \"");
			// The getters are used rather than the fields, so a box that getBoundingBox hides also
			// shows as null in this output.
			sb.append (getEnd() == null ? "null" : getEnd());
			sb.append ("\", boundingBox: \"");
			sb.append (getBoundingBox() == null ? "null" : getBoundingBox());
			sb.append ("\", width: \"");
			sb.append (getWidth());
			sb.append ("\", height: \"");
			sb.append (getHeight());
			sb.append ("\", quality: \"");
			sb.append (getQuality());
			sb.append ("\", mapStyle: \"");
			sb.append (getMapStyle());
			sb.append ("\", locale: \"");
			sb.append (getLocale());
			sb.append ("\", maxAlternates: \"");
			sb.append (getMaxAlternateRoutes());
			sb.append ("\"}");
			return sb.toString();
		}
	}


	/**
	 * Exception representing Composite Tile error.
	 *
	 */
	public static final class CompositeTileManagerException extends JalterenException
	{
		private static final long serialVersionUID = 1l;

		public static final int INVALID_START = 14001;
		public static final int INVALID_END = 14002;
		public static final int INVALID_BOUNDING_BOX = 14003;
		public static final int INVALID_WIDTH = 14004;
		public static final int INVALID_HEIGHT = 14005;
		public static final int INVALID_QUALITY = 14006;
		public static final int INVALID_MAP_STYLE = 14007;
		
		public static final int INVALID_LOCALE = 14008;
		public static final int INVALID_MAX_ALTERNATES = 14009;
		public static final int INVALID_IMAGE_KEY = 14010;

		/**
		 * The error ids must stay in the 14001 to 14010 range and must not clash with ids
		 * registered elsewhere in the shared errorMap, or a message would be overwritten.
		 */
		static
		{
			errorMap.put (INVALID_START, "Invalid start location.");
			errorMap.put (INVALID_END, "Invalid end location.");
			errorMap.put (INVALID_BOUNDING_BOX, "Invalid bounding box value.");

			errorMap.put (INVALID_WIDTH, "Invalid width.");
			errorMap.put (INVALID_HEIGHT, "Invalid height.");
			errorMap.put (INVALID_QUALITY, "Invalid image quality.");
			errorMap.put (INVALID_MAP_STYLE, "Invalid map style.");

			errorMap.put (INVALID_LOCALE, "Invalid locale.");
			errorMap.put (INVALID_MAX_ALTERNATES, "Invalid value for max. alternate routes.");
			errorMap.put (INVALID_IMAGE_KEY, "Invalid image key.");
		}


		/**
		 * Creates composite tile exception for specific error id.
		 *
		 * @param error
		 *          one of <code>CompositeTileManagerException.*</code> error values.
		 */
		CompositeTileManagerException (final int error)
		{
			super (error);
		}

		/**
		 * Creates composite tile exception for specific message.
		 *
		 * @param message
		 *          description of an error.
		 * @param error
		 *          one of <code>CompositeTileManagerException.*</code> error values.
		 */
		CompositeTileManagerException (final String message, final int error)
		{
			super (message, error);
		}

	}

	/**
	 * Enum for specifying the locale of a produced map tile.
	 * 
	 * @see CompositeTileMetadataOptions#setLocale(MapLocale)
	 */
	public enum MapLocale
	{
		EN("en"),
		DE("de"),
		FR("fr"),
		IT("it"),
		ES("es"),
		RU("ru")
		;

		private final String value;

		private MapLocale(String value)
		{
			this.value = value;
		}

		public final String getValue()
		{
			return value;
		}

		public static final MapLocale fromString(String value)
		{
			for (MapLocale locale : MapLocale.values()) 
			{
				if (locale.getValue().equalsIgnoreCase(value)) 
				{
					return locale;
				}
			}
			// A null or unknown value falls back to EN, so this method never returns null; for
			// example "xx" gives EN.
			return MapLocale.EN;
		}
	}
}
