/*
 * A WebView that keeps pinch zoom but hides the on-screen zoom buttons. On API 11 and later it
 * turns off the zoom display; older versions fetch the zoom buttons controller by reflection and
 * hide its container, ignoring any failure. A back key press shows a "Loading" toast, so the
 * context passed in must be an AWWebViewActivity.
 */
package com.drarolix.ctl.util;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Method;

public class AWWebView extends WebView 
{
	 private ZoomButtonsController zoomButtons;
	 Context m_context;
	 
	 public AWWebView(Context context)
	 {
		 super( context );
		 
		 m_context = context;
		
		 getSettings().setBuiltInZoomControls(true);

	
		// Use the API 11+ calls if available
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
		{
		    getSettings().setDisplayZoomControls(false);
		} 
	    else 
	    {
	        try 
	        {	
	    		Method method = this.getClass().getMethod("getZoomButtonsController");
	    		zoomButtons = (ZoomButtonsController) method.invoke(this);
	    		zoomButtons.getContainer().setVisibility(View.GONE);
	        	
	        } 
	        catch (Exception e) 
	        {
	        }
	    }
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			((AWWebViewActivity)m_context).runOnUiThread( new Runnable() {	

				@Override
				public void run() {

					Toast.makeText(m_context, "Loading", Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		// After the toast, the key still goes through WebView's default handling.
		return super.onKeyDown( keyCode, event );
	}
	
}
