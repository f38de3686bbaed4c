/*
 * Manages one Amazon AdLayout banner through static state shared by every caller. setAppID stores
 * the app key and drops any existing views. setAdBannerVisible records the wanted visibility. If a
 * handler exists, it posts request, show or hide messages to m_adHandler. If not, it creates the
 * handler and the views on the UI thread and calls itself again. createAdView picks banner size
 * limits from the screen and registers the key with AdRegistration. It then attaches a transparent
 * container holding the AdLayout to the activity's view group. Failures are reported to native
 * code through nativeAdFailed.
 */
package com.drarolix.ctl.adproviders;

import android.graphics.Color;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.drarolix.ctl.AWNativeActivity;
import com.drarolix.ctl.util.AWTools;

import java.util.Timer;

public class AWAdProvider_Amazon{
	/**
	 * Placements; only ADBANNER_POSITION_BOTTOM aligns the container to the parent bottom, while
	 * TOP and ABSOLUTE align it to the top.
	 */
	public static final int        ADBANNER_POSITION_TOP = 0;
	public static final int        ADBANNER_POSITION_BOTTOM = 1;
	public static final int        ADBANNER_POSITION_ABSOLUTE = 2;
	public static final int        ADVIEWID = 4;
	
	/**
	 * Codes posted to m_adHandler: showing posts REQUESTAD then SHOWAD, hiding posts HIDEAD, and
	 * setCloseAdView posts CLOSEVIEW.
	 */
	public static final int        MESSAGE_CREATEVIEW = 0;
	public static final int        MESSAGE_SHOWAD = 1;
	public static final int        MESSAGE_HIDEAD = 2;
	public static final int        MESSAGE_REQUESTAD = 3;
	public static final int        MESSAGE_STOPREQUEST = 4;
	public static final int        MESSAGE_CLOSEVIEW = 5;

	final static boolean		DEBUG = false;
	final static boolean		TESTADS = false;
	
	static String 				appID;
	static RelativeLayout 		m_adContainerView;
					
	static AdLayout  				m_adView;
	
	static boolean 				m_adRequested = false;
	static boolean 				m_adRequestView = false;
	/**
	 * Size limits in pixels, recomputed on every createAdView call even when the AdLayout already
	 * exists.
	 */
	static int 				m_minWidth;
	static int 				m_minHeight;
	static int 				m_maxWidth;
	static int 				m_maxHeight;
	
	static int					m_position = ADBANNER_POSITION_TOP;
	
	
	static AWAdHandler_Amazon	m_adHandler;
	static Timer 				m_advertTimer;
	
