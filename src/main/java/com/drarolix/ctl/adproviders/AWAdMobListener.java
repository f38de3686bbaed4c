/*
 * Turns AdMob load results into messages for AWAdHandler_AdMob, so the view changes they trigger
 * run on the handler's thread. A successful load shows the banner while m_adRequestView is set and
 * hides it otherwise. A failure clears m_adRequested, queues a hide and calls nativeAdFailed only
 * while an advert is still wanted.
 */
package com.drarolix.ctl.adproviders;

import android.os.Message;

import com.drarolix.ctl.util.AWTools;
import com.google.android.gms.ads.AdListener;

//---------------------------------------------------------------------------------------
// Listener class for events from the AdMob advert view.
//---------------------------------------------------------------------------------------
class AWAdMobListener extends AdListener
{
    @Override
    public void onAdFailedToLoad(int errorCode)
    {
        // The error code is only logged, and every code is handled the same way.
        AWTools.trace(AWTools.AWTRACE_DEBUG, "onAdFailedToLoad errorCode = " + errorCode);
        AWAdProvider_AdMob.m_adRequested = false;
        if (AWAdProvider_AdMob.m_adHandler != null)
        {
            AWAdProvider_AdMob.m_adHandler.sendMessage(Message.obtain(AWAdProvider_AdMob.m_adHandler,
                AWAdProvider_AdMob.MESSAGE_HIDEAD));
        }

        // Native code hears of the failure only when an advert was meant to be on screen.
        if (AWAdProvider_AdMob.m_adRequestView)
        {
            AWAdProvider_AdMob.nativeAdFailed();
        }
    }

    @Override
    public void  onAdLoaded()
    {
        // Without a handler, a loaded advert is neither shown nor hidden.
        if (AWAdProvider_AdMob.m_adHandler != null)
        {
            // A load that completes after a hide has cleared m_adRequestView results in another
            // hide rather than a show.
            if (AWAdProvider_AdMob.m_adRequestView)
            {
                AWTools.trace(AWTools.AWTRACE_DEBUG, "onReceiveAd and we want to view, so show");
                AWAdProvider_AdMob.m_adHandler.sendMessage(Message.obtain(AWAdProvider_AdMob.m_adHandler,
                    AWAdProvider_AdMob.MESSAGE_SHOWAD));
            }
            else
            {
                AWTools.trace(AWTools.AWTRACE_DEBUG, "onReceiveAd but we don't want to view, so hide");
                AWAdProvider_AdMob.m_adHandler.sendMessage(Message.obtain(AWAdProvider_AdMob.m_adHandler,
                    AWAdProvider_AdMob.MESSAGE_HIDEAD));
            }
        }
    }
}
