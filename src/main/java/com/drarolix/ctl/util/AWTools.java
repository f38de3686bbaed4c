/*
 * Shared helpers for the Java side. It holds the current activity, which the other classes reach
 * through getActivity, filters and routes trace messages to the Android log, reads the package
 * version and device id, and starts browser, in-app web view, rating and share intents. The launch
 * methods post their work to the activity's UI thread and show a toast when no activity takes the
 * intent. setActivity must run before any other helper, because nearly all of them call methods on
 * getActivity() directly.
 */
package com.drarolix.ctl.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

public class AWTools {
	
	// Message tracing
	public static final int AWTRACE_NONE = 0;
	/**
	 * Levels rise in severity; trace drops any level below AWTRACE_LEVEL.
	 */
	public static final int AWTRACE_DEBUG = 1;
	public static final int AWTRACE_USER1 = 2;
	public static final int AWTRACE_USER2 = 3;
	public static final int AWTRACE_USER3 = 4;
	public static final int AWTRACE_USER4 = 5;
	public static final int AWTRACE_USER5 = 6;
	public static final int AWTRACE_INFO = 7;
	public static final int AWTRACE_WARN = 8;
	public static final int AWTRACE_ERROR = 9;
	public static final int AWTRACE_FATAL = 10;
	/**
	 * At INFO (7), DEBUG (1) and the USER levels (2-6) are dropped, so the debug traces across
	 * these files produce no output.
	 */
	public static final int AWTRACE_LEVEL = AWTRACE_INFO;

	// The current activity ie the one the user can see
	static Activity thisActivity = null;
	
	public final static void setActivity(Activity activity ){
		thisActivity = activity;
	}
	
	public final static Activity getActivity()
	{
		return thisActivity;
	}
		
	/**
	 * Every level except exactly AWTRACE_LEVEL gets a caller prefix, e.g.
	 * "AWFlurry:274(startFlurry):text". Levels above FATAL go to System.err.
	 */
	public static void trace( int level, String text ) 
	{
		if ( level < AWTRACE_LEVEL )
			return;
		
		if ( level != AWTRACE_LEVEL )
		{
			// Stack frame 3 is taken as trace's caller; calling trace through an extra wrapper
			// would label the wrapper instead.
			String fullname = Thread.currentThread().getStackTrace()[3].getClassName();
			String name = fullname.substring( fullname.lastIndexOf( "." )+1);  
			String mname = Thread.currentThread().getStackTrace()[3].getMethodName();
			int lineNo = Thread.currentThread().getStackTrace()[3].getLineNumber();
			
			text =  name + ":"+ lineNo+"(" + mname +"):" + text;		
		}
		
		switch ( level )
		{
		case AWTRACE_DEBUG:
			Log.d("AWTRACE_DEBUG:J", text);
			break;
			
		case AWTRACE_USER1:
		case AWTRACE_USER2:
		case AWTRACE_USER3:
		case AWTRACE_USER4:
		case AWTRACE_USER5:
			Log.v("AWTRACE_USER:J", text);
			break;
			
		case AWTRACE_INFO:
			Log.i("AWTRACE_INFO:J", text);
			break;
			
		case AWTRACE_WARN:
			Log.w("AWTRACE_WARN:J", text);
			break;
			
		case AWTRACE_ERROR:
			Log.e("AWTRACE_ERROR:J", text);
			break;
			
		case AWTRACE_FATAL:
			Log.e("AWTRACE_FATAL:J", text);
			break;
			// If an unknown level is requested write to system error too		
		default:
			System.err.println(text);
			break;
		}
	}
	
	/** 
	 * Returns the build version of the application
	 */
	public final static String getApplicationVersion()
	{
		// Returns "" when the package info cannot be found.
		String name = "";
		
		PackageManager manager = getActivity().getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(   getActivity().getPackageName(), 0);
			name = info.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		return name;
	}
	
	
	public final static int getApplicationVersionNumber()
	{
		// Returns 0 when the package info cannot be found.
		int versionCode = 0;
		
		PackageManager manager = getActivity().getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(   getActivity().getPackageName(), 0);
			versionCode = info.versionCode;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		return versionCode;
		
	}