	protected static void createAdView()
	{
		AWTools.trace(AWTools.AWTRACE_DEBUG, "createAdView-" + appID);
		// A null or empty key never builds views; the else branch tells native code the ad failed.
		if(appID != null && !appID.equals(""))
		{	
		    try 
		    {
		    	DisplayMetrics metrics = new DisplayMetrics();
				AWTools.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// Shorter display side in pixels, so the chosen tier is the same in portrait and
				// landscape.
				int square = metrics.widthPixels < metrics.heightPixels?metrics.widthPixels:metrics.heightPixels;

					
					// banner size limits chosen by the shorter screen side
					m_minWidth = 320;
					m_minHeight = 40;
					// Example: a 1080x1920 display gives square 1080, which fails the 1600 test
					// and passes 800, so the maximum is 800x90; a 600-pixel side falls through to
					// 480x80.
					if(square >= 1600)
					{
						m_maxWidth = 1600;
						m_maxHeight = 200;
					}
					else if(square >= 800)
					{
						m_maxWidth = 800;
						m_maxHeight = 90;
					}
					else if(square  >= 720)
					{
						m_maxWidth = 720;
					    m_maxHeight = 100;
					}
					else if(square >= 480)
					{
						m_maxWidth = 480;
						m_maxHeight = 80;
					}
					else
					{
						m_maxWidth = 320;
					    m_maxHeight = 50;
					}
				
				
				AWTools.trace(AWTools.AWTRACE_DEBUG, "createAdView() square=" + square);
				
				// Cleared on every call, so a previous request is forgotten even when the existing
				// AdLayout is kept.
				m_adRequested = false;
				
			 ///// amazon stuff
				if(m_adView == null)
				{
					// Built only when no AdLayout exists; the app key is registered before the
					// AdLayout is constructed.
					if(appID != null && !appID.equals(""))
					{
						AdRegistration.setAppKey(AWTools.getActivity(), appID);

						m_adContainerView = new RelativeLayout(AWTools.getActivity());
						
						RelativeLayout.LayoutParams containerGroupLayout = new RelativeLayout.LayoutParams
							(
								ViewGroup.LayoutParams.WRAP_CONTENT, 
								ViewGroup.LayoutParams.WRAP_CONTENT
							);
						// Example: m_position 1 gives ALIGN_PARENT_BOTTOM; 0 or 2 give
						// ALIGN_PARENT_TOP.
						if(m_position == ADBANNER_POSITION_BOTTOM)
							containerGroupLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						else
							containerGroupLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						m_adContainerView.setLayoutParams(containerGroupLayout);
						m_adContainerView.setBackgroundColor(Color.TRANSPARENT);
						m_adContainerView.setContentDescription("Amazon.AdvertContainerGroup");
		    			m_adContainerView.setTag("Amazon.AdvertContainerGroup");
						
						m_adView = new AdLayout(AWTools.getActivity());

						FrameLayout.LayoutParams adLayout = new FrameLayout.LayoutParams
							(
								ViewGroup.LayoutParams.MATCH_PARENT, 
								ViewGroup.LayoutParams.WRAP_CONTENT
							);
												
						m_adView.setBackgroundColor(Color.TRANSPARENT);
						m_adView.setLayoutParams(adLayout);
				        m_adView.setListener(new AWAdListener_Amazon());
				        m_adView.setId(ADVIEWID);
				        m_adView.setContentDescription("Amazon.AdvertView");
		    			m_adView.setTag("Amazon.AdvertView");
				        // The container is left visible once attached, and the parent group is
				        // marked to be laid out again on its next pass.
				        m_adContainerView.addView(m_adView);
				        
						((AWNativeActivity)AWTools.getActivity()).getViewGroup().addView(m_adContainerView);
				    	((AWNativeActivity)AWTools.getActivity()).getViewGroup().forceLayout();
					}
				}
			}
		    catch(final Exception e)
		    {
		    	e.printStackTrace();
		    	{
		    		AWTools.trace(AWTools.AWTRACE_ERROR, "createAdView Exception");
		    		// A failure partway is rolled back so the next call starts from null
		    		// references, then native code is told the ad failed.
		    		closeAdView();
					nativeAdFailed();
		    	}
		    }
		}
		else
		{
			nativeAdFailed();
		}
	}
	

	
	/**
	 * The AdLayout is detached and destroyed here; the timer is cancelled when one exists.
	 */
	public static void closeAdView()
	{
		try 
		{
			if(m_adContainerView != null)
			{
				if(m_adView != null)
				{
					// Removal and destroy run only when the container, AdLayout and activity view
					// group all exist; the references are cleared either way.
					if(((AWNativeActivity)AWTools.getActivity()).getViewGroup() != null)
					{
						m_adContainerView.removeView(m_adView);
						((AWNativeActivity)AWTools.getActivity()).getViewGroup().removeView(m_adContainerView);
						m_adView.destroy();
					}
				}
			}
			// m_adRequested and m_adRequestView are left as they are here; createAdView clears
			// m_adRequested on its next run.
			m_adView = null;
			m_adContainerView = null;
			if(m_advertTimer != null)
			{
					m_advertTimer.cancel();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void setCloseAdView()
	{
		if(m_adHandler != null)
		{
			m_adHandler.sendMessage(Message.obtain(m_adHandler,MESSAGE_CLOSEVIEW)); 
		}	
	}
	
	public static void setAppID(String a_appID)
	{
		AWTools.trace(AWTools.AWTRACE_DEBUG, "setSiteID-" + a_appID);
		// The old banner is detached and destroyed on the UI thread; clearing the references makes
		// the next createAdView build a new banner and register the new key.
		final RelativeLayout oldContainer = m_adContainerView;
		final AdLayout oldView = m_adView;
		if(oldContainer != null && oldView != null)
		{
			AWTools.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					((AWNativeActivity)AWTools.getActivity()).getViewGroup().removeView(oldContainer);
					oldView.destroy();
				}
			});
		}
		m_adContainerView = null;
		m_adView = null;
		// A null or empty key makes the next createAdView call nativeAdFailed instead of building
		// views.
		appID = a_appID;
	}
	
