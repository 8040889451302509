/*
 * Process-wide wrapper around the Play Billing client: init creates it once and connects at once,
 * and getInstance returns null before that. A purchase starts with setActivity and getSkuDetails,
 * which launches the billing flow for the first returned product. The result arrives in the
 * purchases-updated listener, which assigns a local status, merges the entry into the list cached
 * under "purchases" and passes it to the delegate set by setListener. consumeProduct and
 * queryMyPurchasesNonAsync report through the same delegate. getSkuDetails and
 * queryMyPurchasesNonAsync reconnect and retry when the client is not ready.
 */
package com.garsator.jobify.billing;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.approteam.Jobify.R;
import com.garsator.android.cache.Cacher;
import com.garsator.android.cache.Policy;
import com.garsator.jobify.base.JobifyActivity;
import com.garsator.jobify.billing.utils.BillingUtils;
import com.garsator.jobify.billing.utils.PurchaseInfo;

import java.util.ArrayList;
import java.util.List;

public class BillingClientConnection {

    /**
     * Public, and also returned by getBillingClient.
     */
    public BillingClient billingClient;
    /**
     * The context passed to init; used to build the client and to show the product-unavailable
     * toast.
     */
    private Context context;
    /**
     * Receives every purchase result and is called without a null check, so it has to be set
     * before any purchase result or query arrives.
     */
    private BillingClientDelegate mListener;
    /**
     * Product id of the last launched billing flow. It labels failed or cancelled results that
     * carry no purchase, and is cleared after each update.
     */
    private String lastPurchaseId;
    /**
     * Used to launch the billing flow; it has to be set before getSkuDetails finds a product.
     */
    private JobifyActivity activity;

    /**
     * Assigned only by init and kept for the life of the process.
     */
    private static BillingClientConnection instance;

    public static final String BILLING_TYPE_INAPP = "inapp";


