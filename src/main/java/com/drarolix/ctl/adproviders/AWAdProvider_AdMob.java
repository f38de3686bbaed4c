/*
 * Manages one AdMob smart banner through static state shared by every caller. setSiteID stores the
 * ad unit ID and drops any existing views. setAdBannerVisible records the wanted visibility. If a
 * handler exists, it posts request, show or hide messages to m_adHandler. If not, it builds the
 * handler and the views on the UI thread and calls itself again. createAdView wraps the AdView in
 * a RelativeLayout attached to the activity's view group, and closeAdView removes both. Failures
 * are reported to native code through nativeAdFailed.
 */
package com.drarolix.ctl.adproviders;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.drarolix.ctl.AWNativeActivity;
import com.drarolix.ctl.util.AWTools;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AWAdProvider_AdMob
{
	/**
	 * Banner placements; createAdView aligns the container to the parent bottom only for
	 * ADBANNER_POSITION_BOTTOM, so TOP and ABSOLUTE both align it to the top.
	 */
	public static final int        ADBANNER_POSITION_TOP = 0;
	public static final int        ADBANNER_POSITION_BOTTOM = 1;
	public static final int        ADBANNER_POSITION_ABSOLUTE = 2;
	public static final int        ADVIEWID = 1;
	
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
	
    static final boolean        DEBUG = false;
    /**
     * Set when setAdBannerVisible(true) posts a request; closeAdView resets it together with
     * m_adRequestView.
     */
    static boolean                m_adRequested = false;
    static boolean				m_adRequestView = false;
	static RelativeLayout    m_adContainerView;
	static String				siteID;
	static AdView 				m_adView;
	static AWAdHandler_AdMob	m_adHandler;
	/**
	 * Read only when createAdView builds a new container, so a later change does not move a
	 * container that already exists.
	 */
	static int					m_position = ADBANNER_POSITION_TOP;
	
	protected static void createAdView()
	{
		AWTools.trace(AWTools.AWTRACE_DEBUG, "createAdView site-" + siteID);
		if(siteID != null)
		{
			try
			{
				// Views are built only when at least one reference is null, so repeated calls
				// reuse the banner; after setSiteID both are null and a new pair is built.
				if(!(m_adView != null && m_adContainerView != null))
				{
					if(siteID != null)
					{
				m_adContainerView = new RelativeLayout(AWTools.getActivity());
				RelativeLayout.LayoutParams containerGroupLayout = new RelativeLayout.LayoutParams
					(
						ViewGroup.LayoutParams.WRAP_CONTENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT 
					);
				AWTools.trace(AWTools.AWTRACE_DEBUG, "position = " + m_position);
				// Example: m_position 1 gives ALIGN_PARENT_BOTTOM; 0 or 2 give ALIGN_PARENT_TOP.
				if(m_position == ADBANNER_POSITION_BOTTOM)
					containerGroupLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				else
					containerGroupLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				m_adContainerView.setLayoutParams(containerGroupLayout);
				m_adContainerView.setBackgroundColor(0x77000000);
				m_adContainerView.setContentDescription("AdMob.AdvertContainerGroup");
    			m_adContainerView.setTag("AdMob.AdvertContainerGroup");

		        m_adView = new AdView(AWTools.getActivity());
		        m_adView.setAdUnitId(siteID);
		        m_adView.setAdSize(AdSize.SMART_BANNER);
		        RelativeLayout.LayoutParams adLayout = new RelativeLayout.LayoutParams
					(
						ViewGroup.LayoutParams.WRAP_CONTENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT
					);
		        adLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
				m_adView.setLayoutParams(adLayout);
				
			    m_adView.setAdListener(new AWAdMobListener());
			    m_adView.setId(ADVIEWID);
			    m_adView.setContentDescription("AdMob.AdvertView");
    			m_adView.setTag("AdMob.AdvertView");
		        
		        m_adContainerView.addView(m_adView, adLayout);
				((AWNativeActivity)AWTools.getActivity()).getViewGroup().addView(m_adContainerView);
				// The container starts hidden while the AdView keeps its own visibility;
				// getAdBannerVisible and getAdBannerHeight test the AdView, not this container.
				m_adContainerView.setVisibility(View.GONE);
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
			// A null site ID never builds views; native code is told the ad failed instead.
			nativeAdFailed();
		}
	}
	
	/**
	 * Forwards activity pause to the AdView; does nothing when no banner exists, as does onResume.
	 */
	public static void onPause()
	{
		if(m_adView != null)
			m_adView.pause();
	}
	
	public static void onResume()
	{
		if(m_adView != null)
			m_adView.resume();
	}
	
	public static void closeAdView()
	{
	    try 
	    {
			if(m_adContainerView != null)
			{
				if(((AWNativeActivity)AWTools.getActivity()).getViewGroup() != null)
				{
					if(m_adView != null)
					{
						// Runs only when the container, the activity view group and the AdView all
						// exist; the AdView is detached, the container removed, and the AdView
						// destroyed last.
						m_adContainerView.removeView(m_adView);
						((AWNativeActivity)AWTools.getActivity()).getViewGroup().removeView(m_adContainerView);
						m_adView.destroy();
					}
				}
			}
			// References and flags are cleared even when nothing was removed, so later calls treat
			// the banner as absent.
			m_adView = null;
			m_adContainerView = null;
			m_adRequested = false;
			m_adRequestView = false;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void setCloseAdView()
	{
		if(m_adHandler != null)
		{
			// Closing goes through the handler's queue; with no handler nothing happens.
			m_adHandler.sendMessage(Message.obtain(m_adHandler,MESSAGE_CLOSEVIEW)); 
		}	
	}
	
	public static void setSiteID(String a_siteID)
	{
		AWTools.trace(AWTools.AWTRACE_DEBUG, "setSiteID site-" + a_siteID);
		// The old views are detached and destroyed on the UI thread; dropping both references makes
		// the next createAdView build views for the new ID.
		final RelativeLayout oldContainer = m_adContainerView;
		final AdView oldView = m_adView;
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
		// A null ID here makes the next createAdView call nativeAdFailed instead of building
		// views.
		siteID = a_siteID;
	}
	
	public static void setAdBannerVisible(final boolean a_visible)
	{
		AWTools.trace(AWTools.AWTRACE_DEBUG, "setAdBannerVisible(" + (a_visible?"true":"false") + ")" + 
				" m_adRequested=" + (m_adRequested?"true":"false"));
		m_adRequestView = a_visible;
		if(m_adHandler != null)
		{
    		AWTools.trace(AWTools.AWTRACE_DEBUG, "debug1");
			// True posts REQUESTAD and SHOWAD in that order, setting m_adRequested between them;
			// false posts HIDEAD.
			if(m_adRequestView)
			{
	    		AWTools.trace(AWTools.AWTRACE_DEBUG, "debug2a");
				{
		    		AWTools.trace(AWTools.AWTRACE_DEBUG, "debug3");
					m_adHandler.sendMessage(Message.obtain(m_adHandler,MESSAGE_REQUESTAD));
					m_adRequested = true;
					m_adHandler.sendMessage(Message.obtain(m_adHandler,MESSAGE_SHOWAD)); 
				}
			}
			else if(!m_adRequestView)
			{
	    		AWTools.trace(AWTools.AWTRACE_DEBUG, "debug2c");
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
		    	    			m_adHandler = new AWAdHandler_AdMob();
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
		m_position = a_position;
		if(m_adHandler != null)
		{
    	  		AWTools.trace(AWTools.AWTRACE_DEBUG, "setAdBannerPosition");
				m_adHandler.sendMessage(Message.obtain(m_adHandler,MESSAGE_SHOWAD)); 
		}	
	}
	
	public static int getAdBannerHeight()
	{
		int height = 0;
		// getHeight is the laid-out height, so this returns 0 until the banner has been laid out
		// once.
		if(m_adView != null && m_adView.getVisibility() == View.VISIBLE)
		{
			AWTools.trace(AWTools.AWTRACE_DEBUG, "advert banner height = " + m_adView.getHeight());
			height = m_adView.getHeight();
		}
		return height;
	}
	
	/**
	 * Implemented in native code; nativeAdFailed is called when the site ID is null or view
	 * creation throws.
	 */
	public static native void nativeAdVisible(boolean a_visible);
	public static native void nativeAdFailed();
}