	public static void setAdBannerVisible(final boolean a_visible)
	{
		AWTools.trace(AWTools.AWTRACE_DEBUG, "setAdBannerVisible " + (a_visible?"true":"false"));
		m_adRequestView = a_visible;
		if(m_adHandler != null)
		{
			// True posts REQUESTAD and SHOWAD in that order, setting m_adRequested between them;
			// false posts HIDEAD.
			if(m_adRequestView)
			{
				m_adHandler.sendMessage(Message.obtain(m_adHandler,MESSAGE_REQUESTAD));
				m_adRequested = true;
				m_adHandler.sendMessage(Message.obtain(m_adHandler,MESSAGE_SHOWAD)); 
			}
			else if(!m_adRequestView)
			{
				m_adHandler.sendMessage(Message.obtain(m_adHandler,MESSAGE_HIDEAD)); 
			}
		}
		else if(m_adRequestView)
		{
			// Without a handler only a request to show does work; hiding just updates
			// m_adRequestView.
			AWTools.trace(AWTools.AWTRACE_WARN, "setAdBannerVisible without a valid handler, make one now and create an adview" );
    	  AWTools.getActivity().runOnUiThread(
		    	      new Runnable() 
		    	      {
		    	        @Override
		    	        public void run() 
		    	        {
		    	    		// The handler is made on the UI thread before the views, so the
		    	    		// recursive call finds it and takes the message branch.
		    	    		if(m_adHandler == null)
		    	    		{
		    	    			m_adHandler = new AWAdHandler_Amazon();
		    	    			AWTools.trace(AWTools.AWTRACE_DEBUG, "new ad handler" );
		    	    		}
				   			createAdView();
				   			AWTools.trace(AWTools.AWTRACE_DEBUG, "created ad view" );
				   			AWTools.trace(AWTools.AWTRACE_DEBUG, "now recurse setAdBannerVisible" );
				   			setAdBannerVisible(a_visible);
		    	        }
		    	      });
		}
	}
	
	public static boolean getAdBannerVisible()
	{
		return (m_adView != null) && (m_adView.getVisibility() == View.VISIBLE);
	}
	
	public static void setAdBannerPosition(final int a_position)
	{
		// m_position is read only when createAdView builds a new container, so an existing
		// container keeps its alignment.
		m_position = a_position;
		if(m_adHandler != null)
		{
				AWTools.trace(AWTools.AWTRACE_DEBUG, "setAdBannerPosition " + m_position);
				m_adHandler.sendMessage(Message.obtain(m_adHandler,MESSAGE_SHOWAD)); 
		}	
	}
	
	public static int getAdBannerHeight()
	{
		int height = 0;
		// Returns zero when no banner exists or it is not VISIBLE; otherwise it returns the
		// height measured at the screen's width, not the laid-out one.
		if(m_adView != null && m_adView.getVisibility() == View.VISIBLE)
		{
			// Example: on a display 1080 pixels wide the AdLayout is measured at exactly 1080 wide
			// with unbounded height, and that measured height is returned.
			m_adView.measure(View.MeasureSpec.makeMeasureSpec(AWTools.getActivity().getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			AWTools.trace(AWTools.AWTRACE_DEBUG, "advert banner height = " + m_adView.getMeasuredHeight());
			height = m_adView.getMeasuredHeight();
		}
		return height;
	}
	
		
    /**
     * Implemented in native code; nativeAdFailed is called when the key is missing or view
     * creation throws.
     */
    public static native void nativeAdVisible(boolean a_visible);
    public static native void nativeAdFailed();
    
}
