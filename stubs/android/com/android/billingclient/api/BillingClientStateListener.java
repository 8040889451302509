// Stand-in for com.android.billingclient.api.BillingClientStateListener of Play Billing (billing
// 4.0.0): told by the billing stand-in (see BillingClient) when the connection is set up.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
