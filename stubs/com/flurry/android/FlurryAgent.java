/*
 * Stand-in for the Flurry analytics agent (com.flurry.android.FlurryAgent); the analytics service
 * is not rebuilt here. It records each call it is given as a log line under the tag "FlurryAgent".
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Unlike the Flurry SDK, which records sessions and events and uploads them to its service, each
 * call here only logs: the Context is ignored and nothing is timed.
 */
public class FlurryAgent
{
	static final String TAG = "FlurryAgent";

	public static void setUseHttps( boolean useHttps )
	{
		Log.i( TAG, "setUseHttps " + useHttps );
	}

	public static void onStartSession( Context context, String apiKey )
	{
		Log.i( TAG, "onStartSession " + apiKey );
	}

	public static void onEndSession( Context context )
	{
		Log.i( TAG, "onEndSession" );
	}

	public static void logEvent( String eventId )
	{
		Log.i( TAG, "logEvent " + eventId );
	}

	public static void logEvent( String eventId, boolean timed )
	{
		Log.i( TAG, "logEvent " + eventId + " timed=" + timed );
	}

	public static void logEvent( String eventId, Map<String, String> parameters )
	{
		Log.i( TAG, "logEvent " + eventId + " " + parameters );
	}

	public static void logEvent( String eventId, Map<String, String> parameters, boolean timed )
	{
		Log.i( TAG, "logEvent " + eventId + " " + parameters + " timed=" + timed );
	}

	public static void endTimedEvent( String eventId )
	{
		Log.i( TAG, "endTimedEvent " + eventId );
	}

	public static void endTimedEvent( String eventId, Map<String, String> parameters )
	{
		Log.i( TAG, "endTimedEvent " + eventId + " " + parameters );
	}

	public static void onError( String errorId, String message, String errorClass )
	{
		Log.i( TAG, "onError " + errorId + " | " + message + " | " + errorClass );
	}
}
