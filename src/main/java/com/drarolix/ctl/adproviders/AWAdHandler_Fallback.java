/*
 * Shows and hides the provider's fallback banner, using AWAdProvider_Fallback's static views and
 * flags as shared state on the handler's thread. Show stretches the banner across the parent,
 * fades it in and starts a 60-second Timer that calls nativeAdFailed. Native code therefore hears
 * of a failure a minute after each show, and a later show replaces the pending timer. Hide starts
 * a 400 ms fade-out, and the inner animation listener completes it by disabling the container and
 * setting it GONE once the fade ends. A request only makes sure a view exists; no advert is loaded
 * here.
 */
package com.drarolix.ctl.adproviders;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.drarolix.ctl.AWNativeActivity;
import com.drarolix.ctl.util.AWTools;

import java.util.Timer;
import java.util.TimerTask;

//---------------------------------------------------------------------------------------
// Message handler for a fallback advert view.
//---------------------------------------------------------------------------------------
class AWAdHandler_Fallback extends Handler
{
    public AWAdHandler_Fallback()
    {}

    /**
     * Ends a hide after the fade-out finishes: it disables the container, brings the main activity
     * view forward and sets the container GONE. Doing this in onAnimationEnd lets the fade be seen
     * before the view disappears; start and repeat need no action.
     */
    class AWAdvertAnimationListener implements Animation.AnimationListener
    {
        @Override
        public void onAnimationEnd(Animation animation)
        {
            AWAdProvider_Fallback.m_adContainerView.setEnabled(false);
            ((AWNativeActivity)AWTools.getActivity()).getView().bringToFront();
            AWAdProvider_Fallback.m_adContainerView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {}

        @Override
        public void onAnimationStart(Animation animation)
        {}
    }

    @Override
    public void handleMessage(Message iMessage)
    {
        AWTools.trace(AWTools.AWTRACE_DEBUG, "handleMessage " + iMessage);
        switch (iMessage.what)
        {
            case AWAdProvider_Fallback.MESSAGE_CREATEVIEW:
            {
                AWAdProvider_Fallback.createAdView();
                break;
            }

            case AWAdProvider_Fallback.MESSAGE_SHOWAD:
            {
                AWTools.trace(AWTools.AWTRACE_DEBUG, "---" + AWAdProvider_Fallback.m_adView + " - " + AWAdProvider_Fallback.m_adRequestView);
                // The view is created on demand only while m_adRequestView says an advert is
                // wanted.
                if ((AWAdProvider_Fallback.m_adView == null || AWAdProvider_Fallback.m_adContainerView == null)
                    && AWAdProvider_Fallback.m_adRequestView)
                {
                    // create view if one doesn't exist
                    AWAdProvider_Fallback.createAdView();
                }

                // Checked again because creation may still leave either view null, in which case
                // the show does nothing.
                if (AWAdProvider_Fallback.m_adView != null && AWAdProvider_Fallback.m_adContainerView != null)
                {
                    AWTools.trace(AWTools.AWTRACE_DEBUG, "1");

                    // FILL_PARENT width stretches the container across its parent, while the
                    // height still follows the banner.
                    RelativeLayout.LayoutParams container_params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    AWTools.trace(AWTools.AWTRACE_DEBUG, "2");

                    // centre the advert
                    container_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    AWTools.trace(AWTools.AWTRACE_DEBUG, "3");

                    // Any position other than ADBANNER_POSITION_BOTTOM puts the banner at the top.
                    if (AWAdProvider_Fallback.m_position == AWAdProvider_Fallback.ADBANNER_POSITION_BOTTOM)
                    {
                        container_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                    else
                    {
                        container_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    }
                    AWTools.trace(AWTools.AWTRACE_DEBUG, "4");

                    AWAdProvider_Fallback.m_adContainerView.setLayoutParams(container_params);
                    AWTools.trace(AWTools.AWTRACE_DEBUG, "5");
                    AWAdProvider_Fallback.m_adContainerView.setEnabled(true);

                    AWAdProvider_Fallback.m_adContainerView.bringToFront();
                    AWAdProvider_Fallback.m_adContainerView.setVisibility(View.VISIBLE);

                    // centre the newly created adview in its parent

                    RelativeLayout.LayoutParams ad_params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The inner view also fills the width and is centred within the container.
                    ad_params.addRule(RelativeLayout.CENTER_IN_PARENT);

                    AWAdProvider_Fallback.m_adView.setLayoutParams(ad_params);
                    AWTools.trace(AWTools.AWTRACE_DEBUG, "6");
                    // do animation
                    AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                    // Fades from alpha 0 to 1 over 400 ms; fill-after holds full opacity once the
                    // fade ends.
                    animation.setDuration(400);
                    animation.setFillAfter(true);
                    animation.setInterpolator(new AccelerateInterpolator());
                    AWAdProvider_Fallback.m_adContainerView.startAnimation(animation);
                    AWTools.trace(AWTools.AWTRACE_DEBUG, "7");

                    AWAdProvider_Fallback.m_adContainerView.requestLayout();
                    AWAdProvider_Fallback.m_adContainerView.invalidate();
                    AWTools.trace(AWTools.AWTRACE_DEBUG, "8");

                    // bring the advert container to the front of the main view group
                    ((AWNativeActivity)AWTools.getActivity()).getViewGroup().bringChildToFront(AWAdProvider_Fallback.m_adContainerView);

                    AWAdProvider_Fallback.nativeAdVisible(true);

                    AWTools.trace(AWTools.AWTRACE_DEBUG, "Main view group has children = " + (((AWNativeActivity)AWTools.getActivity()).getViewGroup().getChildCount()));

                    AWTools.trace(AWTools.AWTRACE_DEBUG, "message to show view");

                    // put in timer to remove fallback advert
                    if (AWAdProvider_Fallback.m_advertTimer != null)
                    {
                        // Cancelling first leaves only one pending end-of-advert callback. A
                        // cancelled Timer cannot take new tasks, so a fresh one is made.
                        AWAdProvider_Fallback.m_advertTimer.cancel();
                    }

                    AWAdProvider_Fallback.m_advertTimer = new Timer();

                    // Runs once, 60000 ms after the show, on the Timer's background thread, and
                    // calls nativeAdFailed directly from there rather than through this handler.
                    AWAdProvider_Fallback.m_advertTimer.schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            AWTools.trace(AWTools.AWTRACE_DEBUG, "scheduled end of fallback advert");
                            AWAdProvider_Fallback.nativeAdFailed();
                        }

                    }, 60000);
                }
                break;
            }

