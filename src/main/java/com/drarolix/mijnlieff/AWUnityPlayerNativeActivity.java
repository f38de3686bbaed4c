/*
 * Connects a Unity game activity to CloudBuilder push messages and to Facebook through a
 * facebookHandler and the Facebook SDK. Lifecycle callbacks call the superclass first and then
 * fbHandler. onResume and onPause pair the registration of a receiver for GCMIntentService
 * broadcasts with CloudBuilder's resume and suspend calls. The static methods run friend invites:
 * CSV strings become exclusion and platform lists, a Graph request for the user's friends and
 * their devices picks the matching friends, and a requests dialog suggests them, with the outcome
 * sent to the Unity object GameController as OnFacebookRequestSent.
 */
package com.drarolix.mijnlieff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.drarolix.ctl.AWInAppBillingActivity;
import com.drarolix.ctl.util.AWTools;
import com.clanofthecloud.cloudbuilder.CloudBuilder;
import com.clanofthecloud.cloudbuilder.facebookHandler;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AWUnityPlayerNativeActivity extends AWInAppBillingActivity
{
	/**
	 * Created in onCreate and re-created in onStart if its onStart throws; the other callers use
	 * it with no null check.
	 */
	facebookHandler fbHandler;
	/**
	 * Matches only the GCMIntentService.NotificationName action; built once in onCreate and reused
	 * on every onResume.
	 */
	IntentFilter gcmFilter;
	
	/**
	 * Receives only while registered, between onResume and onPause, and hands each matching intent
	 * to GCMIntentService.HandleNotification.
	 */
	private final BroadcastReceiver gcmReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	GCMIntentService.HandleNotification(intent);
	    }		
	};
	
	static {
		// Loads the native CloudBuilder library once, when the class is loaded, before any
		// instance method runs.
		System.loadLibrary("CloudBuilder");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		// Push setup, the filter and fbHandler are all ready before super.onCreate runs, so the
		// later lifecycle methods find them non-null.
		GCMIntentService.Init(this);
		gcmFilter = new IntentFilter();
		gcmFilter.addAction(GCMIntentService.NotificationName);		
		    
		AWTools.trace(AWTools.AWTRACE_DEBUG, "oncreate");
		fbHandler = new facebookHandler();
		fbHandler.init(this, savedInstanceState);
		super.onCreate(savedInstanceState);
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
	}
	
    public void onPause() {
        super.onPause();
        CloudBuilder.Suspended();
        // Undoes the registration from onResume; Android throws IllegalArgumentException for a
        // receiver that is not registered, so the two calls must stay paired.
        unregisterReceiver(gcmReceiver);
    }

    public void onResume() {
        super.onResume();
        // Registration comes before the CloudBuilder calls, so a broadcast sent while they run
        // already reaches gcmReceiver.
        registerReceiver(gcmReceiver, gcmFilter);
        CloudBuilder.Resumed();
        CloudBuilder.HandleNotification(null);
    }
    
    public void onStart() {
        super.onStart();
        try{
        // Any throw here, including a NullPointerException when fbHandler is null, leads to
        // creating the handler if needed, re-initialising it with no saved state and starting it
        // again; a second failure is not caught.
        fbHandler.onStart();
        }
        catch (Exception e){
        	e.printStackTrace();
        	if(fbHandler == null){
        		fbHandler = new facebookHandler();
        	}
        	fbHandler.init(this, null);
    		fbHandler.onStart();
        }
    }
    
    public void onStop() {
        super.onStop();
        try{
        // A failure while stopping is only printed, so onStop still completes.
        fbHandler.onStop();
        }
        catch (Exception e){
        	e.printStackTrace();
        }
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		fbHandler.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		fbHandler.onSaveInstanceState(outState);
	}
	
	public void retreiveFacebook(){
		AWTools.trace(AWTools.AWTRACE_DEBUG, "retreiveFacebook");
		fbHandler.retreiveData();
	}
	
	public void logoutFacebook(){
		facebookHandler.logout();
	}
	
	public void retreiveFacebookWritePermission(){
		fbHandler.retreiveWritePerm();
	}
	
	public static void inviteFriendsRequestDialog(final String a_excludeCSV,final String a_title, final String a_message, final String platformCSV){
		AWTools.trace(AWTools.AWTRACE_DEBUG, "inviteFriendsRequestDialog");
		// TextUtils.split gives an empty array for "", so an empty string means no exclusions;
		// "12,34" gives ["12","34"], and parts are not trimmed, so "12, 34" keeps " 34".
		String[] excludeFriends = TextUtils.split(a_excludeCSV, ",");
		final ArrayList<String> excludeArray = new ArrayList<String>();
		for (String string : excludeFriends) {
			excludeArray.add(string);
		}
		// Platform names must equal a device's os value exactly; "iOS,Android" gives
		// ["iOS","Android"].
		String[] platArray = TextUtils.split(platformCSV, ",");
		final ArrayList<String> osArrayList = new ArrayList<String>();
		for (String string : platArray) {
			osArrayList.add(string);
		}
		requestFriendsUsingOS(osArrayList, excludeArray, a_title, a_message);
	}
	
	public static void requestFriendsUsingOS(final ArrayList<String> osArray, final ArrayList<String> excludeArray,final String a_title, final String a_message){
		AWTools.trace(AWTools.AWTRACE_DEBUG, "requestFriendsUsingOSinclude os = "+osArray+" exclude = "+excludeArray);
		// Captured now so the callback can ignore a response that arrives after the active session
		// has changed.
		final Session session = Session.getActiveSession();
		final Request friendDevicesGraphPathRequest = Request.newGraphPathRequest(session, "me/friends", new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				AWTools.trace(AWTools.AWTRACE_DEBUG, "requestFriendsUsingOS onCompleted");
				FacebookRequestError error = response.getError();
				// A failed request reports "" to Unity, the same value the dialog sends on cancel
				// or error.
				if (error != null) {
					UnityPlayer.UnitySendMessage("GameController", "OnFacebookRequestSent", "");
				} else if (session == Session.getActiveSession() && response != null) {
					JSONArray data = (JSONArray) response.getGraphObject().getProperty("data"); 
					// An empty friend list opens no dialog and sends nothing to Unity.
					if(data.length()>0){
						ArrayList<String> suggestedFriendIDs = new ArrayList<String>();
						for (int i = 0; i < data.length(); i++)
					    {
					        JSONObject friend = data.optJSONObject(i);
					        if (friend != null) {
					        	String fbid = friend.optString("id");
					        	AWTools.trace(AWTools.AWTRACE_DEBUG, "check fbid = "+fbid);
					        	
					        	JSONArray devices = friend.optJSONArray("devices");
					        	if(devices != null){
									// A friend is skipped when it has no devices array, no id or
									// an excluded id; optString returns "" for a missing key,
									// which the empty check rejects.
									if(fbid != null && !"".equals(fbid) && !excludeArray.contains(fbid)){
										for (int j = 0; j < devices.length(); j++){
											JSONObject device = devices.optJSONObject(j);
											if(device != null){
												String os = device.optString("os");
									        	AWTools.trace(AWTools.AWTRACE_DEBUG, "...has os "+os);
												if(os != null && osArray.contains(os)){
													// For id "42" with devices "iOS" and "Android" and
													// osArray ["iOS","Android"], the first device adds
													// "42" and the second finds it already listed.
													if(!suggestedFriendIDs.contains(fbid)){
														suggestedFriendIDs.add(fbid);
														AWTools.trace(AWTools.AWTRACE_DEBUG, "......added "+fbid);
													}
												}
											}
										}
									}
					        	}
					        }
					    }
						// Runs even when no friend matched, and the dialog then gets the
						// suggestion list "[]".
						sendRequest(suggestedFriendIDs, a_title, a_message);
					}
				}
			}
		});
		AWTools.trace(AWTools.AWTRACE_DEBUG, "requestFriendsUsingOS request created");
		Bundle params = new Bundle();
		// Limits the Graph response to each friend's id and devices, the only fields the callback
		// reads.
		params.putString("fields", "id,devices");
		friendDevicesGraphPathRequest.setParameters(params);
		AWTools.trace(AWTools.AWTRACE_DEBUG, "requestFriendsUsingOS added extra params");
		AWTools.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Started from the UI thread of the activity that AWTools.getActivity returns.
				Request.executeBatchAsync(friendDevicesGraphPathRequest);
				AWTools.trace(AWTools.AWTRACE_DEBUG, "requestFriendsUsingOS called execute batch async");
			}
		});
	}
	
	public static void sendRequest(final ArrayList<String> validSuggestedFriends,final String a_title, final String a_message){
		AWTools.trace(AWTools.AWTRACE_DEBUG, "sendRequest suggestions = "+validSuggestedFriends);
		AWTools.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Bundle params = new Bundle();
				params.putString("message", a_message);
				params.putString("title", a_title);
				
				//convert into fql format [id1,id2...]
				String suggestArray = TextUtils.join(",", validSuggestedFriends.toArray(new String[validSuggestedFriends.size()]));
				String fbQL = "["+suggestArray+"]";
				params.putString("suggestions", fbQL);

				WebDialog requestsDialog = (
						new WebDialog.RequestsDialogBuilder(AWTools.getActivity(),
								Session.getActiveSession(),
								params))
								.setOnCompleteListener(new WebDialog.OnCompleteListener() {
									@Override
									public void onComplete(Bundle values, FacebookException error) {
										String requestId = null;
										if (values != null) {
											// A missing "request" key means no invite was sent.
											requestId = values.getString("request");
											for (String key : values.keySet()) {
												Log.w("AW_NATIVE_TAG", key + " = \"" + values.get(key) + "\"");
											}
											
										}
										if (requestId != null) {
											
											AWTools.trace(AWTools.AWTRACE_DEBUG, "onComplete : invite request sent");
											ArrayList<String> to = new ArrayList<String>();
											int count = 0;
											String holder = "to[" + count + "]";
											// Recipients come back as keys to[0], to[1] and so on,
											// and the loop stops at the first missing index, so
											// to[0]="12" and to[1]="34" send "12,34".
											while(values.containsKey(holder)) {
												to.add(values.getString(holder));
												count++;
												holder = "to[" + count + "]";
											}
											String fbids = TextUtils.join(",", to.toArray(new String[to.size()]));
											
											UnityPlayer.UnitySendMessage("GameController", "OnFacebookRequestSent", fbids);
										} else if (error == null) {
											AWTools.trace(AWTools.AWTRACE_WARN, "onComplete : invite request cancelled");
											UnityPlayer.UnitySendMessage("GameController", "OnFacebookRequestSent", "");
										}
										// An error with no request id reaches Unity once, as "", here.
										if (error != null) {
											AWTools.trace(AWTools.AWTRACE_ERROR, "onComplete : Facebook error");
											error.printStackTrace();
											UnityPlayer.UnitySendMessage("GameController", "OnFacebookRequestSent", "");
										}
									}
								}).build();
				Window facebookDialog = requestsDialog.getWindow();
				// Set on the built dialog's window before show, so the dialog opens fullscreen.
				facebookDialog.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				requestsDialog.show();
			}
		});
	}
	
	/**
	 * This override and the two after it only delegate to the superclass.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	 public boolean dispatchKeyEvent(KeyEvent event)
	 {
		return super.dispatchKeyEvent(event); 
	 }
}
