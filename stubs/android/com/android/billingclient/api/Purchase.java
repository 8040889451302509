// Stand-in for com.android.billingclient.api.Purchase of Play Billing (billing 4.0.0): a purchase
// that the billing stand-in (see BillingClient) holds, read from its original JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String mOriginalJson;
    private final JSONObject mJson;

    /**
     * Unlike Play Billing's public constructor, which also takes a signature and throws
     * JSONException, this one is package-private and wraps a parse error in
     * IllegalArgumentException.
     */
    Purchase(String originalJson) {
        mOriginalJson = originalJson;
        try {
            mJson = new JSONObject(originalJson);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getOrderId() {
        return mJson.optString("orderId");
    }

    public String getPackageName() {
        return mJson.optString("packageName");
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public int getPurchaseState() {
        return mJson.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    public String getPurchaseToken() {
        return mJson.optString("purchaseToken");
    }

    String productId() {
        return mJson.optString("productId");
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + mOriginalJson;
    }

    public static class PurchasesResult {

        private final List<Purchase> mPurchases;

        PurchasesResult(List<Purchase> purchases) {
            mPurchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchases;
        }
    }
}
