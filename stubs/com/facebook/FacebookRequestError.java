/*
 * Stand-in for the Facebook SDK 3.x Graph API error (com.facebook.FacebookRequestError).
 */
package com.facebook;

public class FacebookRequestError
{
	private final int m_errorCode;
	private final String m_errorType;
	private final String m_errorMessage;

	public FacebookRequestError( int errorCode, String errorType, String errorMessage )
	{
		m_errorCode = errorCode;
		m_errorType = errorType;
		m_errorMessage = errorMessage;
	}

	@Override
	public String toString()
	{
		// The status is fixed at 400, where the SDK reports the response's own.
		return "{HttpStatus: 400, errorCode: " + m_errorCode + ", errorType: " + m_errorType + ", errorMessage: " + m_errorMessage + "}";
	}
}
