/*
 * Holds one purchase's item type and raw JSON, with the product id and developer payload pulled
 * out at construction. Malformed JSON throws JSONException from the constructor, while absent
 * fields give empty strings through optString rather than null. toString shows the type and the
 * raw JSON.
 */
package com.midatix.vpn.utils.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as reported by Google Play.
 */
public class Purchase {
    private final String mItemType;
    private final String mOriginalJson;
    private final String mSku;
    private final String mDeveloperPayload;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        mSku = json.optString("productId");
        mDeveloperPayload = json.optString("developerPayload");
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    @Override
    public String toString() {
        return "Purchase(" + mItemType + "): " + mOriginalJson;
    }
}
