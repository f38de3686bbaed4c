/*
 * Keeps one MdotM banner ad view in static fields and places it in the activity's view group.
 * Callers set the app key with setAppID and the alignment with setAdBannerPosition.
 * setAdBannerVisible then posts request and show or hide message codes to m_adHandler; when no
 * handler exists yet, it builds one on the UI thread, creates the view and calls itself again.
 * createAdView sizes the banner from the screen's shorter side, wraps the ad view in a container
 * aligned top or bottom, and reports failure to native code when the key is empty or any step
 * throws. closeAdView and setAppID detach the views and leave both fields null, so the next
 * createAdView builds a new pair.
 */
package com.drarolix.ctl.adproviders;

import android.graphics.Color;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.drarolix.ctl.AWNativeActivity;
import com.drarolix.ctl.util.AWTools;
import com.mdotm.android.model.MdotMAdRequest;
import com.mdotm.android.utils.MdotMAdSize;
import com.mdotm.android.view.MdotMAdView;

public class AWAdProvider_MdotM
{
	static final boolean DEBUG = false;
	/**
	 * Codes posted as Message.what to m_adHandler by the methods below.
	 */
	public static final int MESSAGE_CREATEVIEW = 0;
	public static final int MESSAGE_SHOWAD = 1;
	public static final int MESSAGE_HIDEAD = 2;
	public static final int MESSAGE_REQUESTAD = 3;
	public static final int MESSAGE_STOPREQUEST = 4;
	public static final int MESSAGE_CLOSEVIEW = 5;
	/**
	 * Id given to the ad view in createAdView, so it can be looked up in the hierarchy.
	 */
	public static final int ADVIEWID = 6;
	
	/**
	 * Only BOTTOM changes the layout rule in createAdView; TOP and ABSOLUTE both align the
	 * container to the parent's top.
	 */
	public static final int ADBANNER_POSITION_TOP = 0;
	public static final int ADBANNER_POSITION_BOTTOM = 1;
	public static final int ADBANNER_POSITION_ABSOLUTE = 2;
	
	/**
	 * App key sent with every ad request; a null or empty key makes createAdView call
	 * nativeAdFailed and build nothing.
	 */
	static String appID;
	
	/**
	 * Created lazily on the UI thread by setAdBannerVisible; while it is null, setAdBannerPosition
	 * and setCloseAdView post nothing.
	 */
	static AWAdHandler_MdotM  m_adHandler = null;
	
	/**
	 * m_adContainerView and m_adView are set together in createAdView and cleared together in
	 * closeAdView and setAppID.
	 */
	static RelativeLayout m_adContainerView = null;
	static MdotMAdView m_adView = null;
	static String m_requestSize = null;
	static boolean m_adRequested = false;
	static boolean m_adRequestView = false;
	
	/**
	 * Read only when createAdView builds the container.
	 */
	static int m_position = ADBANNER_POSITION_TOP;
	
	public native static void nativeAdVisible(boolean a_visible);
	/**
	 * Implemented in native code; nativeAdFailed is the failure signal sent from createAdView.
	 */
	public native static void nativeAdFailed();
	
	/**
	 * Touches views, so it must run on the UI thread, as the Runnable in setAdBannerVisible does.
	 * When a view already exists, it only recomputes m_requestSize and resets m_adRequested.
	 */
	protected static void createAdView()
	{
		AWTools.trace(AWTools.AWTRACE_DEBUG,"createAdView-"+appID);
		if(appID == null || appID.equals(""))
		{
			nativeAdFailed();
		}
		else
		{
			try {
				DisplayMetrics metrics = new DisplayMetrics();
				AWTools.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// The shorter side picks the size: 800x1280 gives 800, which selects 468x60;
				// 1080x1920 gives 1080, which selects 728x90; 640 or less selects 320x50.
				int square = (metrics.widthPixels < metrics.heightPixels) ? metrics.widthPixels : metrics.heightPixels;
				m_requestSize = (square > 900) ? MdotMAdSize.BANNER_728_90 : 
					(square <= 640) ? MdotMAdSize.BANNER_320_50 : MdotMAdSize.BANNER_468_60;
			
				AWTools.trace(AWTools.AWTRACE_DEBUG,"createAdView() square="+square);
				// just in case ...
				m_adRequested = false;
			
				// A null m_adView is what keeps this to a single banner; repeated calls leave an
				// existing view in place.
				if (m_adView == null && appID != null && !appID.equals("") )
				{
					m_adContainerView = new RelativeLayout(AWTools.getActivity());
					RelativeLayout.LayoutParams def_params;
					def_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					if(m_position == ADBANNER_POSITION_BOTTOM)
						def_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					else 
						def_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				
					m_adContainerView.setLayoutParams(def_params);
					m_adContainerView.setBackgroundColor(Color.TRANSPARENT);
					m_adContainerView.setContentDescription("MdotM.AdvertContainerGroup");
					m_adContainerView.setTag("MdotM.AdvertContainerGroup");
								
					m_adView = new MdotMAdView(AWTools.getActivity());
				
					// The ad fills the container's width and takes only the height it needs.
					FrameLayout.LayoutParams ad_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					m_adView.setBackgroundColor(Color.TRANSPARENT);
					m_adView.setLayoutParams(ad_params);
				
					// Create a request to load ad into the MdotMAdView
					MdotMAdRequest request = new MdotMAdRequest();

					request.setAppKey(appID);
					request.setAdSize(m_requestSize);
					request.setEnableCaching(true);
					request.setAdRefreshInterval(30);
			
					// Loading starts before the view is attached; load results go to the listener
					// object.
					m_adView.loadBannerAd(new AWAdListener_MdotM(), request);
				
					// lets tag it so its easy to find in the view hierarchy
					m_adView.setId(ADVIEWID);
					m_adView.setContentDescription("MdotM.AdvertView");
					m_adView.setTag("MdotM.AdvertView");
			
					// The ad goes inside the container, and the container goes into the activity's
					// view group; forceLayout marks the group for a new layout pass.
					m_adContainerView.addView(m_adView);			
					((AWNativeActivity)AWTools.getActivity()).getViewGroup().addView(m_adContainerView);
					((AWNativeActivity)AWTools.getActivity()).getViewGroup().forceLayout();		
				}
			}
			catch(Exception e) {
				// Any exception tears down whatever part was built and reports failure, so native
				// code is never left waiting on a half-made banner.
				e.printStackTrace();
				AWTools.trace(AWTools.AWTRACE_ERROR,"createAdView Exception");
				closeAdView();
				nativeAdFailed();
			}
		}
	}
	
