/*
 * Connects to Google Play's in-app billing service, starts purchases and lists owned and offered
 * products, accepting a purchase only when its signature checks out against the app's public key.
 * startSetup must run first: its service connection fills mService, which launchPurchaseFlow and
 * queryInventory need. A purchase is split across two calls: launchPurchaseFlow stores the request
 * code and listener, and the owning activity must pass its onActivityResult to
 * handleActivityResult, which answers that listener once. queryInventoryAsync does its service
 * calls on a new thread and posts the listener call to the main thread. dispose unbinds and clears
 * the shared state.
 */
package com.drarolix.ctl.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (API version 3, item type "inapp"). A purchase,
 * bought or owned, is accepted only when its signature verifies with the app's public key.
 */
public class IabHelper {
    /**
     * Zero is the only success code (see IabResult.isSuccess); the negative codes are set by this
     * class itself, never passed on from the service.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    static final String TAG = "IabHelper";
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Bundle and intent key for the service's status code; every reader treats a missing key as
     * OK.
     */
    static final String RESPONSE_CODE = "RESPONSE_CODE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    Context mContext;
    String mSignatureBase64;
    boolean mDebugLog = false;
    /**
     * Null until onServiceConnected, and again after a disconnect or dispose; launchPurchaseFlow
     * and queryInventory fail early with code 3 while it is null.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * mRequestCode and mPurchaseListener together mark the one pending purchase; a non-null
     * listener means a result is still expected.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;
    /**
     * Bound to the main looper so queryInventoryAsync can hand its result back to the UI thread.
     */
    final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }

    /** Binds to the billing service; the listener hears whether in-app billing is supported. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricts the bind to the Play Store package, so only its billing service can answer.
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        // With no matching service the listener is called at once, on the caller's thread, and no
        // connection is made; mServiceConn stays null, so dispose will not try to unbind.
        if (services == null || services.isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        mServiceConn = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }

            public void onServiceConnected(ComponentName name, IBinder service) {
                logDebug("Billing service connected.");
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // The service's code is passed on unchanged, so any nonzero value, such as 3
                    // for billing unavailable, reaches the listener as a failure.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "Error checking for billing v3 support."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                }
            }
        };
        // Binding is asynchronous; the setup listener is called later from onServiceConnected, not
        // from this method.
        mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public void dispose() {
        logDebug("Disposing.");
        // Only unbinds when startSetup actually created a connection.
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /** Opens the store's purchase screen; its answer comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        if (mService == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service is not set up."), null);
            return;
        }
        try {
            // The last argument is an empty developer payload.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = buyIntentBundle.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
                return;
            }
            // The request code and listener are stored before the screen starts, so
            // handleActivityResult can recognise the answer that comes back.
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (SendIntentException e) {
            // Cleared so a later result carrying the same request code is not delivered to a
            // purchase that never started.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /** True when the result answers this helper's pending purchase request. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for a request code that isn't the pending one, or when no purchase is
        // pending, leaving the result to the activity. The listener is taken and cleared first, so
        // each purchase is answered exactly once; e.g. a second result with code 10001 after the
        // first is ignored.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A result intent without RESPONSE_CODE counts as OK.
        int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        // Success needs both the activity result and the service code to be OK, plus data and
        // signature present and verified, before the JSON is parsed.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "IAB returned null purchaseData or dataSignature"), null);
            } else if (!verifyPurchase(purchaseData, dataSignature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed."), null);
            } else {
                try {
                    // Purchase parsing can throw JSONException, which becomes a bad-response
                    // failure with no purchase.
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
                } catch (JSONException e) {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Queries the owned purchases and, when asked, the details of moreSkus, off the main thread;
     * the listener is called back on the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // Copied on the caller's thread, so later changes to moreSkus do not reach the background
        // query; a null moreSkus throws NullPointerException here, before any thread starts.
        final List<String> skus = new ArrayList<String>(moreSkus);
        new Thread(new Runnable() {
            public void run() {
                final Inventory inv = new Inventory();
                IabResult queried;
                try {
                    // Service and JSON exceptions become result codes, so the listener is still
                    // called.
                    queried = queryInventory(inv, querySkuDetails, skus);
                } catch (RemoteException e) {
                    queried = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    queried = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult result = queried;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        // The inventory is handed over only on success; on failure the listener
                        // gets null, even if some owned items were already collected.
                        listener.onQueryInventoryFinished(result, result.isSuccess() ? inv : null);
                    }
                });
            }
        }).start();
    }

    IabResult queryInventory(Inventory inv, boolean querySkuDetails, List<String> skus) throws RemoteException, JSONException {
        // Read once into a local, so the whole query uses one reference even if another thread
        // clears mService meanwhile.
        IInAppBillingService service = mService;
        if (service == null) {
            return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service is not set up.");
        }
        String packageName = mContext.getPackageName();
        // The last argument is a null continuation token, so this is a single getPurchases call.
        Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
        int response = owned.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(response, "Error refreshing inventory (querying owned items).");
        }
        ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // Entry i of the data list is checked against entry i of the signature list; a purchase
        // that fails verification is skipped with a warning and doesn't fail the query.
        for (int i = 0; i < purchaseDataList.size(); ++i) {
            if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
                inv.mOwnedSkus.add(new Purchase(purchaseDataList.get(i)).getSku());
            } else {
                Log.w(TAG, "Purchase signature verification FAILED. Not adding item.");
            }
        }

        // Details are fetched only when asked for and at least one id was given; the owned items
        // are already filled in at this point.
        if (querySkuDetails && !skus.isEmpty()) {
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
            Bundle details = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, querySkus);
            response = details.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying prices of items).");
            }
            // Each JSON string in DETAILS_LIST becomes one SkuDetails, in the order the service
            // returned them.
            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                inv.mSkuDetails.add(new SkuDetails(json));
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /** True only when signature is the SHA1withRSA signature of signedData under the app's key. */
    boolean verifyPurchase(String signedData, String signature) {
        // Null or empty data, signature or key gives false without any crypto work.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(mSignatureBase64)) {
            return false;
        }
        try {
            // The key is decoded anew on each call from Base64 into an X.509-encoded RSA public
            // key.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The bytes signed are the string in the platform's default charset.
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "Signature verification failed: " + e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Base64 decoding failed: " + e);
        }
        return false;
    }
}
