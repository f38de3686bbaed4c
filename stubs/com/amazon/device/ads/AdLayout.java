/*
 * Stand-in for the Amazon Mobile Ads banner view (com.amazon.device.ads.AdLayout); the ad network
 * is not rebuilt here. It shows a solid placeholder banner, 50 dp high, and answers a load later
 * on the main thread: with no app key registered the load fails. Destroying it drops a pending answer.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdLayout extends TextView
{
	static final String TAG = "AmazonAds";

	private final Handler m_handler = new Handler( Looper.getMainLooper() );
	private AdListener m_listener;

	public AdLayout( Context context )
	{
		super( context );
		setText( "Ad" );
		setGravity( Gravity.CENTER );
		setTextColor( Color.BLACK );
		setBackgroundColor( 0xFFFF9900 );
		setMinHeight( (int)( 50 * getResources().getDisplayMetrics().density ) );
	}

	public void setListener( AdListener listener )
	{
		m_listener = listener;
	}

	public boolean loadAd( AdTargetingOptions options )
	{
		final String appKey = AdRegistration.s_appKey;
		Log.i( TAG, "loadAd appKey=" + appKey );
		m_handler.post( new Runnable() {
			public void run() {
				if( appKey == null || appKey.equals( "" ) )
					m_listener.onAdFailedToLoad( AdLayout.this, new AdError( AdError.NO_APP_KEY, "No application key registered" ) );
				else
					m_listener.onAdLoaded( AdLayout.this, new AdProperties() );
			}
		});
		return true;
	}

	public void destroy()
	{
		m_handler.removeCallbacksAndMessages( null );
		Log.i( TAG, "destroy" );
	}
}
