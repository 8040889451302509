// Stand-in for com.android.billingclient.api.ConsumeResponseListener of Play Billing (billing
// 4.0.0): told by the billing stand-in (see BillingClient) whether a purchase was consumed.
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
