/*
 * Stand-in for the Facebook SDK 3.x Graph object (com.facebook.model.GraphObject): a JSON answer
 * read by property.
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject
{
	private final JSONObject m_json;

	public GraphObject( JSONObject json )
	{
		m_json = json;
	}

	public Object getProperty( String propertyName )
	{
		return m_json.opt( propertyName );
	}
}
