package com.drarolix.ctl.util;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class AWWebChromeClient extends WebChromeClient {

	AWWebViewActivity m_activity;

	public AWWebChromeClient( AWWebViewActivity a_activity )
	{
		m_activity = a_activity;
	}

	// Page-load progress, 0 to 100, drives the window's progress bar, 0 to 10000
	@Override
	public void onProgressChanged( WebView view, int newProgress )
	{
		m_activity.setProgress( newProgress * 100 );
	}
}
