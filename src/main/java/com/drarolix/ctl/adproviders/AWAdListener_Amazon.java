/*
 * Receives Amazon AdLayout callbacks and turns load results into messages for AWAdHandler_Amazon
 * through m_adHandler, so that the view changes happen on the handler's thread. A loaded advert is
 * shown if m_adRequestView is still set and hidden otherwise. A failure clears m_adRequested,
 * queues a hide, and tells native code only when an advert was wanted. Collapse and expand events
 * are ignored.
 */
package com.drarolix.ctl.adproviders;

import android.os.Message;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.drarolix.ctl.util.AWTools;

class AWAdListener_Amazon implements AdListener
{
	@Override
	public void onAdCollapsed(AdLayout adLayout)
    {}

	@Override
	public void onAdExpanded(AdLayout adLayout)
    {}

    @Override
    public void onAdFailedToLoad(AdLayout adLayout, AdError error)
    {
        AWTools.trace(AWTools.AWTRACE_DEBUG, "error " + error.getCode() + ":" + error.getMessage());
        AWAdProvider_Amazon.m_adRequested = false;
        // The hide is only queued when a handler exists; otherwise the view is left untouched.
        if (AWAdProvider_Amazon.m_adHandler != null)
        {
            AWAdProvider_Amazon.m_adHandler.sendMessage(Message.obtain(AWAdProvider_Amazon.m_adHandler, AWAdProvider_Amazon.MESSAGE_HIDEAD));
        }
        // nativeAdFailed is reported only while an advert is still wanted.
        if (AWAdProvider_Amazon.m_adRequestView)
        {
            AWAdProvider_Amazon.nativeAdFailed();
        }
    }

	@Override
	public void onAdLoaded(AdLayout adLayout, AdProperties adProperties)
	{
        AWTools.trace(AWTools.AWTRACE_DEBUG, "onAdLoaded() ...");
        // An advert that arrives after a hide has cleared m_adRequestView is hidden rather than
        // shown.
        if (AWAdProvider_Amazon.m_adRequestView)
        {
            AWTools.trace(AWTools.AWTRACE_DEBUG, "OnAdDownload.end() and we want to view, so show");
            AWAdProvider_Amazon.m_adHandler.sendMessage(Message.obtain(AWAdProvider_Amazon.m_adHandler,
            	AWAdProvider_Amazon.MESSAGE_SHOWAD));
        }
        else
        {
            AWAdProvider_Amazon.m_adHandler.sendMessage(Message.obtain(AWAdProvider_Amazon.m_adHandler,
            	AWAdProvider_Amazon.MESSAGE_HIDEAD));
        }
    }
}
