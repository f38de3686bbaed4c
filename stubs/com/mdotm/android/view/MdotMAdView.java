/*
 * Stand-in for the MdotM banner view (com.mdotm.android.view.MdotMAdView); the ad network is not
 * rebuilt here. It shows a solid placeholder banner of the requested size and answers a load later
 * on the main thread: a request with no app key fails. Ending the session drops a pending answer.
 */
package com.mdotm.android.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.mdotm.android.listener.MdotMAdEventListener;
import com.mdotm.android.model.MdotMAdRequest;

public class MdotMAdView extends TextView
{
	static final String TAG = "MdotM";

	private final Handler m_handler = new Handler( Looper.getMainLooper() );

	public MdotMAdView( Context context )
	{
		super( context );
		setText( "Ad" );
		setGravity( Gravity.CENTER );
		setTextColor( Color.WHITE );
		setBackgroundColor( 0xFF1565C0 );
	}

	public void loadBannerAd( final MdotMAdEventListener listener, final MdotMAdRequest request )
	{
		Log.i( TAG, "loadBannerAd " + request );
		String[] size = request.getAdSize().split( "x" );
		float density = getResources().getDisplayMetrics().density;
		setMinWidth( (int)( Integer.parseInt( size[0] ) * density ) );
		setMinHeight( (int)( Integer.parseInt( size[1] ) * density ) );
		m_handler.post( new Runnable() {
			public void run() {
				if( request.getAppKey() == null || request.getAppKey().equals( "" ) )
					listener.onFailedToReceiveBannerAd();
				else
					listener.onReceiveBannerAd();
			}
		});
	}

	public void endAdSession()
	{
		m_handler.removeCallbacksAndMessages( null );
		Log.i( TAG, "endAdSession" );
	}
}
