/*
 * Robolectric tests that drive AWInAppBillingActivity's static billing calls against the launched
 * game activity and read back the JSON each call sends to a Unity receiver. GameHost.installStore
 * sets up a store the tests can give owned purchases to; the last test leaves it out and expects
 * every call to fail. Each test launches the activity, runs its queued main-thread work, then
 * parses the message returned by unityMessage for DETAILS or TRANSACTION.
 */
package com.drarolix.ctl;

import static com.drarolix.mijnlieff.GameHost.logs;
import static com.drarolix.mijnlieff.GameHost.unityMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StandInStore;
import com.drarolix.mijnlieff.AWUnityPlayerNativeActivity;
import com.drarolix.mijnlieff.GameHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Receiver targets whose messages unityMessage returns: one for product details, one for
     * purchase and restore answers.
     */
    static final String DETAILS = "_AppStoreReceiver#OnAppStoreDetailsResponse";
    static final String TRANSACTION = "_AppStoreReceiver#OnAppStoreTransactionResponse";

    static AWUnityPlayerNativeActivity launch() {
        AWUnityPlayerNativeActivity game = Robolectric.buildActivity(AWUnityPlayerNativeActivity.class).setup().get();
        // Runs what the activity posted to the main looper during setup, so that work is finished
        // before a test calls in.
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    @Test
    public void productDetailsComeFromTheStoreWithTitlesCut() throws Exception {
        GameHost.installStore();
        launch();
        assertTrue(AWInAppBillingActivity.checkBillingSupported());

        // Ids are given as one comma-separated string; the products come back in the order asked,
        // so index 0 is "levels".
        AWInAppBillingActivity.requestProductDetails("levels,hints");
        JSONArray products = new JSONObject(unityMessage(DETAILS)).getJSONArray("productList");
        assertEquals(2, products.length());
        JSONObject levels = products.getJSONObject(0);
        assertEquals("levels", levels.getString("identifier"));
        assertEquals("Extra Levels", levels.getString("title"));
        assertEquals("Twenty more boards", levels.getString("description"));
        assertEquals("0,99", levels.getString("price"));
        assertEquals("hints", products.getJSONObject(1).getString("identifier"));

        ShadowLog.clear();
        // An id the store doesn't know gives a details message with an "error" key instead of a
        // product list.
        AWInAppBillingActivity.requestProductDetails("unknown");
        assertTrue(new JSONObject(unityMessage(DETAILS)).has("error"));
    }

    @Test
    public void purchaseEndsFailedWhenTheStoreScreenCancels() throws Exception {
        GameHost.installStore();
        AWUnityPlayerNativeActivity game = launch();

        AWInAppBillingActivity.requestPurchase("levels");
        ShadowActivity.IntentSenderRequest request = shadowOf(game).getLastIntentSenderRequest();
        // 10001 is the request code the purchase is started with; the same number must come back
        // through onActivityResult.
        assertEquals(10001, request.requestCode);
        // Sends the buy intent, builds the purchase screen from the started intent and passes its
        // result to the game, as the system would. The screen's result is treated as cancelled,
        // which IabHelper reports as "User canceled." and the game as state "Failed".
        request.send();
        Intent screenIntent = shadowOf(game).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(StandInStore.PurchaseScreen.class, screenIntent).create().get();
        game.onActivityResult(request.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        JSONObject answer = new JSONObject(unityMessage(TRANSACTION));
        assertEquals("Failed", answer.getString("state"));
        assertEquals("User canceled.", answer.getString("error"));
    }

    @Test
    public void boughtOrOwnedPurchasesNeedAVerifiedSignature() throws Exception {
        String purchase = "{\"orderId\":\"1\",\"productId\":\"levels\",\"purchaseState\":0}";
        // The owned purchase carries a signature the test expects not to verify under the app's
        // key.
        GameHost.installStore().addOwnedPurchase(purchase, "c2lnbmF0dXJl");
        AWUnityPlayerNativeActivity game = launch();

        // Restoring lists no transactions, because the owned purchase is dropped when its
        // signature check fails.
        AWInAppBillingActivity.restorePurchases("");
        assertEquals(0, new JSONObject(unityMessage(TRANSACTION)).getJSONArray("transactionList").length());

        AWInAppBillingActivity.requestPurchase("levels");
        // Sends an OK store answer with the same signature; verification rejects it, so the
        // purchase fails.
        game.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
        JSONObject answer = new JSONObject(unityMessage(TRANSACTION));
        assertEquals("Failed", answer.getString("state"));
        assertEquals("Signature verification failed.", answer.getString("error"));
    }

    @Test
    public void withoutAStoreNothingIsSupportedOrSold() throws Exception {
        // No store is installed, so billing is unsupported, details carry an error and a purchase
        // fails.
        launch();
        assertFalse(AWInAppBillingActivity.checkBillingSupported());

        AWInAppBillingActivity.requestProductDetails("levels");
        assertTrue(new JSONObject(unityMessage(DETAILS)).has("error"));
        AWInAppBillingActivity.requestPurchase("levels");
        assertEquals("Failed", new JSONObject(unityMessage(TRANSACTION)).getString("state"));
    }
}
