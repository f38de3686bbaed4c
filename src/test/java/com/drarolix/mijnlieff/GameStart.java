package com.drarolix.mijnlieff;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drarolix.ctl.AWInAppBillingActivity;
import com.drarolix.ctl.adproviders.AWAdProvider_AdMob;
import com.drarolix.ctl.flurry.AWFlurry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android launches the game activity, then the game's scripts call it as Unity would.
 * What UnityPlayer.UnitySendMessage and the stand-ins receive is printed. Not part of the tests:
 * run it with mvn test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;

        // Android's part
        GameHost.installStore();
        ActivityController<AWUnityPlayerNativeActivity> game =
                Robolectric.buildActivity(AWUnityPlayerNativeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // Unity's part
        AWAdProvider_AdMob.setSiteID("ca-app-pub-test/1");
        AWAdProvider_AdMob.setAdBannerVisible(true);
        AWInAppBillingActivity.requestProductDetails("levels,hints");
        AWFlurry.reportEventWithDetails("level_won", "{\"level\":\"3\"}");
        GameHost.unityMessage("_AppStoreReceiver#OnAppStoreDetailsResponse");

        game.pause().stop().destroy();
    }
}
