/*
 * Robolectric tests of AWTools and the web view form it opens, run against a launched game
 * activity. The web test follows one form: the URL it loads, how its client routes links, the
 * progress bar, the JavaScript interface and the toast when no app can open a link. The other
 * tests check intents and their toasts when nothing resolves them, and the app and device info
 * calls.
 */
package com.drarolix.ctl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.drarolix.mijnlieff.AWUnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    AWUnityPlayerNativeActivity game;

    @Before
    public void launch() {
        game = Robolectric.buildActivity(AWUnityPlayerNativeActivity.class).setup().get();
    }

    @Test
    public void webViewFormLoadsTheUrlAndRoutesLinks() {
        AWTools.AWShowWebViewForm("http://example.org/rules");
        Intent started = shadowOf(game).getNextStartedActivity();
        // Builds the form from the intent AWTools started, as the system would.
        AWWebViewActivity form = Robolectric.buildActivity(AWWebViewActivity.class, started).setup().get();
        WebView web = form.m_webView;
        assertEquals("http://example.org/rules", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A market link is not loaded in the page: the client returns true and starts an
        // ACTION_VIEW intent with the same URL.
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.drarolix.mijnlieff"));
        Intent market = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.drarolix.mijnlieff", market.getDataString());
        // An http link is loaded in the same WebView instead.
        client.shouldOverrideUrlLoading(web, "http://example.org/next");
        assertEquals("http://example.org/next", shadowOf(web).getLastLoadedUrl());

        // Progress 50 becomes 5000 on the window's progress bar, since AWWebChromeClient
        // multiplies by 100 to reach its 0 to 10000 range.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
        ProgressBar bar = form.getWindow().getDecorView().findViewById(
                Resources.getSystem().getIdentifier("progress_horizontal", "id", "android"));
        assertEquals(5000, bar.getProgress());

        // From here Robolectric throws ActivityNotFoundException for intents nothing resolves, so
        // the market link now ends in a toast, though it still counts as handled.
        shadowOf(game.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.drarolix.mijnlieff"));
        assertEquals("Failed to display page", ShadowToast.getTextOfLatestToast());

        assertNotNull(shadowOf(web).getJavascriptInterface("Android"));
        // With SDK_INT set to 16, a newly built form has no "Android" JavaScript interface, unlike
        // one built on the default SDK.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        AWWebViewActivity oldDevice = Robolectric.buildActivity(AWWebViewActivity.class, started).setup().get();
        assertNull(shadowOf(oldDevice.m_webView).getJavascriptInterface("Android"));
    }

    @Test
    public void intentsCarryTheirDataAndToastWhenNothingHandlesThem() {
        AWTools.launchBrowserURL("http://example.org");
        assertEquals("http://example.org", shadowOf(game).getNextStartedActivity().getDataString());
        AWTools.AWShowAndroidShare("I won");
        // The share intent is wrapped in a chooser; the text travels in the inner intent under
        // EXTRA_EXTRA_INTENT's EXTRA_TEXT.
        Intent shared = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I won", shared.getStringExtra(Intent.EXTRA_TEXT));

        // Each call after this finds no handler and must show its own failure toast.
        shadowOf(game.getApplication()).checkActivities(true);
        AWTools.launchBrowserURL("http://example.org");
        assertEquals("Failed to display page", ShadowToast.getTextOfLatestToast());
        AWTools.AWShowAndroidShare("I won");
        assertEquals("There are no sharing clients found.", ShadowToast.getTextOfLatestToast());
        AWTools.AWShowRateAppNook("1234");
        assertEquals("Failed to find NOOK App Shop", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appAndDeviceInfo() {
        assertEquals("1.0", AWTools.getApplicationVersion());
        assertEquals(1, AWTools.getApplicationVersionNumber());
        // The device id is read from Settings.Secure's ANDROID_ID, so the value written here comes
        // back.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", AWTools.getDeviceUniqueID());
        // No app handles this scheme and no NOOK shop is installed, so both checks are false.
        assertFalse(AWTools.canOpenURL("boardgame://board"));
        assertFalse(AWTools.hasNookShopIntent());
    }
}
