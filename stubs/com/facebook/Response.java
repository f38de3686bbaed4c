/*
 * Stand-in for the Facebook SDK 3.x Graph API response (com.facebook.Response): the answer's Graph
 * object, or the error that came instead.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response
{
	private final GraphObject m_graphObject;
	private final FacebookRequestError m_error;

	Response( GraphObject graphObject, FacebookRequestError error )
	{
		m_graphObject = graphObject;
		m_error = error;
	}

	public FacebookRequestError getError()
	{
		return m_error;
	}

	public GraphObject getGraphObject()
	{
		return m_graphObject;
	}
}
