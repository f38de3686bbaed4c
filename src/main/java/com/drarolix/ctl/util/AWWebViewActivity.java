/*
 * A full-screen activity that shows one page in an AWWebView. AWTools.AWShowWebViewForm stores the
 * URL in the static m_url before starting it, and onCreate loads that URL with JavaScript enabled
 * and a progress bar in the window. On API 17 and later, page script can call
 * AWWebViewJavascriptInterface as the "Android" object.
 */
package com.drarolix.ctl.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

public class AWWebViewActivity extends Activity
{
	AWWebView m_webView;
	static String m_url = "";
	public static final int AW_DIALOG_SPINNER = 0;

	
	 /** Called when the activity is first created. */
    @Override
	protected void onCreate( Bundle savedInstanceState )
	{

        super.onCreate(savedInstanceState);
	        
        // Window features must be requested before setContentView.
        requestWindowFeature( Window.FEATURE_PROGRESS );	        
		m_webView = new AWWebView( this );	
		m_webView.setWebViewClient( new AWWebViewClient(this) );
		m_webView.setWebChromeClient( new AWWebChromeClient(this));
		setContentView( m_webView );

		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		m_webView.getSettings().setJavaScriptEnabled( true );
		// Below API 17 a page's script could reach any public method through the interface
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
			m_webView.addJavascriptInterface( new AWWebViewJavascriptInterface(), "Android" );

		m_webView.loadUrl( m_url );

    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    }

    
	/**
	 * The following defines call backs for dialog boxes
	 */
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog;
		switch(id) {
		
		case AW_DIALOG_SPINNER:
			// Id 0 gives an indeterminate progress dialog with empty title and message; any other
			// id gives no dialog.
			dialog = ProgressDialog.show(this, "", "", true);
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

}
