/*
 * Wraps the Flurry analytics agent in static calls that depend on a key read from the app
 * manifest's meta-data. startFlurry reads the key and opens a session. Every report method does
 * nothing while the key is null or empty, and stopFlurry ends the session and empties the key, so
 * later reports are dropped until the next start. Event details arrive as a flat JSON object
 * string, which fromJSON turns into a map of string values.
 */
package com.drarolix.ctl.flurry;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.drarolix.ctl.util.AWTools;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AWFlurry {

	/**
	 * Empty before startFlurry and after stopFlurry, and null when the manifest has no key; each
	 * logging method checks it before calling the agent.
	 */
	static String FlurryAPIKey = "";
	
	/** Start up flurry */
	public static final void startFlurry()
	{
		
		AWTools.trace(AWTools.AWTRACE_DEBUG, "startFlurry");
	   	
		String pname = AWTools.getActivity().getPackageName();
		
    	ApplicationInfo ai;
		try {
			ai = AWTools.getActivity().getPackageManager().getApplicationInfo(pname, PackageManager.GET_META_DATA);
		}
		catch (PackageManager.NameNotFoundException e) {
			AWTools.trace(AWTools.AWTRACE_ERROR, "Failed to find Application Info for package name" + pname );
			return;
		}
		
		// metaData is null when the application declares no meta-data at all.
		FlurryAPIKey = ai.metaData != null ? ai.metaData.getString("com.drarolix.flurrykey") : null;
		
		if ( FlurryAPIKey != null && !FlurryAPIKey.equals(""))
		{
			// Set before the session opens so that the session uses HTTPS.
			FlurryAgent.setUseHttps(true);
			FlurryAgent.onStartSession(AWTools.getActivity(), FlurryAPIKey );
		}
		else
			AWTools.trace(AWTools.AWTRACE_ERROR, "Failed to find Flurry api key" );
	}
	
	/** Shut down flurry */
	public static final void stopFlurry()
	{
		AWTools.trace(AWTools.AWTRACE_DEBUG, "stopFlurry");
		
		if ( FlurryAPIKey != null && !FlurryAPIKey.equals(""))
		{
			 FlurryAgent.onEndSession(AWTools.getActivity());
			 // Emptying the key turns every later report call into a no-op.
			 FlurryAPIKey = "";
		}
	}
	
	public static final void reportEvent(String a_eventName)
	{
		if ( FlurryAPIKey != null && !FlurryAPIKey.equals(""))
		{		
	      FlurryAgent.logEvent( a_eventName );
	      AWTools.trace(AWTools.AWTRACE_DEBUG, "flurry logged " + a_eventName );
		}
	}
	
	public static final void reportEvent(String a_eventName, boolean timed)
	{
		if ( FlurryAPIKey != null && !FlurryAPIKey.equals(""))
		{		
	      FlurryAgent.logEvent( a_eventName,timed );
	      AWTools.trace(AWTools.AWTRACE_DEBUG, "flurry logged " + a_eventName );
		}
	}
	
	public static final void endTimedEvent(String a_eventName)
	{
		if ( FlurryAPIKey != null && !FlurryAPIKey.equals(""))
		{		
	      FlurryAgent.endTimedEvent(a_eventName);
		}
	}
	
	public static final void reportEventWithDetails(String a_eventName, String a_detailsJSON)
	{

		AWTools.trace(AWTools.AWTRACE_DEBUG, "flurry log" + a_detailsJSON);
		
		if ( FlurryAPIKey != null && !FlurryAPIKey.equals(""))
		{		
		    // parms is null when a_detailsJSON is empty or is not valid JSON.
		    Map parms = fromJSON(a_detailsJSON);
		    FlurryAgent.logEvent( a_eventName,parms );
		    AWTools.trace(AWTools.AWTRACE_DEBUG, "flurry logged " + parms );
		}
	}
	
	public static final void reportEventWithDetails(String a_eventName, String a_detailsJSON, boolean a_startStop)
	{
		AWTools.trace(AWTools.AWTRACE_DEBUG, "flurry log " + FlurryAPIKey  + " - " + a_detailsJSON );
		
		if ( FlurryAPIKey != null && !FlurryAPIKey.equals(""))
		{
		    Map parms = fromJSON(a_detailsJSON);
		    FlurryAgent.logEvent( a_eventName,parms,a_startStop);
		}
	}
	
	public static final void endTimedEventWithDetails(String a_eventName, String a_detailsJSON)
	{
		
		if ( FlurryAPIKey != null && !FlurryAPIKey.equals(""))
		{		
		    Map parms = fromJSON(a_detailsJSON);
		    FlurryAgent.endTimedEvent(a_eventName,parms);
		    AWTools.trace(AWTools.AWTRACE_DEBUG, "flurry logged " + parms );
		}
	}
	
	public static final void reportError(String a_details, String a_eventName)
	{
		if ( FlurryAPIKey != null && !FlurryAPIKey.equals(""))
		{		
	      // The error message joins details and event name, e.g. "timeout" and "Login" give
	      // "timeout:Login".
	      String str = a_details+":"+a_eventName;
	      FlurryAgent.onError( str , a_eventName, "AWFlurry.java" );
		}
	}
	
    //-----------------------------------------------------------------------------------------------	
    // Fills a map with info from a JSON string
    //-----------------------------------------------------------------------------------------------
    protected static Map fromJSON(String userInfoJSON) 
    {
    	// Returns null for null, empty or unparseable input. Otherwise each top-level key maps to
    	// its value as text, e.g. {"level":3} gives level -> "3"; a key whose value cannot be read
    	// is traced and left out.
    	if ( !(userInfoJSON == null || userInfoJSON.length() == 0) )
    	{
    		Map map = new HashMap();
    		JSONObject jObject;
    		
    		try 
    		{
    			jObject = new JSONObject(userInfoJSON);
    		} 
    		catch (JSONException e) 
    		{
    			AWTools.trace(AWTools.AWTRACE_WARN,"failed to parse userInfoJSON: " + e.getMessage());
    			return null;
    		}
    		
    		Iterator<String> iter = jObject.keys();
    		while (iter.hasNext())
    		{
    		    String key = iter.next();
    		    try 
    		    {
    		        String value = jObject.getString(key);
    		        map.put(key, value);
    		    } 
    		    catch (JSONException e) 
    		    {
					AWTools.trace(AWTools.AWTRACE_WARN,"failed to extract userInfo paramter for key: " + key + ", error: " + e.getMessage());
    		    }
    		}
    		
    		return map;
    	}
    	
		return null;
    }
	
	
}
