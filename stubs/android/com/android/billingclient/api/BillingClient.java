// Stand-in for com.android.billingclient.api.BillingClient of Play Billing (billing 4.0.0), whose
// store service cannot be had here: a device whose store is there but takes no money. Connecting
// answers OK; product details are answered for every asked id; a billing flow answers
// USER_CANCELED with no purchase, unless a test's own call to payForTest made the product bought.
// The bought purchases are held, and listed by queryPurchases, until they are consumed. Every answer
// comes on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    /** The purchases the store holds for this device's account, bought and not yet consumed. */
    private static final List<Purchase> sOwned = new ArrayList<>();

    private final PurchasesUpdatedListener mListener;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    /**
     * Stand-in only, for a test's own call (no app code, start, setting or host calls it): the store
     * takes the payment for productId, so this device's account owns a PURCHASED purchase of it.
     */
    public static void payForTest(String productId, String packageName) {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "GPA.stub-" + UUID.randomUUID())
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (sOwned) {
            sOwned.add(new Purchase(json.toString()));
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        mReady = false;
    }

    public boolean isReady() {
        return mReady;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, params.getSkuType()));
        }
        mMain.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    /** The flow is launched; its outcome comes through the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase bought = owned(params.getSkuDetails().getSku());
        final BillingResult result = new BillingResult(bought == null ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK);
        final List<Purchase> purchases = bought == null ? null : Collections.singletonList(bought);
        mMain.post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchasesUpdated(result, purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        boolean consumed = false;
        synchronized (sOwned) {
            for (int i = 0; i < sOwned.size() && !consumed; i++) {
                if (sOwned.get(i).getPurchaseToken().equals(token)) {
                    sOwned.remove(i);
                    consumed = true;
                }
            }
        }
        final BillingResult result = new BillingResult(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        mMain.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, token);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (sOwned) {
            return new Purchase.PurchasesResult(new ArrayList<>(sOwned));
        }
    }

    private Purchase owned(String sku) {
        synchronized (sOwned) {
            for (Purchase purchase : sOwned) {
                if (purchase.productId().equals(sku)) {
                    return purchase;
                }
            }
        }
        return null;
    }
}
