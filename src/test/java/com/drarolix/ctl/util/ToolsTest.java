package com.drarolix.ctl.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.drarolix.mijnlieff.AWUnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    static void dump(View v, String indent) {
        System.out.println(indent + v.getClass().getName() + " id=" + v.getId() + (v instanceof ProgressBar ? " progress=" + ((ProgressBar) v).getProgress() + " vis=" + v.getVisibility() : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    @Test
    public void webViewFormLoadsAndRoutesLinks() {
        AWUnityPlayerNativeActivity game = Robolectric.buildActivity(AWUnityPlayerNativeActivity.class).setup().get();
        AWTools.AWShowWebViewForm("http://example.org/rules");
        Intent started = shadowOf(game).getNextStartedActivity();
        AWWebViewActivity form = Robolectric.buildActivity(AWWebViewActivity.class, started).setup().get();
        WebView web = form.m_webView;
        assertEquals("http://example.org/rules", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
        dump(form.getWindow().getDecorView(), "");
    }
}
