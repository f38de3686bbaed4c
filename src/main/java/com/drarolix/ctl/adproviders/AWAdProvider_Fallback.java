/*
 * Shows a drawable from the app's resources as a tappable banner through static state shared by
 * every caller. setAdBannerVisible records the wanted visibility. If a handler exists, it posts
 * show or hide messages to m_adHandler. If not, it creates the handler and the views on the UI
 * thread and calls itself again. createAdView picks a portrait or landscape drawable by name and
 * places it in a container brought to the front of the activity's view group. Tapping the
 * container opens fallbackURL in a web view form. closeAdView detaches the views and clears the
 * references.
 */
package com.drarolix.ctl.adproviders;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarolix.ctl.AWNativeActivity;
import com.drarolix.ctl.util.AWTools;

import java.util.Timer;

public class AWAdProvider_Fallback
{
	/**
	 * Placements; only ADBANNER_POSITION_BOTTOM aligns the container to the parent bottom, while
	 * TOP and ABSOLUTE align it to the top.
	 */
	public static final int        ADBANNER_POSITION_TOP = 0;
	public static final int        ADBANNER_POSITION_BOTTOM = 1;
	public static final int        ADBANNER_POSITION_ABSOLUTE = 2;
	public static final int        ADVIEWID = 3;
	
	public static final int        MESSAGE_CREATEVIEW = 0;
	public static final int        MESSAGE_SHOWAD = 1;
	public static final int        MESSAGE_HIDEAD = 2;
	public static final int        MESSAGE_REQUESTAD = 3;
	public static final int        MESSAGE_STOPREQUEST = 4;
	public static final int        MESSAGE_CLOSEVIEW = 5;
	
	final static boolean			DEBUG = false;	
	
	static boolean				m_adRequested = false;
	static boolean					m_adRequestView = false;
	static RelativeLayout    		m_adContainerView;
	static ImageView 			m_adView;
	/**
	 * Kept across createAdView calls and replaced only when a matching drawable resource is found.
	 */
	static Drawable 				m_adDrawable;  
	/**
	 * Set by setURL and read on each tap; null or empty makes the tap open a fixed default address
	 * instead.
	 */
	static String					fallbackURL;
	
	static int						m_position = ADBANNER_POSITION_TOP;
	
	static AWAdHandler_Fallback	m_adHandler;
	static Timer 					m_advertTimer;
	static String					siteID;
	protected static void createAdView()
	{
		AWTools.trace(AWTools.AWTRACE_DEBUG, "createAdView");
	    try 
	    {
	    	// Both flags are cleared; on the no-handler path of setAdBannerVisible the recursive
	    	// call that follows sets m_adRequestView again.
	    	m_adRequested = false;
			m_adRequestView = false;
			
			// No key or ID is needed; views are built whenever no ImageView exists, and reused
			// otherwise.
			if(m_adView == null)
			{
				m_adContainerView = new RelativeLayout(AWTools.getActivity());
				// The container spans the parent's width, and its height wraps the image.
				RelativeLayout.LayoutParams containerGroupLayout = new RelativeLayout.LayoutParams
					(
						ViewGroup.LayoutParams.FILL_PARENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT 
					);
				if(m_position == ADBANNER_POSITION_BOTTOM)
					containerGroupLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				else
					containerGroupLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				m_adContainerView.setLayoutParams(containerGroupLayout);
				m_adContainerView.setBackgroundColor(0xAA000000);
				m_adContainerView.setContentDescription("Fallback.AdvertContainerGroup");
    	  		m_adContainerView.setTag("Fallback.AdvertContainerGroup");
				
		        // Fallback image picked by screen orientation
				{
			        DisplayMetrics metrics = new DisplayMetrics();
					AWTools.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			        int width = metrics.widthPixels;
					int height = metrics.heightPixels;

					String filename = "adfallback";
						// Example: 1080x1920 gives "adfallbackp"; 1920x1080 and square displays
						// give "adfallbackl".
						if(width < height)
							filename += "p";
						else
							filename += "l";
					
					int ref = AWTools.getActivity().getResources().getIdentifier(filename, "drawable", AWTools.getActivity().getPackageName());
					AWTools.trace(AWTools.AWTRACE_DEBUG,filename + ", drawable, " + AWTools.getActivity().getPackageName() + " = ref = " + ref);
					// getIdentifier returns 0 when no drawable has that name; the ImageView then
					// uses whatever m_adDrawable holds from an earlier call, and shows no image if
					// that is null.
					if(ref != 0)
					{
						m_adDrawable = AWTools.getActivity().getResources().getDrawable(ref);
						AWTools.trace(AWTools.AWTRACE_DEBUG, "advert width: " + m_adDrawable.getIntrinsicWidth() + " height: " + m_adDrawable.getIntrinsicHeight());
					}
				}
			
		        m_adView = new ImageView(AWTools.getActivity());

		        if(m_adDrawable != null)
		        {
		        	m_adView.setImageDrawable(m_adDrawable);
		        	// CENTER_CROP keeps the aspect ratio, scales the image to cover the view and
		        	// crops what overflows.
		        	m_adView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		        }
		        RelativeLayout.LayoutParams adLayout = new RelativeLayout.LayoutParams
					(
						ViewGroup.LayoutParams.FILL_PARENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT
					);
		        adLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		        m_adView.setId(ADVIEWID);
		        m_adView.setContentDescription("Fallback.AdvertView");
    			m_adView.setTag("Fallback.AdvertView");
		        
		        m_adContainerView.addView(m_adView, adLayout);
		        
		    	AWTools.trace(AWTools.AWTRACE_DEBUG,"main group view has children = " + ((AWNativeActivity)AWTools.getActivity()).getViewGroup().getChildCount());
				((AWNativeActivity)AWTools.getActivity()).getViewGroup().addView(m_adContainerView);
		    	AWTools.trace(AWTools.AWTRACE_DEBUG,"main group view has children = " + ((AWNativeActivity)AWTools.getActivity()).getViewGroup().getChildCount());
		    	((AWNativeActivity)AWTools.getActivity()).getViewGroup().bringChildToFront(m_adContainerView);
		    	m_adContainerView.bringChildToFront(m_adView);
				
				// The listener is on the container, so a tap anywhere in the banner strip opens
				// the page.
				m_adContainerView.setOnClickListener(new View.OnClickListener()
				{
			        @Override
			        public void onClick(View v) 
			        {
		            	if (fallbackURL != null && !fallbackURL.equals("")) 
		            	{
		            		AWTools.AWShowWebViewForm(fallbackURL);
		            	}
		            	else
		            	{
		            		AWTools.trace(AWTools.AWTRACE_WARN, "use www.games-vendor.example");
		            		AWTools.AWShowWebViewForm("http://www.games-vendor.example");
		            	}
			        }
			    });
			}
		}
	    catch(final Exception e)
	    {
	    	e.printStackTrace();
	    	{
	    		AWTools.trace(AWTools.AWTRACE_ERROR, "createAdView Exception");
	    		// A failure partway is rolled back so the next call starts from null references,
	    		// then native code is told the ad failed.
	    		closeAdView();
				nativeAdFailed();
	    	}
	    }
	}
	
