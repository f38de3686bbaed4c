/*
 * Methods that page script can call to start the shop-details activity for a product EAN, using
 * the same action as AWTools.hasNookShopIntent. A toast reports when no activity handles the
 * intent.
 */
package com.drarolix.ctl.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class AWWebViewJavascriptInterface {

    @JavascriptInterface
    public void launchNookStore( String EAN )
    {
        try {         	
        	Intent shopIntent = new Intent();
        	shopIntent.setAction( "com.bn.sdk.shop.details" );
        	shopIntent.putExtra( "product_details_ean", EAN );
        	AWTools.getActivity().startActivity( shopIntent );
        }
        catch(ActivityNotFoundException e )
        {
        	Toast.makeText(AWTools.getActivity(), "Failed to find NOOK App Shop", Toast.LENGTH_SHORT).show();
        }
    }    
    
	/**
	 * Unlike launchNookStore, which starts the intent on whatever thread calls it, this version
	 * posts the start to the UI thread of AWTools' current activity.
	 */
	@JavascriptInterface
	public static void sLaunchNookStore( final String EAN )
	{
		AWTools.trace(AWTools.AWTRACE_DEBUG, "launchNookStore EAN = " + EAN );
		AWTools.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
		        	Intent shopIntent = new Intent();
		        	shopIntent.setAction( "com.bn.sdk.shop.details" );
		        	shopIntent.putExtra( "product_details_ean", EAN );
		        	AWTools.getActivity().startActivity( shopIntent );
				}
				catch(ActivityNotFoundException e )
				{
					Toast.makeText(AWTools.getActivity(), "Failed to find NOOK App Shop", Toast.LENGTH_SHORT).show();
				}
			}
		});		
	}	
}
