// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener of Play Billing (billing
// 4.0.0): told the outcome of a billing flow by the billing stand-in (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
