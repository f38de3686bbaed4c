/*
 * Checks which calls reach the Flurry agent from AWFlurry while the game activity is running. The
 * list read from logs("FlurryAgent") shows session start and end around the events, details JSON
 * turned into a map, timed events ended, and the error format. The event sent after the activity
 * stops must not appear.
 */
package com.drarolix.ctl.flurry;

import static com.drarolix.mijnlieff.GameHost.logs;
import static org.junit.Assert.assertEquals;

import com.drarolix.mijnlieff.AWUnityPlayerNativeActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FlurryTest {

    @Test
    public void eventsReachFlurryWhileTheActivityIsStarted() {
        ActivityController<AWUnityPlayerNativeActivity> game =
                Robolectric.buildActivity(AWUnityPlayerNativeActivity.class).setup();
        AWFlurry.reportEventWithDetails("level_won", "{\"level\":\"3\",\"moves\":\"12\"}");
        // Details that aren't JSON are still logged, with null parameters.
        AWFlurry.reportEventWithDetails("level_won", "not json");
        AWFlurry.reportEvent("menu");
        AWFlurry.reportEvent("round", true);
        AWFlurry.endTimedEvent("round");
        AWFlurry.reportEventWithDetails("game", "{\"mode\":\"duel\"}", true);
        AWFlurry.endTimedEventWithDetails("game", "{\"winner\":\"white\"}");
        // The logged error joins the two arguments with a colon, then gives the second argument
        // and the AWFlurry.java source name.
        AWFlurry.reportError("oops", "load");
        // Stopping ends the session, so "after_stop" below is left out and onEndSession is the
        // last entry.
        game.pause().stop();
        AWFlurry.reportEvent("after_stop");

        assertEquals(Arrays.asList(
                "setUseHttps true",
                "onStartSession flurry-key-placeholder",
                "logEvent level_won {level=3, moves=12}",
                "logEvent level_won null",
                "logEvent menu",
                "logEvent round timed=true",
                "endTimedEvent round",
                "logEvent game {mode=duel} timed=true",
                "endTimedEvent game {winner=white}",
                "onError oops:load | load | AWFlurry.java",
                "onEndSession"), logs("FlurryAgent"));
    }
}
