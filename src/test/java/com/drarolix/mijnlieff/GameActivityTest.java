/*
 * Drives the Unity player activity through its Android lifecycle under Robolectric and checks what
 * reaches the player. The first test covers view setup, the full-screen flag, and the
 * push-notification receiver, which is registered while resumed and dropped on pause. It also
 * checks the player's resume, pause and quit calls, read from the "Unity" log tag. The second
 * covers key events, focus-driven immersive mode and configuration changes.
 */
package com.drarolix.mijnlieff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void launchesAndGoesThroughItsLife() {
        ActivityController<AWUnityPlayerNativeActivity> controller =
                Robolectric.buildActivity(AWUnityPlayerNativeActivity.class).create().start().resume();
        AWUnityPlayerNativeActivity activity = controller.get();

        ViewGroup main = activity.getViewGroup();
        // The main view group is found in the decor view by its tag and holds the player's view as
        // a direct child.
        assertSame(main, activity.getWindow().getDecorView().findViewWithTag("Main View Group"));
        assertSame(main, activity.getView().getParent());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Exactly one receiver listens for the push broadcast while the activity is resumed.
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(
                new Intent(GCMIntentService.NotificationName)).size());

        controller.pause();
        assertEquals(0, shadowOf(activity.getApplication()).getReceiversForIntent(
                new Intent(GCMIntentService.NotificationName)).size());
        controller.stop().destroy();
        // GameHost.unity keeps the log's order, not the order of the names asked for. So this
        // proves resume came first, then pause, then quit.
        assertEquals(Arrays.asList("resume", "pause", "quit"), GameHost.unity("pause", "resume", "quit"));
    }

    @Test
    public void inputAndWindowChangesReachThePlayer() {
        ActivityController<AWUnityPlayerNativeActivity> controller =
                Robolectric.buildActivity(AWUnityPlayerNativeActivity.class).setup();
        AWUnityPlayerNativeActivity activity = controller.get();

        // A KeyEvent built from a string is an ACTION_MULTIPLE event with the unknown key code 0
        // and repeat count 0. It should reach the player as one onKeyMultiple call carrying "qz".
        activity.dispatchKeyEvent(new KeyEvent(0, "qz", KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        List<String> keys = GameHost.logs("Unity").stream().filter(line -> line.startsWith("onKeyMultiple")).toList();
        // The ordinary key-down of A must not add an onKeyMultiple line, so the list holds exactly
        // one entry.
        assertEquals(List.of("onKeyMultiple keyCode=0 count=0 characters=qz"), keys);

        activity.getViewGroup().setSystemUiVisibility(0);
        controller.windowFocusChanged(false);
        // Losing focus leaves the flags as they were.
        assertEquals(0, activity.getViewGroup().getSystemUiVisibility());
        controller.windowFocusChanged(true);
        // Regaining focus sets immersive sticky full-screen mode with the navigation bar hidden.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, activity.getViewGroup().getSystemUiVisibility());

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(landscape);
        // ORIENTATION_LANDSCAPE is 2, so the player must be told of the new orientation.
        assertTrue(GameHost.logs("Unity").contains("configurationChanged orientation=2"));
    }
}