	public static void setURL(String a_url)
	{
		AWTools.trace(AWTools.AWTRACE_DEBUG, "setURL-" + a_url);
		// Only stored; it takes effect on the next tap without rebuilding any view.
		fallbackURL = a_url;
	}
	
	public static void closeAdView()
	{
	    try 
	    {
			if(m_adContainerView != null)
			{
				if(m_adView != null)
				{
					// Views are detached only when the container, ImageView and view group all
					// exist; the ImageView is only released with the references.
					if(((AWNativeActivity)AWTools.getActivity()).getViewGroup() != null)
					{
						m_adContainerView.removeView(m_adView);
						((AWNativeActivity)AWTools.getActivity()).getViewGroup().removeView(m_adContainerView);
					}
				}
			}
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
	
	public static void setAdBannerVisible(final boolean a_visible)
	{
		AWTools.trace(AWTools.AWTRACE_DEBUG, "setAdBannerVisible " + (a_visible?"true":"false"));
		m_adRequestView = a_visible;
		if(m_adHandler != null)
		{
	    		AWTools.trace(AWTools.AWTRACE_DEBUG, "debug1");
				// Showing posts only SHOWAD, with no REQUESTAD, and m_adRequested is not set here;
				// false posts HIDEAD.
				if(m_adRequestView)
				{
					{
			    		AWTools.trace(AWTools.AWTRACE_DEBUG, "debug2a");
						m_adHandler.sendMessage(Message.obtain(m_adHandler,MESSAGE_SHOWAD)); 
					}
				}
				else if(!m_adRequestView)
				{
		    		AWTools.trace(AWTools.AWTRACE_DEBUG, "debug2b");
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
		    	    			m_adHandler = new AWAdHandler_Fallback();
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
    	  	AWTools.trace(AWTools.AWTRACE_DEBUG, "setAdBannerPosition");
			m_adHandler.sendMessage(Message.obtain(m_adHandler,MESSAGE_SHOWAD)); 
		}	
	}
	
	public static int getAdBannerHeight()
	{
		int height = 0;
		if(m_adView != null && m_adView.getVisibility() == View.VISIBLE)
		{
			AWTools.trace(AWTools.AWTRACE_DEBUG, "advert banner height = " + m_adView.getHeight());
			// getHeight is the laid-out height, so this returns 0 until the image has been laid
			// out once.
			height = m_adView.getHeight();
		}
		return height;
	}
	
    /**
     * Implemented in native code; nativeAdFailed is called when createAdView throws.
     */
    public static native void nativeAdVisible(boolean a_visible);
    public static native void nativeAdFailed();

}
