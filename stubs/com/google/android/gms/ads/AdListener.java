/*
 * Stand-in for the Google Mobile Ads listener (com.google.android.gms.ads.AdListener).
 */
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdLoaded()
	{
	}

	public void onAdFailedToLoad( int errorCode )
	{
	}
}
