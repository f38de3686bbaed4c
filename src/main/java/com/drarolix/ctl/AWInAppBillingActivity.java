/*
 * Connects Google Play in-app billing, through IabHelper, to Unity by sending JSON results to the
 * "_AppStoreReceiver" object with UnitySendMessage. onCreate builds the shared static helper and
 * starts its asynchronous setup, which sets the billing-supported flag. The public static request
 * methods fetch the current activity and run helper calls on the main thread. The static listeners
 * then turn inventory and purchase results into JSON. onActivityResult must pass results to the
 * helper so that a launched purchase flow can finish.
 */
package com.drarolix.ctl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.drarolix.ctl.util.AWTools;
import com.drarolix.ctl.util.IabHelper;
import com.drarolix.ctl.util.IabResult;
import com.drarolix.ctl.util.Inventory;
import com.drarolix.ctl.util.Purchase;
import com.drarolix.ctl.util.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AWInAppBillingActivity extends AWNativeActivity {

    // Transaction states
    public static final int AWSTORETRANSACTION_UNKNOWN      = 0;
    /**
     * These int states sit alongside the string states such as "Purchased", "Restored" and
     * "Failed" that the listeners below write into their JSON.
     */
    public static final int AWSTORETRANSACTION_PURCHASED    = 1;
    public static final int AWSTORETRANSACTION_RESTORED     = 2;
    public static final int AWSTORETRANSACTION_CANCELLED    = 3;
    public static final int AWSTORETRANSACTION_FAILED       = 4;

    private static final String TAG = "AWTRACE_IAB";
    /**
     * Shared by the instance lifecycle methods and the static request methods; created in
     * startBilling, disposed and set to null in onDestroy.
     */
    static IabHelper mHelper;
    /**
     * Written only by the setup callback, so it reads false until setup reports success, and stays
     * false after a failed setup.
     */
    private static boolean m_billingSupported = false;

    /**
     * SKU list handed to queryInventoryAsync; both request methods clear it first, so each call
     * replaces what an earlier call stored.
     */
    public static ArrayList<String> itemDetails = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      startBilling("YOUR_BASE64_ENCODED_PUBLIC_KEY");
    }

    protected void startBilling(String base64EncodedPublicKey) {
        // A null or empty key falls back to the default string literal, so IabHelper always gets a
        // non-empty key.
        String PK = (base64EncodedPublicKey == null || base64EncodedPublicKey.isEmpty()) ? "YOUR_BASE64_ENCODED_PUBLIC_KEY" : base64EncodedPublicKey;
    	AWTools.trace(1, "Creating IAB helper.");
        mHelper = new IabHelper(this, PK);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        AWTools.trace(1, "Starting setup.");
        // Setup finishes later on a callback, so checkBillingSupported can return false if it is
        // called right after onCreate.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
           public void onIabSetupFinished(IabResult result) {
              AWTools.trace(1, "Setup finished.");

              if (!result.isSuccess()) {
                 AWTools.trace(9, "Problem setting up in-app billing: " + result);
                 m_billingSupported = false;
                 return;
            }
            else {
                AWTools.trace(1, "Setup successful.");
                m_billingSupported = true;
           }
        }});
    }

    @Override
    public void onStart()
    {
    	super.onStart();
    }

	@Override
	public void onStop()
	{
		super.onStop();
	}

    @Override
    protected void onDestroy() {
    	AWTools.trace(1, "Destroying helper.");
        // Disposing releases the helper's billing connection before the shared reference is
        // cleared.
        if(mHelper != null) {
           mHelper.dispose();
        }
        mHelper = null;
        super.onDestroy();
     }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AWTools.trace(1, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // The helper returns true when it consumes the result of its own purchase flow, which
        // starts with request code 10001 in requestPurchase; any other result goes to the
        // superclass.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
      	super.onActivityResult(requestCode, resultCode, data);
        }
	else {
	  AWTools.trace(1, "onActivityResult handled by IABUtil.");
        }
    }
    
    // Listener that's called when the product details have been queried
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
       public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
         AWTools.trace(1, "mGotInventoryListener Query inventory finished. " + result.getMessage() + (inventory != null ? " skus " + inventory.getAllSkus() : " no inventory"));
   
	       boolean itemsFound = false;
	       if (result.isSuccess()) {
	          AWTools.trace(1, "Query inventory was successful." + result.getResponse());
	 		  JSONArray productList = new JSONArray();

	          ArrayList<SkuDetails> items = (ArrayList<SkuDetails>) inventory.getAllSkus();
	          for(SkuDetails sku : items) {
		        String title = sku.getTitle();
		        // Cuts the title at the first parenthesis and trims it, so "Gold Pack (My Game)"
		        // becomes "Gold Pack"; a title with no '(' stays unchanged.
		        int pos = title.indexOf('(');
		        if(pos != -1) {
		        	title = title.substring(0, pos).trim();
		        }

				JSONObject product = new JSONObject();
				try {
					product.put("identifier", sku.getSku());
					product.put("title", title);
					product.put("description", sku.getDescription());
					product.put("price", sku.getPrice());
				} catch( JSONException e ) {
					e.printStackTrace();
		        }
				productList.put(product);
				itemsFound = true;
	          }
	          
	          // The product list goes out only if the successful query returned at least one SKU.
	          if(itemsFound) {	 
		          JSONObject productsJson = new JSONObject();
		          try {
		        	  productsJson.put( "productList", productList );
		          } catch( JSONException e ) {
					e.printStackTrace();
		          }
		          UnityPlayer.UnitySendMessage( "_AppStoreReceiver", "OnAppStoreDetailsResponse", productsJson.toString() );
	          }
	       } 
	       
	       // This branch also runs after a successful query that found no SKUs, so the receiver
	       // gets {"error": message} carrying the result's own message instead of a product list.
	       if (result.isFailure() || !itemsFound){
	          AWTools.trace(1, "Failed to query inventory: " + result + " hasProducts " + ((itemsFound) ? "true" : "false"));     
		      JSONObject jsonobj = new JSONObject();
		      try {
		      	   jsonobj.put("error", result.getMessage());
		      } catch( JSONException e ) {
				  e.printStackTrace();
		      }
		      UnityPlayer.UnitySendMessage( "_AppStoreReceiver", "OnAppStoreDetailsResponse", jsonobj.toString() );
	       }
       }
    };
    
    // Callback for when a purchase is finished
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
    	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	    Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

	    // A failure sends one object with "error" and "state":"Failed", with no transactionList.
	    if (result.isFailure()) {
	      AWTools.trace(8, "Error purchasing: " + result);
	      JSONObject jsonobj = new JSONObject();
	      try {
	      	   jsonobj.put("error", result.getMessage());
	      	   jsonobj.put("state", "Failed");
	      }
	      catch( JSONException e ) {
			  e.printStackTrace();
	      }
	      UnityPlayer.UnitySendMessage( "_AppStoreReceiver", "OnAppStoreTransactionResponse", jsonobj.toString() );	      
	    }
	    else {
	      AWTools.trace(1, "Purchase successful.");
		  // A single purchase is wrapped in a transactionList array, the same shape the restore
		  // listener sends, so the receiver can handle both the same way.
		  JSONArray transactionList = new JSONArray();
	      JSONObject jsonobj = new JSONObject();
	      try {
	      	jsonobj.put("identifier", purchase.getSku());
	      	jsonobj.put("state", "Purchased");
	      } 
	      catch( JSONException e ) {
			e.printStackTrace();
	      }
	      transactionList.put(jsonobj);
	      JSONObject result1 = new JSONObject();
	      try {
	        result1.put("transactionList", transactionList);
	      } catch( JSONException e ) {
			e.printStackTrace();
	      }
	      UnityPlayer.UnitySendMessage( "_AppStoreReceiver", "OnAppStoreTransactionResponse", result1.toString() );
	    }
	  }    	
    };

    // Listener that's called when we finish querying the items the user has purchased
    // We're using this to restore the purchases
    static IabHelper.QueryInventoryFinishedListener mGotRestorePurchasesListener = new IabHelper.QueryInventoryFinishedListener() {
       public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
         AWTools.trace(1, "mGotRestorePurchasesListener finished. " + result.getMessage() + (inventory != null ? " skus " + inventory.getAllSkus() : " no inventory"));   
	       if (inventory != null){
	          // Each owned SKU is reported with state "Restored"; if no SKUs are owned, an empty
	          // transactionList is sent.
	          ArrayList<String> purchaseditems = (ArrayList<String>) inventory.getAllOwnedSkus();
	          if(purchaseditems.size() >= 0) {	 
				  JSONArray transactionList = new JSONArray();
	              for(String purchase : purchaseditems) {
		              JSONObject jsonobjr = new JSONObject();		        	
					  try {
							jsonobjr.put("identifier", purchase);
							jsonobjr.put("state", "Restored");
					  } 
					  catch( JSONException e ) {
							e.printStackTrace();
					  }	
					  transactionList.put(jsonobjr);	        	  
	              }
				  JSONObject result1 = new JSONObject();
				  try {
				    result1.put("transactionList", transactionList);
				  } 
				  catch( JSONException e ) {
					e.printStackTrace();
				  }
			      UnityPlayer.UnitySendMessage( "_AppStoreReceiver", "OnAppStoreTransactionResponse", result1.toString() );
				  return;
	          }
			}
		       
			// Reached only when inventory is null, and it sends the same shape as a restore with
			// an empty transactionList.
			JSONArray transactionList = new JSONArray();
			JSONObject jsonobj = new JSONObject();
			try {
		    	 jsonobj.put("transactionList", transactionList);
			} catch( JSONException e ) {
				e.printStackTrace();
			}
            UnityPlayer.UnitySendMessage( "_AppStoreReceiver", "OnAppStoreTransactionResponse", jsonobj.toString()  );
       }
    };

    /** Launches the purchase flow for the given product on the UI thread. */
    public static void requestPurchase(final String productId) {
        AWTools.trace(1, "purchase attempt = " + productId);
        // The cast requires the current activity to be this class or a subclass; otherwise it
        // throws ClassCastException before any purchase starts.
        AWInAppBillingActivity app = (AWInAppBillingActivity) AWTools.getActivity();
        app.runOnUiThread(new Runnable() {
            public void run() {
                // Request code 10001 is the code that handleActivityResult matches against in
                // onActivityResult.
                mHelper.launchPurchaseFlow(AWTools.getActivity(), productId, 10001, mPurchaseFinishedListener);
            }
        });
    }

    /**
     * Reports the flag from the asynchronous setup callback; it is false before setup completes.
     */
    public static boolean checkBillingSupported() {
        return m_billingSupported;
    }

    public static void restorePurchases(String a_itemDetails) {
        AWTools.trace(1, "restorePurchases");
        itemDetails.clear();
        if(itemDetails == null || mGotRestorePurchasesListener == null) {
           return;
        }

        AWInAppBillingActivity app = (AWInAppBillingActivity) AWTools.getActivity();
        // A Handler on the main looper makes the query start on the main thread, whatever thread
        // calls this method.
        Handler h = new Handler(app.getMainLooper());
        Runnable r = new Runnable() {
            public void run() {
		        try {
		           mHelper.queryInventoryAsync(true, itemDetails, mGotRestorePurchasesListener);
		        } catch(Exception e) {
		           e.printStackTrace();
		           return;
		        }
            }
        };
        h.post(r);
    }

    public static final void requestProductDetails(String a_itemDetails) {
        AWTools.trace(1, "requestProductDetails + " + a_itemDetails);
        itemDetails.clear();
        // TextUtils.split does not trim, so "sku_a, sku_b" gives "sku_a" and " sku_b"; an empty
        // string gives a zero-length array and leaves the list empty.
        String[] items = TextUtils.split(a_itemDetails, ",");
        for(String item : items) {
           itemDetails.add(item);
        }
        AWTools.trace(1, "requestProductDetails + " + itemDetails.toString());

        if(itemDetails == null || mGotInventoryListener == null) {
           return;
        }

        AWInAppBillingActivity app = (AWInAppBillingActivity) AWTools.getActivity();
        Handler h = new Handler(app.getMainLooper());
        Runnable r = new Runnable() {
            public void run() {
		        try {
		           // Passing true asks the helper to fetch SKU details for the listed items along
		           // with owned purchases; the results reach mGotInventoryListener.
		           mHelper.queryInventoryAsync(true, itemDetails, mGotInventoryListener);
		        } catch(Exception e) {
		           e.printStackTrace();
		           return;
		        }
            }
       };
       h.post(r);
    }
}
