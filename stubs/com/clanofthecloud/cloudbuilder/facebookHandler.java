/*
 * Stand-in for the game backend's Facebook log-in helper
 * (com.clanofthecloud.cloudbuilder.facebookHandler), which is not rebuilt here. It drives the
 * stand-in Facebook Session and logs each call under the tag "facebookHandler".
 */
package com.clanofthecloud.cloudbuilder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Session;

public class facebookHandler
{
	static final String TAG = "facebookHandler";

	Activity m_activity;

	public void init( Activity activity, Bundle savedInstanceState )
	{
		m_activity = activity;
		Log.i( TAG, "init" );
	}

	public void onStart()
	{
		Log.i( TAG, "onStart" );
	}

	public void onStop()
	{
		Log.i( TAG, "onStop" );
	}

	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		Log.i( TAG, "onActivityResult " + requestCode + "," + resultCode );
	}

	public void onSaveInstanceState( Bundle outState )
	{
		Log.i( TAG, "onSaveInstanceState" );
	}

	/** Logs the player in: opens the active session. */
	public void retreiveData()
	{
		Session session = Session.openActiveSession( m_activity );
		Log.i( TAG, "retreiveData opened=" + session.isOpened() );
	}

	/** Closes the active session and clears it. */
	public static void logout()
	{
		Session session = Session.getActiveSession();
		if( session != null )
			session.close();
		Session.setActiveSession( null );
		Log.i( TAG, "logout" );
	}

	/** Adds the publish permission to the open session. */
	public void retreiveWritePerm()
	{
		Session session = Session.getActiveSession();
		if( session != null && session.isOpened() )
			session.addPermission( "publish_actions" );
		Log.i( TAG, "retreiveWritePerm " + ( session != null ? session.getPermissions() : "no session" ) );
	}
}
