/*
 * Handles the MdotM banner on the handler's thread, acting on AWAdProvider_MdotM's static views
 * and flags in response to messages from the provider and from AWAdListener_MdotM. Show and
 * request create the view lazily when m_adView is null and m_adRequestView is set. Show places the
 * container at the top or bottom, fades it in over 400 ms and reports visibility to native code.
 * Hide sets the container GONE, clears m_adRequestView, tells native code and then calls
 * closeAdView, so hiding also tears the view down through the provider. Message codes other than
 * the five handled fall to default and do nothing.
 */
package com.drarolix.ctl.adproviders;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.drarolix.ctl.AWNativeActivity;
import com.drarolix.ctl.util.AWTools;

//---------------------------------------------------------------------------------------
// Message handler for the mdotm advert view.
//---------------------------------------------------------------------------------------
class AWAdHandler_MdotM extends Handler
{
    public AWAdHandler_MdotM()
    {}

    @Override
    public void handleMessage(Message iMessage)
    {
        // A null message is ignored.
        if (iMessage != null)
        {
            AWTools.trace(AWTools.AWTRACE_DEBUG, "handleMessage " + iMessage);
            switch (iMessage.what)
            {
                case AWAdProvider_MdotM.MESSAGE_CREATEVIEW:
                {
                    AWAdProvider_MdotM.createAdView();
                    break;
                }

                case AWAdProvider_MdotM.MESSAGE_SHOWAD:
                {
                    // Only m_adView is checked here, and creation still requires that an advert is
                    // wanted.
                    if (AWAdProvider_MdotM.m_adView == null && AWAdProvider_MdotM.m_adRequestView)
                    {
                        AWAdProvider_MdotM.createAdView();
                    }

                    if (AWAdProvider_MdotM.m_adView != null)
                    {
                        // These params are applied to the container. WRAP_CONTENT keeps it the
                        // size of the banner, so CENTER_HORIZONTAL centres it.
                        RelativeLayout.LayoutParams ad_params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                        // centre the advert
                        ad_params.addRule(RelativeLayout.CENTER_HORIZONTAL);

                        // Any other position value puts the banner at the top.
                        if (AWAdProvider_MdotM.m_position == AWAdProvider_MdotM.ADBANNER_POSITION_BOTTOM)
                        {
                            ad_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        }
                        else
                        {
                            ad_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        }

                        AWAdProvider_MdotM.m_adContainerView.setLayoutParams(ad_params);
                        AWAdProvider_MdotM.m_adContainerView.requestLayout();
                        ((AWNativeActivity)AWTools.getActivity()).getViewGroup().forceLayout();
                        AWAdProvider_MdotM.m_adContainerView.setBackgroundColor(Color.TRANSPARENT);
                        AWAdProvider_MdotM.m_adContainerView.setEnabled(true);
                        AWAdProvider_MdotM.m_adContainerView.bringToFront();
                        AWAdProvider_MdotM.m_adContainerView.setVisibility(View.VISIBLE);

                        // do animation
                        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                        // Fades alpha from 0 to 1 over 400 ms, and fill-after keeps the end state.
                        animation.setDuration(400);
                        animation.setFillAfter(true);
                        animation.setInterpolator(new AccelerateInterpolator());
                        AWAdProvider_MdotM.m_adContainerView.startAnimation(animation);

                        AWAdProvider_MdotM.nativeAdVisible(true);
                        AWTools.trace(AWTools.AWTRACE_DEBUG, "message to show view");
                    }
                    break;
                }

                case AWAdProvider_MdotM.MESSAGE_HIDEAD:
                {

                    // Tolerates a container that was never created; the flag and native
                    // notification below still happen.
                    if (AWAdProvider_MdotM.m_adContainerView != null)
                    {
                        AWAdProvider_MdotM.m_adContainerView.setEnabled(false);
                        ((AWNativeActivity)AWTools.getActivity()).getView().bringToFront();
                        AWAdProvider_MdotM.m_adContainerView.setVisibility(View.GONE);
                    }
                    // With the flag cleared, later show or request messages will not create a new
                    // view.
                    AWAdProvider_MdotM.m_adRequestView = false;

                    AWAdProvider_MdotM.nativeAdVisible(false);
                    // closeAdView runs only after the container is hidden and native code has been
                    // told, so teardown follows the visible hide.
                    AWAdProvider_MdotM.closeAdView();
                    AWTools.trace(AWTools.AWTRACE_DEBUG, "message to hide view");
                    break;
                }

                case AWAdProvider_MdotM.MESSAGE_REQUESTAD:
                {
                    if (AWAdProvider_MdotM.m_adView == null && AWAdProvider_MdotM.m_adRequestView)
                    {
                        AWAdProvider_MdotM.createAdView();
                    }

                    if (AWAdProvider_MdotM.m_adView != null)
                    {
                        AWTools.trace(AWTools.AWTRACE_DEBUG, "message to request ad TODO");
                    }
                    break;
                }

                case AWAdProvider_MdotM.MESSAGE_CLOSEVIEW:
                {
                    AWAdProvider_MdotM.closeAdView();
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