            case AWAdProvider_Fallback.MESSAGE_HIDEAD:
            {

                if (AWAdProvider_Fallback.m_adContainerView != null)
                {
                    // This fades out over 400 ms; the listener disables the container and sets
                    // it GONE once the fade has ended.
                    AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setDuration(400);
                    animation.setFillAfter(true);
                    animation.setInterpolator(new AccelerateInterpolator());
                    animation.setAnimationListener(new AWAdvertAnimationListener());
                    AWAdProvider_Fallback.m_adContainerView.startAnimation(animation);
                }
                // The flag is cleared at once, before the fade finishes, so show or request
                // messages arriving during the fade do not recreate the view.
                AWAdProvider_Fallback.m_adRequestView = false;

                // Native code is told the banner is hidden immediately, about 400 ms before the
                // container actually goes.
                AWAdProvider_Fallback.nativeAdVisible(false);
                AWTools.trace(AWTools.AWTRACE_DEBUG, "message to hide view");
                break;
            }

            case AWAdProvider_Fallback.MESSAGE_REQUESTAD:
            {
                // Request only ensures a view exists, using the same rule as show, and sends
                // nothing.
                if ((AWAdProvider_Fallback.m_adView == null || AWAdProvider_Fallback.m_adContainerView == null)
                    && AWAdProvider_Fallback.m_adRequestView)
                {
                    // create view if one doesn't exist
                    AWAdProvider_Fallback.createAdView();
                }

                AWTools.trace(AWTools.AWTRACE_DEBUG, "message to request ad");
                break;
            }

            case AWAdProvider_Fallback.MESSAGE_STOPREQUEST:
            {
                if (AWAdProvider_Fallback.m_adView != null)
                {
                    AWTools.trace(AWTools.AWTRACE_DEBUG, "message to stop requests");
                }
                break;
            }

            case AWAdProvider_Fallback.MESSAGE_CLOSEVIEW:
            {
                // Teardown is left to the provider's closeAdView.
                AWAdProvider_Fallback.closeAdView();
                break;
            }

            default:
            {
                break;
            }
        }
    }
}
