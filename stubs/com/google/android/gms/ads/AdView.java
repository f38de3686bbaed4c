/*
 * Stand-in for the Google Mobile Ads banner view (com.google.android.gms.ads.AdView); the ad
 * network is not rebuilt here. It shows a solid placeholder banner of the size asked for and
 * answers a load later on the main thread: an empty ad unit id fails as an invalid request.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView
{
	static final String TAG = "AdMob";

	private final Handler m_handler = new Handler( Looper.getMainLooper() );
	private String m_adUnitId = "";
	private AdListener m_listener = new AdListener() {};

	public AdView( Context context )
	{
		super( context );
		setText( "Ad" );
		setGravity( Gravity.CENTER );
		setTextColor( Color.WHITE );
		setBackgroundColor( 0xFF2E7D32 );
	}

	public void setAdUnitId( String adUnitId )
	{
		m_adUnitId = adUnitId;
	}

	public void setAdSize( AdSize adSize )
	{
		float density = getResources().getDisplayMetrics().density;
		setMinHeight( (int)( adSize.getHeight() * density ) );
		setMinWidth( adSize.getWidth() == AdSize.FULL_WIDTH ? getResources().getDisplayMetrics().widthPixels : (int)( adSize.getWidth() * density ) );
	}

	public void setAdListener( AdListener listener )
	{
		m_listener = listener;
	}

	public void loadAd( AdRequest request )
	{
		Log.i( TAG, "loadAd " + m_adUnitId );
		m_handler.post( new Runnable() {
			public void run() {
				if( m_adUnitId == null || m_adUnitId.equals( "" ) )
					m_listener.onAdFailedToLoad( AdRequest.ERROR_CODE_INVALID_REQUEST );
				else
					m_listener.onAdLoaded();
			}
		});
	}

	public void pause()
	{
		Log.i( TAG, "pause" );
	}

	public void resume()
	{
		Log.i( TAG, "resume" );
	}

	/** Drops any load still to be answered. */
	public void destroy()
	{
		m_handler.removeCallbacksAndMessages( null );
		Log.i( TAG, "destroy" );
	}
}
