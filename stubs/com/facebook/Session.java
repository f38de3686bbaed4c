/*
 * Stand-in for the Facebook SDK 3.x sign-in session (com.facebook.Session), which is not rebuilt
 * here. Opening it logs in as the account that a run gives with setSignInAccount: that account's
 * Graph data, keyed by path (for instance "me/friends"), is what the stand-in Graph API answers.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Session
{
	static final String TAG = "FacebookSession";

	private static Session s_activeSession;
	private static JSONObject s_signInAccount = new JSONObject();

	private final JSONObject m_graph;
	private final List<String> m_permissions = new ArrayList<String>();
	private boolean m_opened;

	Session( JSONObject graph )
	{
		m_graph = graph;
	}

	/** The account that the sign-in screen logs in as: its Graph data keyed by path. */
	public static void setSignInAccount( JSONObject graphByPath )
	{
		s_signInAccount = graphByPath;
	}

	/** Logs in and makes the new, open session the active one. */
	public static Session openActiveSession( Context context )
	{
		Session session = new Session( s_signInAccount );
		session.m_opened = true;
		session.m_permissions.add( "public_profile" );
		s_activeSession = session;
		Log.i( TAG, "opened for " + context.getPackageName() );
		return session;
	}

	public static Session getActiveSession()
	{
		return s_activeSession;
	}

	public static void setActiveSession( Session session )
	{
		s_activeSession = session;
	}

	public boolean isOpened()
	{
		return m_opened;
	}

	public void close()
	{
		m_opened = false;
		Log.i( TAG, "closed" );
	}

	public List<String> getPermissions()
	{
		return m_permissions;
	}

	public void addPermission( String permission )
	{
		if( !m_permissions.contains( permission ) )
			m_permissions.add( permission );
	}

	/** The signed-in user's data at a Graph path, or null where there is none. */
	JSONObject graphData( String path )
	{
		return m_graph.optJSONObject( path );
	}
}
