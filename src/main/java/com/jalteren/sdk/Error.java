package com.jalteren.sdk;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.jalteren.sdk.transport.JalterenError;

/**
 * Error reported for a data request: a network error, a server error or an SDK error.
 *
 */
public class Error
{
	public enum Type
	{
		NetworkError,
		SDKError,
		ServerError
	};

	private String causeMessage = "";
	/**
	 * MIN_VALUE stands for "no server id"; toString leaves the id out when it has this value.
	 */
	private int errorId = Integer.MIN_VALUE;

	private Type type = Type.SDKError;

	public Error (final VolleyError cause)
	{
		this.causeMessage = cause.getLocalizedMessage();

		// JalterenError is checked first, so its server status id and status text are kept; the later
		// ServerError branch covers other HTTP server errors, which have no id.
		if (cause instanceof JalterenError)
		{
			this.type = Type.ServerError;
			this.errorId = ((JalterenError) cause).getStatusId();
			this.causeMessage = ((JalterenError) cause).getStatusText();
		}
		else if (cause instanceof NetworkError || cause instanceof TimeoutError)
		{
			this.type = Type.NetworkError;
		}
		else if (cause instanceof ServerError)
		{
			this.type = Type.ServerError;
		}
		else
		{
			this.type = Type.SDKError;
		}

		// When the cause has no message, the name of its class is used, so getErrorMessage does
		// not return null for a VolleyError.
		if (this.causeMessage == null)
		{
			this.causeMessage = cause.getClass().getSimpleName();
		}
	}

	public Error (final String causeMessage)
	{
		this.causeMessage = causeMessage;
		this.type = Type.SDKError;
	}

	public Type getErrorType ()
	{
		return this.type;
	}

	/**
	 * Gets the server error id. It is present in {@link Type#ServerError} data error only.
	 *
	 * @return
	 * 				this error id, or {@link Integer#MIN_VALUE} if no server error id is available.
	 */
	public int getErrorId ()
	{
		return this.errorId;
	}

	/**
	 * Gets the error cause message (if exists).
	 *
	 * @return
	 * 				this error cause message.
	 */
	public String getErrorMessage ()
	{
		return this.causeMessage;
	}

	public final String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(type);
		sb.append(": ");
		if (errorId != Integer.MIN_VALUE) 
		{
			sb.append(errorId);
			sb.append(": ");
		}
		sb.append(causeMessage);
		return sb.toString();
	}

}