	/**
	 * Both fields are nulled even when the detach step is skipped, because that step needs the
	 * container, the view and the view group all present. Exceptions are only printed.
	 */
	public static void closeAdView()
	{	
		try {
			
			if (m_adContainerView != null && m_adView != null && ((AWNativeActivity)AWTools.getActivity()).getViewGroup() != null) {
		
				m_adContainerView.removeView(m_adView);
			
				((AWNativeActivity)AWTools.getActivity()).getViewGroup().removeView(m_adContainerView);
				// discard ads
				m_adView.endAdSession();
			}
			m_adView = null;
			m_adContainerView = null;		
		} catch(Exception e ) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Closes through the handler's queue rather than directly, so it can be called from any
	 * thread.
	 */
	public static void setCloseAdView()
	{
		if( m_adHandler != null )
			m_adHandler.sendMessage(Message.obtain(m_adHandler, MESSAGE_CLOSEVIEW));
	}
	
	/**
	 * The fields are cleared at once on the calling thread, while detaching happens later on the
	 * UI thread; the new key takes effect at the next createAdView.
	 */
	public static void setAppID(String a_appID)
	{
		AWTools.trace(AWTools.AWTRACE_DEBUG,"setSiteID-"+a_appID);
		// the old views are detached and their ad session ended on the UI thread
		final RelativeLayout oldContainer = m_adContainerView;
		final MdotMAdView oldView = m_adView;
		if(oldContainer != null && oldView != null)
		{
			AWTools.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					((AWNativeActivity)AWTools.getActivity()).getViewGroup().removeView(oldContainer);
					oldView.endAdSession();
				}
			});
		}
		m_adContainerView = null;
		m_adView = null;
		
		appID = a_appID;
	}
	
	/**
	 * With true and no handler, the Runnable creates the handler and view and then calls back in,
	 * which posts REQUESTAD then SHOWAD. With false and no handler, it only records the value.
	 */
	public static void setAdBannerVisible(final boolean a_visible)
	{
		AWTools.trace(AWTools.AWTRACE_DEBUG,"setAdBannerVisible "+( a_visible ? "true" : "false" ) );
		m_adRequestView = a_visible;
		
		if(m_adHandler != null)
		{
			if(m_adRequestView)
			{
				m_adHandler.sendMessage(Message.obtain(m_adHandler, MESSAGE_REQUESTAD));
				m_adRequested = true;
				m_adHandler.sendMessage(Message.obtain(m_adHandler, MESSAGE_SHOWAD));				
			}
			else if(!m_adRequestView)
			{
				m_adHandler.sendMessage(Message.obtain(m_adHandler, MESSAGE_HIDEAD));				
			}
		}
		else if( m_adRequestView)
		{	
			AWTools.trace(AWTools.AWTRACE_WARN,"setAdBannerVisible without a valid handler, make one now and create an adview");
			AWTools.getActivity().runOnUiThread(new Runnable() {
            	@Override
            	public void run()
            	{
            		if(m_adHandler == null)
            		{
            			m_adHandler = new AWAdHandler_MdotM();
            			AWTools.trace(AWTools.AWTRACE_DEBUG,"new ad handler");
            		}
            		createAdView();
            		AWTools.trace(AWTools.AWTRACE_DEBUG,"created ad view");
            		AWTools.trace(AWTools.AWTRACE_DEBUG,"now recurse setAdBannerVisible");
            		// m_adHandler is non-null by now, so the nested call takes the posting branch
            		// and does not recurse again.
            		setAdBannerVisible(a_visible);
            	}
			});
		}
	}
	
	/**
	 * Reports the ad view's own visibility, not the container's; false when no view exists.
	 */
	public static boolean getAdBannerVisible()
	{
		if(m_adView != null)
		{
			return ( m_adView.getVisibility() == View.VISIBLE );
		}

		return false;
	}
	
	/**
	 * The new position is stored before SHOWAD is posted.
	 */
	public static void setAdBannerPosition(int a_position)
	{
		m_position = a_position;
		
		if(m_adHandler != null)
		{
			AWTools.trace(AWTools.AWTRACE_DEBUG,"setAdBannerPosition "+m_position);
			m_adHandler.sendMessage(Message.obtain(m_adHandler, MESSAGE_SHOWAD));
		}
	}
	
	/**
	 * Measures at the exact screen width with unconstrained height and returns the resulting
	 * height; 0 when there is no view or it is not VISIBLE.
	 */
	public static int getAdBannerHeight()
	{
		int height = 0;
		if(m_adView != null && ( m_adView.getVisibility() == View.VISIBLE ) )
		{
			m_adView.measure(View.MeasureSpec.makeMeasureSpec(AWTools.getActivity().getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			AWTools.trace(AWTools.AWTRACE_DEBUG,"advert banner height = "+m_adView.getMeasuredHeight());
			height = m_adView.getMeasuredHeight();
		}
		
		return height;
	}
	
}
