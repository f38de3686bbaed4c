/*
 * Positions, fades in, hides and reloads the Amazon banner held in AWAdProvider_Amazon's static
 * fields, driven by messages from the provider and from AWAdListener_Amazon. After each show it
 * schedules a java.util.Timer that posts MESSAGE_REQUESTAD back to m_adHandler 30 seconds later.
 * This makes a shown banner refresh in a loop: the request loads, the listener sends show, and
 * show schedules the next request. Hide and stop-request cancel the timer, which ends the loop.
 * Only m_adView is checked before lazy creation, and that creation needs m_adRequestView to be
 * set.
 */
package com.drarolix.ctl.adproviders;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdTargetingOptions;
import com.drarolix.ctl.AWNativeActivity;
import com.drarolix.ctl.util.AWTools;

import java.util.Timer;
import java.util.TimerTask;

//---------------------------------------------------------------------------------------
// Message handler for the Amazon advert view.
//---------------------------------------------------------------------------------------
class AWAdHandler_Amazon extends Handler
{
    public AWAdHandler_Amazon()
    {}

    @Override
    public void handleMessage(Message iMessage)
    {
        // A null message is ignored entirely.
        if (iMessage != null)
        {
            AWTools.trace(AWTools.AWTRACE_DEBUG, "handleMessage " + iMessage);
            switch (iMessage.what)
            {
                case AWAdProvider_Amazon.MESSAGE_CREATEVIEW:
                {
                    AWAdProvider_Amazon.createAdView();
                    break;
                }

                case AWAdProvider_Amazon.MESSAGE_SHOWAD:
                {
                    // The view is created on demand only while the provider still wants an advert
                    // on screen.
                    if (AWAdProvider_Amazon.m_adView == null && AWAdProvider_Amazon.m_adRequestView)
                    {
                        AWAdProvider_Amazon.createAdView();
                    }

                    if (AWAdProvider_Amazon.m_adView != null)
                    {
                        // These params are applied to the container, not to m_adView. WRAP_CONTENT
                        // keeps the container the size of the banner, so CENTER_HORIZONTAL
                        // applies.
                        RelativeLayout.LayoutParams ad_params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                        // centre the advert
                        ad_params.addRule(RelativeLayout.CENTER_HORIZONTAL);

                        // Any position other than ADBANNER_POSITION_BOTTOM places the banner at
                        // the top.
                        if (AWAdProvider_Amazon.m_position == AWAdProvider_Amazon.ADBANNER_POSITION_BOTTOM)
                        {
                            ad_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        }
                        else
                        {
                            ad_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        }

                        AWAdProvider_Amazon.m_adContainerView.setLayoutParams(ad_params);
                        AWAdProvider_Amazon.m_adContainerView.requestLayout();
                        ((AWNativeActivity)AWTools.getActivity()).getViewGroup().forceLayout();
                        AWAdProvider_Amazon.m_adContainerView.setBackgroundColor(Color.TRANSPARENT);
                        AWAdProvider_Amazon.m_adContainerView.setEnabled(true);
                        AWAdProvider_Amazon.m_adContainerView.bringToFront();
                        AWAdProvider_Amazon.m_adContainerView.setVisibility(View.VISIBLE);

                        // do animation
                        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                        // Fades from alpha 0 to 1 over 400 ms, and fill-after keeps the container
                        // opaque once the animation ends.
                        animation.setDuration(400);
                        animation.setFillAfter(true);
                        animation.setInterpolator(new AccelerateInterpolator());
                        AWAdProvider_Amazon.m_adContainerView.startAnimation(animation);

                        AWAdProvider_Amazon.nativeAdVisible(true);

                        // The old timer is cancelled so repeated shows never leave two refresh
                        // timers running. A cancelled Timer accepts no new tasks, which is why a
                        // new one is created.
                        if (AWAdProvider_Amazon.m_advertTimer != null)
                        {
                            AWAdProvider_Amazon.m_advertTimer.cancel();
                        }

                        AWAdProvider_Amazon.m_advertTimer = new Timer();

                        // Fires once, 30000 ms later, on the Timer's background thread; sending
                        // the message moves the reload back onto this handler's thread.
                        AWAdProvider_Amazon.m_advertTimer.schedule(new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                AWTools.trace(AWTools.AWTRACE_DEBUG, "scheduled request new advert");
                                AWAdProvider_Amazon.m_adHandler.sendMessage(Message.obtain(AWAdProvider_Amazon.m_adHandler,
                                    AWAdProvider_Amazon.MESSAGE_REQUESTAD));
                            }

                        }, 30000L);

                        AWTools.trace(AWTools.AWTRACE_DEBUG, "message to show view");
                    }
                    break;
                }

                case AWAdProvider_Amazon.MESSAGE_HIDEAD:
                {

                    if (AWAdProvider_Amazon.m_adContainerView != null)
                    {
                        AWAdProvider_Amazon.m_adContainerView.setEnabled(false);
                        ((AWNativeActivity)AWTools.getActivity()).getView().bringToFront();
                        AWAdProvider_Amazon.m_adContainerView.setVisibility(View.GONE);
                    }
                    AWAdProvider_Amazon.m_adRequestView = false;

                    AWAdProvider_Amazon.nativeAdVisible(false);
                    // Cancelling here stops the 30-second refresh, so a hidden banner is not
                    // reloaded in the background.
                    if (AWAdProvider_Amazon.m_advertTimer != null)
                    {
                        AWAdProvider_Amazon.m_advertTimer.cancel();
                    }

                    AWTools.trace(AWTools.AWTRACE_DEBUG, "message to hide view");
                    break;
                }

                case AWAdProvider_Amazon.MESSAGE_REQUESTAD:
                {
                    // Uses the same lazy-creation rule as show.
                    if (AWAdProvider_Amazon.m_adView == null && AWAdProvider_Amazon.m_adRequestView)
                    {
                        AWAdProvider_Amazon.createAdView();
                    }

                    if (AWAdProvider_Amazon.m_adView != null)
                    {
                        AWTools.trace(AWTools.AWTRACE_WARN, "message to request ad");
                        // Loads with default targeting options; the outcome is reported to
                        // AWAdListener_Amazon.
                        AdTargetingOptions adOptions = new AdTargetingOptions();
                        AWAdProvider_Amazon.m_adView.loadAd(adOptions);
                    }
                    break;
                }

                case AWAdProvider_Amazon.MESSAGE_STOPREQUEST:
                {
                    // Only the pending refresh is cancelled; the view's visibility is left as it
                    // is.
                    if (AWAdProvider_Amazon.m_advertTimer != null)
                    {
                        AWAdProvider_Amazon.m_advertTimer.cancel();
                    }
                    break;
                }

                case AWAdProvider_Amazon.MESSAGE_CLOSEVIEW:
                {
                    AWAdProvider_Amazon.closeAdView();
                    break;
                }

                default:
                {
                    break;
                }
            }
        }
    }
}
