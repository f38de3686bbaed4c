/*
 * Checks the push path. A cloud message delivered to GCMIntentService always posts a notification.
 * It reaches the game, seen as a HandleNotification line under "CloudBuilder", only while the
 * activity is resumed and its receiver registered. deliver starts the service the way Android
 * would, then waits on the main looper until the notification shows.
 */
package com.drarolix.mijnlieff;

import static com.drarolix.mijnlieff.GameHost.await;
import static com.drarolix.mijnlieff.GameHost.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The push server's part: a cloud message reaches the push service as Android starts it. */
    static void deliver(String message) throws InterruptedException {
        // startCommand with flags 0 and start id 1 runs the service's onStartCommand once for this
        // message.
        Robolectric.buildService(GCMIntentService.class, new Intent().putExtra("message", message)).create().startCommand(0, 1);
        // Requires exactly one notification, at id 1, showing this text. For a second message it
        // also proves the new text replaced the old notification rather than adding one.
        await(() -> notifications().size() == 1
                && message.equals(notifications().getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
    }

    @Test
    public void messageNotifiesAndReachesTheResumedGame() throws Exception {
        Robolectric.buildActivity(AWUnityPlayerNativeActivity.class).setup();
        deliver("Your move");
        await(() -> logs("CloudBuilder").contains("HandleNotification Your move"));

        Notification shown = notifications().getNotification(1);
        assertEquals(new GCMIntentService().GetNotificationTitle(), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Tapping the notification opens the game activity. CLEAR_TOP with SINGLE_TOP reuses a
        // running instance instead of stacking a new one.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(AWUnityPlayerNativeActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, opens.getFlags());

        deliver("Your move again");
        await(() -> logs("CloudBuilder").contains("HandleNotification Your move again"));
        // Two messages still leave a single notification, since each is posted under id 1.
        assertEquals(1, notifications().size());
    }

    @Test
    public void messageWhilePausedNotifiesButReachesNoReceiver() throws Exception {
        ActivityController<AWUnityPlayerNativeActivity> game =
                Robolectric.buildActivity(AWUnityPlayerNativeActivity.class).setup();
        game.pause();
        // deliver's wait still passes, so the notification is shown even while paused.
        deliver("Your move");
        // Pausing unregistered the receiver, so no HandleNotification line can be logged.
        assertEquals(Collections.emptyList(), shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent(GCMIntentService.NotificationName)));
        assertTrue(logs("CloudBuilder").stream().noneMatch(line -> line.startsWith("HandleNotification")));
    }
}
