/*
 * Stand-in for the Google Play store's billing service; the store is not rebuilt here. It answers
 * from a product catalogue that a run gives it and leaves unknown ids out. It answers unpaid: its
 * purchase screen never sells, and it owns nothing unless a run records an owned purchase.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInStore extends IInAppBillingService.Stub
{
	static final String TAG = "StandInStore";
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ITEM_UNAVAILABLE = 4;
	static final int RESULT_DEVELOPER_ERROR = 5;

	private final Context m_context;
	private final Map<String, JSONObject> m_catalogue = new LinkedHashMap<String, JSONObject>();
	private final ArrayList<String> m_ownedData = new ArrayList<String>();
	private final ArrayList<String> m_ownedSignatures = new ArrayList<String>();

	public StandInStore( Context context )
	{
		m_context = context;
	}

	public void addProduct( String productId, String title, String description, String price ) throws JSONException
	{
		m_catalogue.put( productId, new JSONObject().put( "productId", productId ).put( "type", "inapp" )
				.put( "title", title ).put( "description", description ).put( "price", price ) );
	}

	/** Records a purchase the account owns, as the store's purchase JSON and its signature. */
	public void addOwnedPurchase( String purchaseData, String signature )
	{
		m_ownedData.add( purchaseData );
		m_ownedSignatures.add( signature );
	}

	@Override
	public int isBillingSupported( int apiVersion, String packageName, String type )
	{
		Log.i( TAG, "isBillingSupported " + apiVersion + " " + packageName + " " + type );
		// Every type except "inapp", including "subs", is refused here, unlike Google Play billing
		// v3, which also supports subscriptions.
		return apiVersion >= 3 && "inapp".equals( type ) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails( int apiVersion, String packageName, String type, Bundle skusBundle )
	{
		Bundle answer = new Bundle();
		ArrayList<String> ids = skusBundle.getStringArrayList( "ITEM_ID_LIST" );
		Log.i( TAG, "getSkuDetails " + ids );
		if( ids == null )
		{
			answer.putInt( "RESPONSE_CODE", RESULT_DEVELOPER_ERROR );
			return answer;
		}
		ArrayList<String> details = new ArrayList<String>();
		for( String id : ids )
			if( m_catalogue.containsKey( id ) )
				details.add( m_catalogue.get( id ).toString() );
		answer.putInt( "RESPONSE_CODE", RESULT_OK );
		answer.putStringArrayList( "DETAILS_LIST", details );
		return answer;
	}

	@Override
	public Bundle getBuyIntent( int apiVersion, String packageName, String sku, String type, String developerPayload )
	{
		Log.i( TAG, "getBuyIntent " + sku );
		Bundle answer = new Bundle();
		if( !m_catalogue.containsKey( sku ) )
		{
			answer.putInt( "RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE );
			return answer;
		}
		Intent screen = new Intent( m_context, PurchaseScreen.class ).putExtra( "productId", sku );
		answer.putInt( "RESPONSE_CODE", RESULT_OK );
		answer.putParcelable( "BUY_INTENT", PendingIntent.getActivity( m_context, 0, screen, PendingIntent.FLAG_IMMUTABLE ) );
		return answer;
	}

	@Override
	public Bundle getPurchases( int apiVersion, String packageName, String type, String continuationToken )
	{
		Log.i( TAG, "getPurchases " + m_ownedData );
		Bundle answer = new Bundle();
		answer.putInt( "RESPONSE_CODE", RESULT_OK );
		// Type and continuationToken are ignored, and the bundle omits INAPP_PURCHASE_ITEM_LIST
		// and INAPP_CONTINUATION_TOKEN, which Google Play's answer carries.
		answer.putStringArrayList( "INAPP_PURCHASE_DATA_LIST", new ArrayList<String>( m_ownedData ) );
		answer.putStringArrayList( "INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>( m_ownedSignatures ) );
		return answer;
	}

	/** The store's purchase screen: the user never pays, so it always ends as cancelled. */
	public static class PurchaseScreen extends Activity
	{
		@Override
		protected void onCreate( Bundle savedInstanceState )
		{
			super.onCreate( savedInstanceState );
			Log.i( TAG, "purchase screen for " + getIntent().getStringExtra( "productId" ) + ": cancelled" );
			setResult( Activity.RESULT_CANCELED, new Intent().putExtra( "RESPONSE_CODE", RESULT_USER_CANCELED ) );
			finish();
		}
	}
}
