/*
 * Robolectric tests of the banner providers, driven through their static methods as the game's
 * scripts call them. Each test launches the game activity, advances the main looper by fixed
 * amounts of virtual time so posted view work runs, and finds each provider's views by tags built
 * from the provider name. The shared routine checks showing, moving between top and bottom,
 * hiding, closing, and removal when the activity is destroyed.
 */
package com.drarolix.ctl.adproviders;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarolix.ctl.util.AWWebViewActivity;
import com.drarolix.mijnlieff.AWUnityPlayerNativeActivity;
import com.drarolix.mijnlieff.R;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdvertsTest {
    ActivityController<AWUnityPlayerNativeActivity> controller;
    AWUnityPlayerNativeActivity game;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(AWUnityPlayerNativeActivity.class).setup();
        game = controller.get();
    }

    @After
    public void end() {
        // Tears down only if the test didn't already destroy the activity, as showMoveHideClose
        // does.
        if (!game.isDestroyed()) controller.pause().stop().destroy();
    }

    /** Calls one of a provider's static methods, as the game's scripts do. */
    static Object call(Class<?> provider, String name, Object... args) throws Exception {
        // Picks the first public method whose name and argument count match, so overloads with the
        // same count could clash; boxed arguments such as true and 1 are unboxed by Method.invoke.
        for (Method method : provider.getMethods())
            if (method.getName().equals(name) && method.getParameterCount() == args.length) return method.invoke(null, args);
        throw new NoSuchMethodException(name);
    }

    static void run(long millis) {
        // Advances the main looper's virtual clock by the given time, running the callbacks due
        // within it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    View container(String provider) {
        // Null when the provider's container is not in the game's view group, which is how the
        // tests check that a banner was removed.
        return game.getViewGroup().findViewWithTag(provider + ".AdvertContainerGroup");
    }

    static boolean aligned(View view, int rule) {
        // RelativeLayout stores a nonzero value for each rule that is set, so nonzero means the
        // view is aligned that way.
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules()[rule] != 0;
    }

    /** Show, move to the bottom, hide, close, then show again until the activity's destroy. */
    void showMoveHideClose(Class<?> provider, String name) throws Exception {
        call(provider, "setAdBannerVisible", true);
        // Showing gets 100 ms of looper time; hiding below gets 500 ms before its check.
        run(100);
        View shown = container(name);
        assertEquals(View.VISIBLE, shown.getVisibility());
        // A newly shown banner sits at the top; position 1 moves it to the bottom and 0 puts it
        // back.
        assertTrue(aligned(shown, RelativeLayout.ALIGN_PARENT_TOP));
        assertTrue((Boolean) call(provider, "getAdBannerVisible"));
        // The height is read through the provider and must be positive while the banner is shown.
        assertTrue((Integer) call(provider, "getAdBannerHeight") > 0);

        call(provider, "setAdBannerPosition", 1);
        run(100);
        assertTrue(aligned(container(name), RelativeLayout.ALIGN_PARENT_BOTTOM));
        call(provider, "setAdBannerPosition", 0);

        call(provider, "setAdBannerVisible", false);
        run(500);
        // Hiding keeps the container in place but sets it GONE; closing, below, removes it.
        assertEquals(View.GONE, shown.getVisibility());

        call(provider, "setAdBannerVisible", true);
        run(100);
        call(provider, "setCloseAdView");
        run(100);
        assertNull(container(name));

        // Showing after a close builds a new container, and destroying the activity removes it
        // again.
        call(provider, "setAdBannerVisible", true);
        run(100);
        assertEquals(View.VISIBLE, container(name).getVisibility());
        controller.pause().stop().destroy();
        assertNull(container(name));
    }

    @Test
    public void adMobBannerShowsAndHides() throws Exception {
        AWAdProvider_AdMob.setSiteID("ca-app-pub-test/1");
        showMoveHideClose(AWAdProvider_AdMob.class, "AdMob");
    }

    @Test
    public void amazonBannerShowsAndHides() throws Exception {
        AWAdProvider_Amazon.setAppID("app-1");
        showMoveHideClose(AWAdProvider_Amazon.class, "Amazon");
    }

    @Test
    public void mdotMBannerShowsAndHides() throws Exception {
        AWAdProvider_MdotM.setAppID("app-1");
        showMoveHideClose(AWAdProvider_MdotM.class, "MdotM");
    }

    @Test
    public void fallbackBannerShowsAndHides() throws Exception {
        showMoveHideClose(AWAdProvider_Fallback.class, "Fallback");
    }

    @Test
    public void aNewAdMobIdReplacesTheBanner() throws Exception {
        AWAdProvider_AdMob.setSiteID("ca-app-pub-test/1");
        AWAdProvider_AdMob.setAdBannerVisible(true);
        run(100);
        // A second id while a banner is shown must still leave only one container, which one close
        // removes.
        AWAdProvider_AdMob.setSiteID("ca-app-pub-test/2");
        AWAdProvider_AdMob.setAdBannerVisible(true);
        run(100);
        AWAdProvider_AdMob.setCloseAdView();
        run(100);
        assertNull(container("AdMob"));
    }

    @Test
    public void emptyIdsShowNoBanner() throws Exception {
        AWAdProvider_AdMob.setSiteID("");
        AWAdProvider_AdMob.setAdBannerVisible(true);
        AWAdProvider_Amazon.setAppID("");
        AWAdProvider_Amazon.setAdBannerVisible(true);
        AWAdProvider_MdotM.setAppID("");
        AWAdProvider_MdotM.setAdBannerVisible(true);
        run(100);
        // With an empty id AdMob still adds its container, but it stays GONE; Amazon and MdotM add
        // nothing.
        assertEquals(View.GONE, container("AdMob").getVisibility());
        assertNull(container("Amazon"));
        assertNull(container("MdotM"));
    }

    @Test
    public void fallbackPicksItsImageByOrientationAndOpensTheWebViewOnTap() throws Exception {
        AWAdProvider_Fallback.setAdBannerVisible(true);
        run(100);
        ImageView portrait = (ImageView) container("Fallback").findViewWithTag("Fallback.AdvertView");
        // In the default portrait configuration the fallback shows the portrait drawable.
        assertEquals(R.drawable.adfallbackp, shadowOf(portrait.getDrawable()).getCreatedFromResId());

        AWAdProvider_Fallback.setURL("http://example.org/more");
        // Tapping the container starts AWWebViewActivity, whose first content child is a WebView
        // loading the URL set beforehand.
        container("Fallback").performClick();
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(AWWebViewActivity.class.getName(), opened.getComponent().getClassName());
        AWWebViewActivity form = Robolectric.buildActivity(AWWebViewActivity.class, opened).setup().get();
        WebView page = (WebView) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://example.org/more", shadowOf(page).getLastLoadedUrl());

        AWAdProvider_Fallback.setAdBannerVisible(false);
        run(500);
        assertEquals(View.GONE, container("Fallback").getVisibility());
        // A hidden fallback banner is also disabled, so it no longer answers taps.
        assertFalse(container("Fallback").isEnabled());

        AWAdProvider_Fallback.setCloseAdView();
        // Switches the device configuration to landscape, so the banner rebuilt after the close
        // uses the landscape drawable.
        RuntimeEnvironment.setQualifiers("+land");
        AWAdProvider_Fallback.setAdBannerVisible(true);
        run(100);
        ImageView landscape = (ImageView) container("Fallback").findViewWithTag("Fallback.AdvertView");
        assertEquals(R.drawable.adfallbackl, shadowOf(landscape.getDrawable()).getCreatedFromResId());
    }
}
