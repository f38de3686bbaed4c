/*
 * Stand-in for the game backend's push client (com.clanofthecloud.cloudbuilder.CloudBuilder),
 * which is not rebuilt here. It is the push service: each cloud message that reaches it is handed
 * to onMessage. Its static side keeps the registration and the app's state and passes a
 * notification's message on to the game, as a log line under the tag "CloudBuilder".
 */
package com.clanofthecloud.cloudbuilder;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class CloudBuilder extends IntentService
{
	static final String TAG = "CloudBuilder";

	static String s_senderId;
	static boolean s_suspended = true;

	public CloudBuilder()
	{
		super( "CloudBuilder" );
	}

	public abstract int GetNotificationIcon();

	public abstract String GetNotificationTitle();

	public abstract Intent GetIntent( Context p_Context );

	public abstract String GetNotificationName();

	protected abstract void onMessage( Context context, Intent intent );

	@Override
	protected void onHandleIntent( Intent intent )
	{
		onMessage( this, intent );
	}

	public static void Init( Context context, String senderId )
	{
		s_senderId = senderId;
		Log.i( TAG, "Init " + context.getPackageName() + " sender " + senderId );
	}

	public static void Suspended()
	{
		s_suspended = true;
		Log.i( TAG, "Suspended" );
	}

	public static void Resumed()
	{
		s_suspended = false;
		Log.i( TAG, "Resumed" );
	}

	/** Passes the notification's message on to the game; null means none is waiting. */
	public static void HandleNotification( Intent intent )
	{
		if( intent == null )
			return;
		Log.i( TAG, "HandleNotification " + intent.getStringExtra( "message" ) );
	}
}
