package com.jalteren.sdk.transport;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jalteren.sdk.model.IEntity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for parsing network response data.
 * 
 * @param <T> Base entity
 */
public abstract class RequestParserBase<T extends IEntity> implements IResponseParser<T> {
	
	private static final String CONTENT_ENCODING_HEADER = "Content-Encoding";
	private static final String CONTENT_ENCODING_GZIP = "gzip";

	private static final Logger logger = LoggerFactory.getLogger(RequestParserBase.class);
	protected final Class<T> clazz;
	/**
	 * Holds the most recently parsed entity. parse overwrites it on every call on this instance.
	 */
	protected T entity;
	
	protected RequestParserBase(Class<T> clazz) {
		this.clazz = clazz;
	}
	
	/* (non-Javadoc)
	 * @see com.jalteren.sdk.transport.IResponseParser#parse(com.android.volley.NetworkResponse)
	 */
	@Override
	public final T parse(NetworkResponse response) throws VolleyError {

		try
		{
			String strResponse = "";						
			
			// Gzip is detected only from the exact Content-Encoding key, and its value is compared
			// case-insensitively. Otherwise the bytes are decoded with the charset taken from the
			// response headers.
			if(response.headers.containsKey(CONTENT_ENCODING_HEADER) &&  response.headers.get(CONTENT_ENCODING_HEADER).equalsIgnoreCase(CONTENT_ENCODING_GZIP))
			{
				logger.trace("Response is compressed with GZIP, decompressing.");
				
				GZIPInputStream gStream = new GZIPInputStream(new ByteArrayInputStream(response.data));
				InputStreamReader reader = new InputStreamReader(gStream);
				BufferedReader in = new BufferedReader(reader);
		
				String read = null;
		        while((read = in.readLine()) != null) {
		            // readLine strips line terminators, so the decompressed lines are joined with
		            // no newlines between them.
		            strResponse += read;
		        }      		     
		        
		        reader.close();	
		        in.close();	        
		        gStream.close();
		        
			}
			else
			{
				strResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			}
			
			logger.trace("Raw response: \n{}", strResponse);
			entity = parseString(strResponse);

			// A status of 0 means success. Integer.MIN_VALUE becomes a ParseError, and any other
			// non-zero status becomes an JalterenError carrying the status id and text.
			if(entity.getStatusId() != 0) {

				if(entity.getStatusId() == Integer.MIN_VALUE)
				{
					throw new ParseError(response);
				}
				else
				{
					throw new JalterenError(entity.getStatusId(), entity.getStatusText());
				}
			}
			
			// postParse runs only for entities whose status is 0.
			entity.postParse();
			return entity;
		}
		catch (ParseError pe) {
			throw pe;
		}
		catch(com.android.volley.VolleyError  ve)
		{
			throw ve;
		}
		catch (Exception e) {
		    // ParseError and other VolleyErrors pass through unchanged. Anything else, such as an
		    // IOException from a corrupt gzip stream, is wrapped in a ParseError.
		    throw new ParseError(e);
		}
	}
	
	/**
	 * Parse raw network response string into entity
	 * @param response raw response string received from network call
	 * @return Successfully parsed entity
	 * @throws ParseError
	 */
	protected abstract T parseString(String response) throws ParseError;
}
