package com.drarolix.ctl.util;

import java.util.ArrayList;

/**
 * What a query of the store found: the products looked up and the products owned.
 */
public class Inventory {
    final ArrayList<SkuDetails> mSkuDetails = new ArrayList<SkuDetails>();
    final ArrayList<String> mOwnedSkus = new ArrayList<String>();

    public ArrayList<SkuDetails> getAllSkus() { return mSkuDetails; }
    public ArrayList<String> getAllOwnedSkus() { return mOwnedSkus; }
}
