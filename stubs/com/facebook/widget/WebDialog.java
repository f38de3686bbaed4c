/*
 * Stand-in for the Facebook SDK 3.x requests dialog (com.facebook.widget.WebDialog), which is not
 * rebuilt here. Once shown it completes, later on the main thread, as a user who sends the request
 * to every suggested friend ("request" and "to[0]", "to[1]", ...); with no suggestions it
 * completes as cancelled.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog
{
	static final String TAG = "FacebookWebDialog";

	public interface OnCompleteListener
	{
		void onComplete( Bundle values, FacebookException error );
	}

	private final Bundle m_parameters;
	private final OnCompleteListener m_listener;

	WebDialog( Context context, Bundle parameters, OnCompleteListener listener )
	{
		super( context );
		m_parameters = parameters;
		m_listener = listener;
	}

	@Override
	public void show()
	{
		super.show();
		final String suggestions = m_parameters.getString( "suggestions", "[]" );
		Log.i( TAG, "apprequests title=" + m_parameters.getString( "title" ) + " message=" + m_parameters.getString( "message" ) + " suggestions=" + suggestions );
		new Handler( Looper.getMainLooper() ).post( new Runnable() {
			public void run() {
				dismiss();
				String[] ids = TextUtils.split( suggestions.substring( 1, suggestions.length() - 1 ), "," );
				Bundle values = new Bundle();
				if( ids.length > 0 )
				{
					values.putString( "request", String.valueOf( System.currentTimeMillis() ) );
					for( int i = 0; i < ids.length; i++ )
						values.putString( "to[" + i + "]", ids[i] );
				}
				m_listener.onComplete( values, null );
			}
		});
	}

	public static class RequestsDialogBuilder
	{
		private final Context m_context;
		private final Bundle m_parameters;
		private OnCompleteListener m_listener;

		public RequestsDialogBuilder( Context context, Session session, Bundle parameters )
		{
			m_context = context;
			m_parameters = parameters;
		}

		public RequestsDialogBuilder setOnCompleteListener( OnCompleteListener listener )
		{
			m_listener = listener;
			return this;
		}

		public WebDialog build()
		{
			return new WebDialog( m_context, m_parameters, m_listener );
		}
	}
}