	/**
	 * Devices without an ANDROID_ID all return the same fixed string, so the result is not unique
	 * for them.
	 */
	public final static String getDeviceUniqueID()
	{
		// Get the Android ID, falling back to a fixed string if it's not available
		String Android_ID = Settings.Secure.getString(AWTools.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		
		if (Android_ID == null)
			Android_ID = "Android Device";
		
		return Android_ID;
		
	}

// --------- Launch external program methods
	/** 
	 * Directly launches the default web browser on the OS with the page given
	 * Runs on the UI thread.
	 */
	public static void launchBrowserURL(final String url){
		// Opens the URL with ACTION_VIEW, which lets the system pick a handler; a toast appears
		// when none exists.
		getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                	try {
                		Uri uri = Uri.parse( url );
                		getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                	}
                	catch(ActivityNotFoundException e )
                	{
                		Toast.makeText(getActivity(), "Failed to display page", Toast.LENGTH_SHORT).show();
                	}

                }
		});
	}
	
	
	/** 
	 * Shows a web view form of the page given
	 */

	public static void AWShowWebViewForm(final String url )
	{
		// The URL reaches the new activity through the static AWWebViewActivity.m_url, so it must
		// be set before startActivity. Any failure falls back to the external browser.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {

					Intent awIntent = new Intent();
					awIntent.setClass(AWTools.getActivity(), AWWebViewActivity.class);
					AWWebViewActivity.m_url = url;
					
					getActivity().startActivity(awIntent);
				}
				catch(Exception e )
				{
					AWTools.launchBrowserURL(url);
				}

			}
		});		
	}
	
	/**
	 * The rate action is tried before the review action. If neither resolves, the intent is
	 * started with no action set and carries only the EAN extra.
	 */
	public static void AWShowRateAppNook( final String EAN )
	{
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {

					// Check which intent works best
					
					AWTools.trace(AWTools.AWTRACE_DEBUG, "AWShowRateAppNook EAN = " + EAN );
					Intent shopIntent = new Intent();

					if ( hasIntent( "com.encore.intent.action.share.rate"))
					{
						shopIntent.setAction("com.encore.intent.action.share.rate");
					}
					else if ( hasIntent( "com.encore.intent.action.share.review"))
					{				
						shopIntent.setAction("com.encore.intent.action.share.review");
					}
					
					shopIntent.putExtra("product_details_ean", EAN);
						
					getActivity().startActivity(shopIntent);
				}
				catch(ActivityNotFoundException e )
				{
					Toast.makeText(getActivity(), "Failed to find NOOK App Shop", Toast.LENGTH_SHORT).show();
				}

			}
		});		
	
	}

	/**
	 * Wraps a plain-text ACTION_SEND intent in a chooser, so the user picks the target app.
	 */
	public static void AWShowAndroidShare(final String message)
	{
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, message);

				try {
					getActivity().startActivity(Intent.createChooser(intent, "Share with"));
				}
				catch(ActivityNotFoundException e )
				{
					Toast.makeText(getActivity(), "There are no sharing clients found.", Toast.LENGTH_SHORT).show();
				}
			}
		});		
	}	
	
	
	/** 
	 * Checks to see if the specified intent is available on the device
	 */
	public static boolean hasIntent( String action)
	{
		// True when at least one activity matches the bare action under MATCH_DEFAULT_ONLY; a
		// false result is traced as a warning.
		boolean hasIntent = true;
		
		final PackageManager packageManager = AWTools.getActivity().getPackageManager();
		
		Intent intent = new Intent();  
		intent.setAction(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		
		if ( list.size() > 0 )
		{
			AWTools.trace(AWTools.AWTRACE_DEBUG, "hasIntent true");
		}
		else 
		{
			hasIntent = false;			
			AWTools.trace(AWTools.AWTRACE_WARN, "hasIntent false");
		}
		
		return hasIntent;		
		
	}
	/** 
	 * Checks to see if the nook shop is available on the device
	 */
	public static boolean hasNookShopIntent()
	{
		
		// Uses the same action that AWWebViewJavascriptInterface starts.
		return hasIntent( "com.bn.sdk.shop.details" );
	}

	/** 
	 * Checks to see if the host has capable software to open the requested url
	 * 
	 * @param url
	 */
	
	public static boolean canOpenURL( String url )
	{
		// Same resolution check as hasIntent, but for an ACTION_VIEW intent on the parsed URL.
		final PackageManager packageManager = AWTools.getActivity().getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		
		return (list.size() > 0);
	}
	
}
