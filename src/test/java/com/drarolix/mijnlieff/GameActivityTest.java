package com.drarolix.mijnlieff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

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
        assertSame(main, activity.getWindow().getDecorView().findViewWithTag("Main View Group"));
        assertSame(main, activity.getView().getParent());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(
                new android.content.Intent(GCMIntentService.NotificationName)).size());

        controller.pause();
        assertEquals(0, shadowOf(activity.getApplication()).getReceiversForIntent(
                new android.content.Intent(GCMIntentService.NotificationName)).size());
        controller.stop().destroy();
        assertEquals(java.util.Arrays.asList("resume", "pause", "quit"), GameHost.unity("pause", "resume", "quit"));
    }
}
