/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer), which is not rebuilt
 * here. It holds a plain view in place of the engine's render view and records every call it
 * receives as a log line under the tag "Unity".
 */
package com.unity3d.player;

import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

public class UnityPlayer
{
	static final String TAG = "Unity";

	private final Bundle m_settings = new Bundle();
	private final View m_view;

	public UnityPlayer( ContextWrapper context )
	{
		m_view = new View( context );
		m_view.setFocusable( true );
		m_view.setContentDescription( "UnityPlayer" );
	}

	/** The player's settings; empty here, so the callers' defaults apply. */
	public Bundle getSettings()
	{
		return m_settings;
	}

	public void init( int glesMode, boolean trueColor8888 )
	{
		Log.i( TAG, "init gles_mode=" + glesMode + " trueColor8888=" + trueColor8888 );
	}

	public View getView()
	{
		return m_view;
	}

	public void pause()
	{
		Log.i( TAG, "pause" );
	}

	public void resume()
	{
		Log.i( TAG, "resume" );
	}

	public void quit()
	{
		Log.i( TAG, "quit" );
	}

	public void configurationChanged( Configuration newConfig )
	{
		Log.i( TAG, "configurationChanged orientation=" + newConfig.orientation );
	}

	public void windowFocusChanged( boolean hasFocus )
	{
		Log.i( TAG, "windowFocusChanged " + hasFocus );
	}

	/** Hands the key to the game. */
	public boolean onKeyMultiple( int keyCode, int count, KeyEvent event )
	{
		Log.i( TAG, "onKeyMultiple keyCode=" + keyCode + " count=" + count + " characters=" + event.getCharacters() );
		return true;
	}

	/** Hands a message to a game object's method in the game's scripts. */
	public static void UnitySendMessage( String gameObject, String method, String message )
	{
		Log.i( TAG, "UnitySendMessage " + gameObject + "." + method + " " + message );
	}
}
