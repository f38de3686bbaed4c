/*
 * Stand-in for the Facebook SDK 3.x Graph API request (com.facebook.Request), which is not rebuilt
 * here. It answers a path from the open session's account data, keeping only the fields asked for,
 * later on the main thread; without an open session it answers with an error.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.model.GraphObject;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request
{
	static final String TAG = "FacebookRequest";

	public interface Callback
	{
		void onCompleted( Response response );
	}

	private final Session m_session;
	private final String m_graphPath;
	private final Callback m_callback;
	private Bundle m_parameters = new Bundle();

	Request( Session session, String graphPath, Callback callback )
	{
		m_session = session;
		m_graphPath = graphPath;
		m_callback = callback;
	}

	public static Request newGraphPathRequest( Session session, String graphPath, Callback callback )
	{
		return new Request( session, graphPath, callback );
	}

	public void setParameters( Bundle parameters )
	{
		m_parameters = parameters;
	}

	public static void executeBatchAsync( final Request... requests )
	{
		new Handler( Looper.getMainLooper() ).post( new Runnable() {
			public void run() {
				for( Request request : requests )
				{
					Response response = request.execute();
					if( response.getError() != null )
						Log.i( TAG, "error " + response.getError() );
					request.m_callback.onCompleted( response );
				}
			}
		});
	}

	Response execute()
	{
		Log.i( TAG, "GET " + m_graphPath + " fields=" + m_parameters.getString( "fields" ) );
		if( m_session == null || !m_session.isOpened() )
			return new Response( null, new FacebookRequestError( 190, "OAuthException", "An active access token must be used" ) );
		JSONObject data = m_session.graphData( m_graphPath );
		if( data == null )
			return new Response( null, new FacebookRequestError( 803, "OAuthException", "Unknown path " + m_graphPath ) );
		try
		{
			return new Response( new GraphObject( onlyFields( data ) ), null );
		}
		catch( JSONException e )
		{
			return new Response( null, new FacebookRequestError( 100, "GraphMethodException", e.getMessage() ) );
		}
	}

	/** A copy of the answer whose "data" entries keep only the fields asked for. */
	private JSONObject onlyFields( JSONObject answer ) throws JSONException
	{
		String fields = m_parameters.getString( "fields" );
		JSONArray entries = answer.optJSONArray( "data" );
		if( fields == null || entries == null )
			return answer;
		List<String> wanted = Arrays.asList( TextUtils.split( fields, "," ) );
		JSONArray kept = new JSONArray();
		for( int i = 0; i < entries.length(); i++ )
		{
			JSONObject entry = entries.getJSONObject( i );
			JSONObject copy = new JSONObject();
			for( String field : wanted )
				if( entry.has( field ) )
					copy.put( field, entry.get( field ) );
			kept.put( copy );
		}
		return new JSONObject( answer.toString() ).put( "data", kept );
	}
}
