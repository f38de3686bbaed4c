package com.drarolix.ctl.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class AWWebViewClient extends WebViewClient {

	AWWebViewActivity m_activity;
	
	public AWWebViewClient( AWWebViewActivity a_activity )
	{
		m_activity = a_activity;
	}
	@Override
	//Store links are handed to an external activity (a toast when none takes them), everything else loads in this view
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		try {
			if (url.contains( "market://") )
			{
				Uri uri = Uri.parse( url );
				AWTools.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
			else if (url.contains( "http://www.amazon.com") )
			{
				Uri uri = Uri.parse( url );
				AWTools.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
			else if (url.contains( "samsungapps://") )
			{
				Uri uri = Uri.parse( url );
				AWTools.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
			else
			{
				view.loadUrl(url);
			}
		}
		catch(ActivityNotFoundException e )
		{
			Toast.makeText(AWTools.getActivity(), "Failed to display page", Toast.LENGTH_SHORT).show();
		}
		// If we've done something with the URL then return true. If false then the OS will do something with it
		return true;
	}
	
	@Override
	public boolean shouldOverrideKeyEvent( WebView view, KeyEvent event )
	{
		
		if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK )
		{
			return true;
		}
		
		return super.shouldOverrideKeyEvent( view, event );
	}
}
