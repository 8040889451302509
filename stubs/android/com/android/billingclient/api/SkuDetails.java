// Stand-in for com.android.billingclient.api.SkuDetails of Play Billing (billing 4.0.0): the
// details of one product as the billing stand-in (see BillingClient) answers them.
package com.android.billingclient.api;

public class SkuDetails {

    private final String mSku;
    private final String mType;

    SkuDetails(String sku, String type) {
        mSku = sku;
        mType = type;
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "SkuDetails: {sku: " + mSku + ", type: " + mType + "}";
    }
}
