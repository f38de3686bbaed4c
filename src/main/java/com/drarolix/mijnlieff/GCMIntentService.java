/*
 * Supplies the CloudBuilder push client with the app's sender id, notification icons, title, tap
 * target and broadcast action name. When a cloud message arrives, onMessage posts a status-bar
 * notification and then broadcasts the message text under NotificationName. The activity's
 * receiver passes that broadcast to HandleNotification while the activity is resumed. Init must
 * run first, which the activity does in onCreate.
 */
package com.drarolix.mijnlieff;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.drarolix.ctl.util.AWTools;
import com.clanofthecloud.cloudbuilder.CloudBuilder;

public class GCMIntentService extends CloudBuilder {
	public static String SenderID = "1003362823955";
	public static String NotificationName = "com.drarolix.mijnlieff.GCM_RECEIVED_ACTION";
	/**
	 * Every notification is posted with this same id, so a new message replaces the one still
	 * shown.
	 */
	public static int mId = 1;
	
    public static void Init(Context MainActivity)
    {
        // Registers the context with CloudBuilder under SenderID.
        CloudBuilder.Init(MainActivity, SenderID);
    }
    
	
	@Override
	public int GetNotificationIcon(){
	    return R.drawable.noteicon_pusher;
	}
	
	@Override
	public String GetNotificationTitle() {
        return "Mijnlieff";
	}


	@Override
	public Intent GetIntent(Context p_Context) {
        Intent intent = new Intent(p_Context, AWUnityPlayerNativeActivity.class);
        return intent;
	}

	@Override
	public String GetNotificationName() {
		return NotificationName;
	}
	
	 /**
     * Called when a cloud message has been received.
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        AWTools.trace(AWTools.AWTRACE_DEBUG, "Received message");
        // If the "message" extra is absent, null goes into both the notification text and the
        // broadcast.
        String message = intent.getStringExtra("message");
        AWgenerateNotification(context, message);
        
        Intent outputIntent = new Intent();
        outputIntent.setAction(GetNotificationName());
        outputIntent.putExtra("message", message);
        // Sent after the notification is posted, under the action that the activity's gcmFilter
        // matches.
        context.sendBroadcast(outputIntent);
    }
    
    public int GetNotificationLargeIcon() {
    	return R.drawable.app_icon;
    }
 

    /**
     * Notifies user in status bar about received message.
     */
    private void AWgenerateNotification(Context context, String message) {
    	Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
    	        GetNotificationLargeIcon());
    	
    	// Auto-cancel removes the notification when tapped; the sound is the raw notify_move
    	// resource addressed through the package name.
    	NotificationCompat.Builder mBuilder =
    	        new NotificationCompat.Builder(context)
    	        .setLargeIcon(icon)
    	        .setSmallIcon(GetNotificationIcon())
    	        .setContentTitle(GetNotificationTitle())
    	        .setContentText(message)
    	        .setTicker(message)
    	        .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notify_move))
    	        .setAutoCancel(true);
    	
    	Intent notificationIntent = GetIntent(context);
    	// CLEAR_TOP with SINGLE_TOP makes a tap reuse an AWUnityPlayerNativeActivity already at
    	// the top of the task instead of starting a new one.
    	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
    	        Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	PendingIntent resultPendingIntent =
    	    PendingIntent.getActivity(
    	    context,
    	    0,
    	    notificationIntent,
    	    0
    	);
    	mBuilder.setContentIntent(resultPendingIntent);
    	NotificationManager mNotificationManager =
    	    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	// mId allows you to update the notification later on.
    	mNotificationManager.notify(mId, mBuilder.build());
    	
    	
        AWTools.trace(AWTools.AWTRACE_DEBUG, "Notification = " + message);
       
    }

}
