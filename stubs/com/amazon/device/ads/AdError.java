/*
 * Stand-in for the Amazon Mobile Ads load error (com.amazon.device.ads.AdError).
 */
package com.amazon.device.ads;

public class AdError
{
	public static final int NO_APP_KEY = 1;

	private final int m_code;
	private final String m_message;

	public AdError( int code, String message )
	{
		m_code = code;
		m_message = message;
	}

	public int getCode()
	{
		return m_code;
	}

	public String getMessage()
	{
		return m_message;
	}
}
