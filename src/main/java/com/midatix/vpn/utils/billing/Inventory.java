package com.midatix.vpn.utils.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The verified purchases the user owns, by sku.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchases = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        // Keyed by sku, so a second purchase of the same sku replaces the first.
        mPurchases.put(purchase.getSku(), purchase);
    }
}
