/*
 * Implements MdotMAdEventListener but acts only on banner receipt and banner failure; every
 * interstitial, click, dismiss and leave-application callback is empty. A received banner becomes
 * a SHOWAD or HIDEAD message for AWAdHandler_MdotM depending on m_adRequestView, so the view work
 * runs on the handler's thread. A failure clears m_adRequested, queues a hide and calls
 * nativeAdFailed.
 */
package com.drarolix.ctl.adproviders;

import android.os.Message;

import com.drarolix.ctl.util.AWTools;
import com.mdotm.android.listener.MdotMAdEventListener;

class AWAdListener_MdotM implements MdotMAdEventListener
{
    @Override
    public void willShowInterstitial()
    {
    }

    @Override
    public void onReceiveBannerAd()
    {
        AWTools.trace(AWTools.AWTRACE_DEBUG, "onReceiveBannerAd()");
        // Show only while display is still wanted; otherwise HIDEAD is sent, which in the MdotM
        // handler also closes the view.
        if (AWAdProvider_MdotM.m_adRequestView)
        {
            AWTools.trace(AWTools.AWTRACE_DEBUG, "onReceiveBannerAd() and we want to view, so show");
            AWAdProvider_MdotM.m_adHandler.sendMessage(Message.obtain(AWAdProvider_MdotM.m_adHandler,
                AWAdProvider_MdotM.MESSAGE_SHOWAD));
        }
        else
        {
            AWAdProvider_MdotM.m_adHandler.sendMessage(Message.obtain(AWAdProvider_MdotM.m_adHandler,
                AWAdProvider_MdotM.MESSAGE_HIDEAD));
        }
    }

    @Override
    public void onReceiveInterstitialAd()
    {
    }

    @Override
    public void onInterstitialAdClick()
    {
    }

    @Override
    public void onInterstitialDismiss()
    {
    }

    @Override
    public void onFailedToReceiveInterstitialAd()
    {
    }

    @Override
    public void onFailedToReceiveBannerAd()
    {
        AWTools.trace(AWTools.AWTRACE_DEBUG, "onFailedToReceiveBannerAd - m_adRequestView=" + AWAdProvider_MdotM.m_adRequestView);
        // m_adRequested is cleared on failure, and the hide is queued only if a handler exists.
        AWAdProvider_MdotM.m_adRequested = false;
        if (AWAdProvider_MdotM.m_adHandler != null)
        {
            AWAdProvider_MdotM.m_adHandler.sendMessage(Message.obtain(AWAdProvider_MdotM.m_adHandler, AWAdProvider_MdotM.MESSAGE_HIDEAD));
        }
        // Unlike the Amazon and AdMob listeners, this calls nativeAdFailed whether or not
        // m_adRequestView is set.
        AWAdProvider_MdotM.nativeAdFailed();
    }

    @Override
    public void onLeaveApplicationFromBanner()
    {
    }

    @Override
    public void onLeaveApplicationFromInterstitial()
    {
    }

    @Override
    public void onBannerDismissScreen()
    {
    }

    @Override
    public void didShowInterstitial()
    {
    }

    @Override
    public void onBannerAdClick()
    {
    }
}
