/*
 * Does the AdMob banner's view work on the thread of the Looper this Handler is bound to, with
 * each message code from AWAdProvider_AdMob choosing an action. The handler keeps no state of its
 * own: it reads and writes the provider's static fields m_adView, m_adContainerView,
 * m_adRequestView and m_position. Show and request build the view lazily through createAdView, but
 * only while m_adRequestView is set. Hide clears that flag, so later messages cannot recreate the
 * view until something sets it again. Show and hide report the new visibility to native code
 * through nativeAdVisible.
 */
package com.drarolix.ctl.adproviders;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarolix.ctl.AWNativeActivity;
import com.drarolix.ctl.util.AWTools;
import com.google.android.gms.ads.AdRequest;

//---------------------------------------------------------------------------------------
// Message handler for the AdMob advert view.
//---------------------------------------------------------------------------------------
class AWAdHandler_AdMob extends Handler
{
    /**
     * The no-argument constructor binds the handler to the Looper of the thread that creates it,
     * and every case below runs on that thread.
     */
    public AWAdHandler_AdMob()
    {}

    @Override
    public void handleMessage(Message iMessage)
    {
        AWTools.trace(AWTools.AWTRACE_DEBUG, "handleMessage " + iMessage);
        // Codes not matched by any case fall to default and are ignored.
        switch (iMessage.what)
        {
            case AWAdProvider_AdMob.MESSAGE_CREATEVIEW:
            {
                AWAdProvider_AdMob.createAdView();
                break;
            }

            case AWAdProvider_AdMob.MESSAGE_SHOWAD:
            {
                AWTools.trace(AWTools.AWTRACE_DEBUG, "---" + AWAdProvider_AdMob.m_adView + " - " + AWAdProvider_AdMob.m_adRequestView);
                // A missing view or container is only rebuilt while an advert is still wanted;
                // after a hide has cleared m_adRequestView, nothing is created and the block below
                // is skipped.
                if ((AWAdProvider_AdMob.m_adView == null || AWAdProvider_AdMob.m_adContainerView == null)
                    && AWAdProvider_AdMob.m_adRequestView)
                {
                    // create view if one doesn't exist
                    AWAdProvider_AdMob.createAdView();
                }

                // Checked again because createAdView may still leave either reference null, in
                // which case the show does nothing.
                if (AWAdProvider_AdMob.m_adView != null && AWAdProvider_AdMob.m_adContainerView != null)
                {
                    AWTools.trace(AWTools.AWTRACE_DEBUG, "1");

                    // WRAP_CONTENT on both axes keeps the container only as large as the banner,
                    // so the horizontal centering below has an effect.
                    RelativeLayout.LayoutParams container_params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    AWTools.trace(AWTools.AWTRACE_DEBUG, "2");

                    // centre the advert
                    container_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    AWTools.trace(AWTools.AWTRACE_DEBUG, "3 - position = " + AWAdProvider_AdMob.m_position);

                    // Any m_position value other than ADBANNER_POSITION_BOTTOM, including
                    // unexpected ones, puts the banner at the top.
                    if (AWAdProvider_AdMob.m_position == AWAdProvider_AdMob.ADBANNER_POSITION_BOTTOM)
                    {
                        container_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                    else
                    {
                        container_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    }
                    AWTools.trace(AWTools.AWTRACE_DEBUG, "4");

                    AWAdProvider_AdMob.m_adContainerView.setLayoutParams(container_params);
                    AWTools.trace(AWTools.AWTRACE_DEBUG, "5");
                    AWAdProvider_AdMob.m_adContainerView.setEnabled(true);
                    ((AWNativeActivity)AWTools.getActivity()).getViewGroup().setContentDescription("Main View Group");
                    ((AWNativeActivity)AWTools.getActivity()).getViewGroup().removeView(AWAdProvider_AdMob.m_adContainerView);
                    ((AWNativeActivity)AWTools.getActivity()).getViewGroup().addView(AWAdProvider_AdMob.m_adContainerView, container_params);
                    AWAdProvider_AdMob.m_adContainerView.bringToFront();
                    AWAdProvider_AdMob.m_adContainerView.setVisibility(View.VISIBLE);

                    // centre the newly created adview in its parent

                    RelativeLayout.LayoutParams ad_params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // These inner params centre the AdMob view inside the container, separate from
                    // where the container itself sits.
                    ad_params.addRule(RelativeLayout.CENTER_IN_PARENT);

                    AWAdProvider_AdMob.m_adView.setLayoutParams(ad_params);
                    AWAdProvider_AdMob.m_adView.bringToFront();
                    AWAdProvider_AdMob.m_adView.setVisibility(View.VISIBLE);

                    AWTools.trace(AWTools.AWTRACE_DEBUG, "6");
                    AWTools.trace(AWTools.AWTRACE_DEBUG, "7");

                    // Queue a layout pass and a redraw so the new params and visibility take
                    // effect.
                    AWAdProvider_AdMob.m_adContainerView.requestLayout();
                    AWAdProvider_AdMob.m_adContainerView.invalidate();
                    AWTools.trace(AWTools.AWTRACE_DEBUG, "8");
                    AWAdProvider_AdMob.nativeAdVisible(true);
                    AWTools.trace(AWTools.AWTRACE_DEBUG, "view has children = " + AWAdProvider_AdMob.m_adContainerView.getChildCount());

                    AWTools.trace(AWTools.AWTRACE_DEBUG, "message to show view");
                }
                break;
            }

            case AWAdProvider_AdMob.MESSAGE_HIDEAD:
            {

                // A container that was never created is tolerated, and native code is still told
                // the advert is hidden.
                if (AWAdProvider_AdMob.m_adContainerView != null)
                {
                    AWAdProvider_AdMob.m_adContainerView.setEnabled(false);
                    ((AWNativeActivity)AWTools.getActivity()).getView().bringToFront();
                    AWAdProvider_AdMob.m_adContainerView.setVisibility(View.GONE);
                }
                // Clearing this flag stops later show and request messages from recreating the
                // view.
                AWAdProvider_AdMob.m_adRequestView = false;

                AWAdProvider_AdMob.nativeAdVisible(false);
                AWTools.trace(AWTools.AWTRACE_DEBUG, "message to hide view");
                break;
            }

            case AWAdProvider_AdMob.MESSAGE_REQUESTAD:
            {
                // Uses the same lazy-creation rule as show; only when both views exist is a new
                // request sent.
                if ((AWAdProvider_AdMob.m_adView == null || AWAdProvider_AdMob.m_adContainerView == null)
                    && AWAdProvider_AdMob.m_adRequestView)
                {
                    AWTools.trace(AWTools.AWTRACE_DEBUG, "message to request ad, but no view. create one now");
                    // create view if one doesn't exist
                    AWAdProvider_AdMob.createAdView();
                }

                if (AWAdProvider_AdMob.m_adView != null && AWAdProvider_AdMob.m_adContainerView != null)
                {
                    AWTools.trace(AWTools.AWTRACE_DEBUG, "message to request ad");
                    // A default AdRequest with no extra options; the result arrives through
                    // AWAdMobListener, which sends show or hide back here.
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    AdRequest adRequest = adRequestBuilder.build();
                    AWAdProvider_AdMob.m_adView.loadAd(adRequest);
                }
                break;
            }

            case AWAdProvider_AdMob.MESSAGE_STOPREQUEST:
            {
                if (AWAdProvider_AdMob.m_adView != null)
                {
                    AWTools.trace(AWTools.AWTRACE_DEBUG, "message to stop requests");
                }
                break;
            }

            case AWAdProvider_AdMob.MESSAGE_CLOSEVIEW:
            {
                // Teardown is left to the provider's closeAdView.
                AWAdProvider_AdMob.closeAdView();
                break;
            }
            default:
            {
                break;
            }
        }
    }
}
