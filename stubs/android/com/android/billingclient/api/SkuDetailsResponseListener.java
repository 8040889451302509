// Stand-in for com.android.billingclient.api.SkuDetailsResponseListener of Play Billing (billing
// 4.0.0): given the product details by the billing stand-in (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