    private BillingClientConnection(final Context context) {
        this.context = context;

        // enablePendingPurchases lets the store report PENDING purchases. These are cached with
        // status 9000 and rechecked later by checkForMissingPurchases.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

                        Log.v("ORLEN", "CALLING onPurchasesUpdated billingResult.getResponseCode() = " + billingResult.getResponseCode() + " purchases = " + purchases);
                        ArrayList<PurchaseInfo> purchaseInfo = new ArrayList<>();
                        if(Cacher.get().getSerializable("purchases", Policy.Factory.AlwaysUseCache())!=null)
                        {
                            purchaseInfo = (ArrayList<PurchaseInfo>) Cacher.get().getSerializable("purchases", Policy.Factory.AlwaysUseCache());
                        }
                        // An OK result with a null purchase list takes the failure branch.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                            for (final Purchase purchase : purchases) {
                                Log.v("ORLEN", "CALLING onPurchasesUpdated purchase = " + purchase.toString());
                                PurchaseInfo pInfo = new PurchaseInfo();
                                pInfo.toPurchaseInfo(purchase);
                                // PURCHASED becomes status 1000 and PENDING becomes 9000; any
                                // other state gets no status from this listener.
                                if (pInfo.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    Log.v("ORLEN", "CALLING onPurchasesUpdated PURCHASED");
                                    pInfo.setStatus(1000);
                                }else if (pInfo.getPurchaseState() == Purchase.PurchaseState.PENDING){
                                    Log.v("ORLEN", "CALLING onPurchasesUpdated PENDING");
                                    pInfo.setStatus(9000);
                                }
                                boolean found = BillingUtils.updateIfFound(pInfo,purchaseInfo);
                                if(!found) {
                                    Log.v("ORLEN", "CALLING onPurchasesUpdated !found add");
                                    purchaseInfo.add(pInfo);
                                }
                                // The cache is rewritten and the delegate notified once for each
                                // purchase in the batch, always with showLoader true.
                                Cacher.get().setSerializable("purchases",purchaseInfo);
                                mListener.onPurchase(pInfo, true);
                            }
                        } else {
                            // A cancelled flow becomes status 6000 and any other error becomes
                            // 2006. The entry carries only the last product id and is always
                            // appended without matching, so repeated failures add repeated
                            // entries.
                            PurchaseInfo pInfo = new PurchaseInfo();
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                                pInfo.setStatus(6000);
                            }else {
                                pInfo.setStatus(2006);
                            }
                            pInfo.setProductId(lastPurchaseId);
                            purchaseInfo.add(pInfo);
                            Cacher.get().setSerializable("purchases",purchaseInfo);
                            mListener.onPurchase(pInfo, true);
                        }
                        // Cleared after every update, so a later failure that arrives without a
                        // new flow is cached with a null product id.
                        lastPurchaseId = null;
                    }
                }).build();
        // Connects straight away with no follow-up action.
        connectToGooglePlay(null);
    }
    public void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Consumes by purchase token. On success the delegate gets the same purchase object unchanged.
     * On failure the store is queried again, so purchases that are still owned get reported again.
     */
    public void consumeProduct(final PurchaseInfo purchase, final boolean showLoader) {
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();


        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                Log.v("ORLEN", "CALLING onConsumeResponse billingResult.getResponseCode() = " + billingResult.getResponseCode());
                if  ( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    mListener.onPurchase(purchase, showLoader);
                }else{
                    queryMyPurchasesNonAsync(showLoader);
                }
            }
        };
        billingClient.consumeAsync(params, listener);
    }

    public void setActivity(JobifyActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns null until init has been called.
     */
    public static BillingClientConnection getInstance() {
        return instance;
    }

    /**
     * Later calls are ignored, including their context, so the first context is kept for the
     * process.
     */
    public static void init(Context context) {
        if (BillingClientConnection.instance == null) {
            BillingClientConnection.instance = new BillingClientConnection(context);
        }
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    public void setListener(BillingClientDelegate mListener) {
        Log.v("ORLEN", "CALLING setListener");
        this.mListener = mListener;
    }

    /**
     * runnable runs only when setup reports OK. On any other setup result it is dropped, so the
     * pending request is not retried.
     */
    private void connectToGooglePlay(final Runnable runnable) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.v("ORLEN", "CALLING onBillingSetupFinished billingResult.getResponseCode()  = " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    Log.v("ORLEN", "CALLING onBillingSetupFinished SUCCESS");
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }

            // Each disconnect starts a new connection attempt at once, with no pending action
            // attached.
            @Override
            public void onBillingServiceDisconnected() {
                // Reconnect right away.
                connectToGooglePlay(null);
            }
        });
    }

    /**
     * When the client is not ready, it connects first and calls itself again with the same list
     * from the setup callback.
     */
    public void getSkuDetails(final ArrayList<String> skuList) {
        if (billingClient.isReady()) {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList);
            params.setType((BillingClient.SkuType.INAPP));
            SkuDetailsParams params2 = params.build();
            billingClient.querySkuDetailsAsync(params2, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult,
                                                 List<SkuDetails> skuDetailsList) {
                    Log.v("ORLEN", "CALLING onSkuDetailsResponse billingResult = " + billingResult.getResponseCode());
                    // A null or empty list shows the product-unavailable toast whatever the
                    // response code.
                    if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                        Toast.makeText(context, R.string.product_unavailable_for_purchase, Toast.LENGTH_SHORT).show();
                    } else {
                        Log.v("ORLEN", "CALLING onSkuDetailsResponse skuDetailsList = " + skuDetailsList.toString());

                        // Only the first returned product is bought. Its SKU is saved so a failed
                        // or cancelled result can name it.
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetailsList.get(0))
                                .build();
                        lastPurchaseId = skuDetailsList.get(0).getSku();
                        billingClient.launchBillingFlow(activity, flowParams);
                    }
                }
            });
        } else {
            connectToGooglePlay(new Runnable() {
                @Override
                public void run() {
                    getSkuDetails(skuList);
                }
            });
        }
    }

    public interface BillingClientDelegate {
        void onPurchase(PurchaseInfo purchase, boolean showLoader);
    }

    /**
     * Reads owned purchases from the client synchronously. It first marks cached pending entries
     * that the store no longer lists, then caches each PURCHASED purchase with status 1000 and
     * reports it to the delegate.
     */
    public void queryMyPurchasesNonAsync(final boolean showLoader) {
        ArrayList<PurchaseInfo> purchaseInfo = new ArrayList<>();
        if(Cacher.get().getSerializable("purchases", Policy.Factory.AlwaysUseCache())!=null)
            purchaseInfo = (ArrayList<PurchaseInfo>) Cacher.get().getSerializable("purchases", Policy.Factory.AlwaysUseCache());
        Log.v("ORLEN", "queryMyPurchasesNonAsync purchaseInfo purchaseInfo = " + purchaseInfo.toString());
        if (billingClient.isReady()) {
            Purchase.PurchasesResult result = billingClient.queryPurchases(BILLING_TYPE_INAPP);
            List<Purchase> list = result.getPurchasesList();
            Log.v("ORLEN", "queryMyPurchasesNonAsync List<Purchase> list = " + list.toString());
            // With nothing cached there are no pending entries to check.
            if(!purchaseInfo.isEmpty()){
                checkForMissingPurchases(purchaseInfo,list);
            }
            for (Purchase p : list) {
                // Purchases in any other state, including pending ones, are neither cached nor
                // reported here.
                if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    Log.v("ORLEN", "queryMyPurchasesNonAsync p.getPurchaseState() = Purchase.PurchaseState.PURCHASED");
                    PurchaseInfo pInfo = new PurchaseInfo();
                    pInfo.toPurchaseInfo(p);
                    pInfo.setStatus(1000);
                    boolean found = BillingUtils.updateIfFound(pInfo,purchaseInfo);
                    if(!found) {
                        purchaseInfo.add(pInfo);
                    }
                    Cacher.get().setSerializable("purchases",purchaseInfo);
                    mListener.onPurchase(pInfo, showLoader);
                }
            }
        } else {
            connectToGooglePlay(new Runnable() {
                @Override
                public void run() {
                    queryMyPurchasesNonAsync(showLoader);
                }
            });
        }
    }

    /**
     * For each cached entry with status 9000, looks for a store purchase with the same token. When
     * none matches, the entry becomes 2007, the whole list is cached again and the delegate is
     * called with showLoader true. For example, with cached tokens A (9000) and B (1000) and a
     * store list of only B, A becomes 2007 and B is skipped because its status is not 9000.
     */
    private void checkForMissingPurchases(ArrayList<PurchaseInfo> purchaseInfo, List<Purchase> list) {
        for(int i = 0 ; i <purchaseInfo.size();i++){
            PurchaseInfo p = purchaseInfo.get(i);
            if(p.getStatus() == 9000){
                boolean found = false;
                if(!list.isEmpty()){
                    for(int j = 0; j<list.size();j++) {
                        PurchaseInfo pInfo = new PurchaseInfo();
                        pInfo.toPurchaseInfo(list.get(j));
                        if(pInfo.getPurchaseToken().equals(p.getPurchaseToken())){
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    Log.v("ORLEN","checkForMissingPurchases missing transaction = "+list.toString());
                    p.setStatus(2007);
                    Cacher.get().setSerializable("purchases",purchaseInfo);
                    mListener.onPurchase(p, true);
                }
            }
        }
    }
}
