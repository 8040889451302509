// Stand-in for com.android.billingclient.api.BillingResult of Play Billing (billing 4.0.0): the
// response code of an answer of the billing stand-in (see BillingClient).
package com.android.billingclient.api;

public final class BillingResult {

    private final int mResponseCode;

    BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
