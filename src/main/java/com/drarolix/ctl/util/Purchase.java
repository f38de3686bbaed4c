/*
 * Reads the productId field from purchase JSON; a missing field gives an empty string, and text
 * that isn't a JSON object throws JSONException.
 */
package com.drarolix.ctl.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from the store's purchase JSON.
 */
public class Purchase {
    String mSku;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mSku = new JSONObject(jsonPurchaseInfo).optString("productId");
    }

    public String getSku() { return mSku; }

    @Override
    public String toString() { return "Purchase: " + mSku; }
}
