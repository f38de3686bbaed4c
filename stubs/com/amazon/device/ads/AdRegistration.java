/*
 * Stand-in for the Amazon Mobile Ads registration (com.amazon.device.ads.AdRegistration): keeps
 * the application key that loads are made with.
 */
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration
{
	static String s_appKey;

	public static void setAppKey( Context context, String appKey )
	{
		s_appKey = appKey;
	}
}
