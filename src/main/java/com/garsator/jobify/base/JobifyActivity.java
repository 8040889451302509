/*
 * Base activity that sets its layout from a resource chosen by a subclass, owns one blocking
 * progress dialog, and reports store purchases to the server. doNotifyServerAboutPurchase sends
 * the purchase and, except for status 2008, merges the server's response code into the purchase
 * list cached under "purchases". Depending on that code it then either asks the shared
 * BillingClientConnection to consume the product or flags the home screen for refresh and runs the
 * caller's callback. The loader dialog is created once, reused across showLoader calls and
 * released in onDestroy.
 */
package com.garsator.jobify.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.approteam.Jobify.R;
import com.garsator.android.cache.Cacher;
import com.garsator.android.cache.Policy;
import com.garsator.jobify.billing.BillingClientConnection;
import com.garsator.jobify.billing.utils.BillingUtils;
import com.garsator.jobify.billing.utils.PurchaseInfo;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.request.RequestPurchaseProduct;
import com.garsator.jobify.response.ResponsePurchaseData;
import com.garsator.jobify.session.Session;

import java.util.ArrayList;

public abstract class JobifyActivity extends AppCompatActivity {

    /**
     * Created on the first showLoader and reused afterwards; onDestroy dismisses it and sets it
     * back to null.
     */
    private ProgressDialog loader;
    /**
     * Created in onCreate, so it is null before then; onCreate runs on the main thread, so the
     * handler posts to the main looper.
     */
    protected Handler mHandler;

    /**
     * The order id is sent as the receipt data. showLoader drives both the request's loading
     * dialog and its exception dialog. runnable may be null and runs only for a purchase with
     * status 2008 or a response code of 200.
     */
    public void doNotifyServerAboutPurchase(final PurchaseInfo purchase, final boolean showLoader, final Runnable runnable) {

        RequestPurchaseProduct rpp = new RequestPurchaseProduct();
        rpp.setCode(purchase.getProductId());
        rpp.setReceiptData(purchase.getOrderId());
        rpp.setPackageName(getPackageName());
        rpp.setPurchaseToken(purchase.getPurchaseToken());
        rpp.setStatus(purchase.getStatus());

        Jobify.purchase(rpp).setListener(new RequestListener<ResponsePurchaseData>(JobifyActivity.this, new RequestListener.Options().showDialogForException(showLoader).showLoader(showLoader)) {
            @Override
            public void onForeground(ResponsePurchaseData responseData) {
                super.onForeground(responseData);
                // A purchase already carrying status 2008 leaves the cached list untouched and
                // only runs the callback.
                if(purchase.getStatus()== 2008){
                    if(runnable!=null){
                        runnable.run();
                    }
                    return;
                }
                ArrayList<PurchaseInfo> purchaseInfo = new ArrayList<>();
                // The cache is read with the always-use-cache policy; if nothing is stored, the
                // merge starts from an empty list.
                if(Cacher.get().getSerializable("purchases", Policy.Factory.AlwaysUseCache())!=null)
                    purchaseInfo = (ArrayList<PurchaseInfo>) Cacher.get().getSerializable("purchases", Policy.Factory.AlwaysUseCache());

                Log.v("ORLEN", "CALLING doNotifyServerAboutPurchase purchase status = "+purchase.getStatus());
                // The server's code replaces the purchase status before the merge, so the cache
                // records the server's answer; for example, a purchase sent with 1000 that gets
                // back 2005 is stored as 2005.
                purchase.setStatus(responseData.getCode());
                // When updateIfFound reports no matching entry, the purchase is appended;
                // otherwise the existing entry is left as updateIfFound handled it.
                boolean found = BillingUtils.updateIfFound(purchase,purchaseInfo);
                    Log.v("ORLEN", "CALLING doNotifyServerAboutPurchase CODE = "+responseData.getCode());
                    if(!found) {
                        purchaseInfo.add(purchase);
                    }

                Log.v("ORLEN", "CALLING doNotifyServerAboutPurchase purchase = "+purchaseInfo.toString());

                // Written back before consuming, so the new status is cached even if consumption
                // later fails.
                Cacher.get().setSerializable("purchases",purchaseInfo);
                // Code 2005 hands the purchase to the billing connection for consumption, and that
                // result comes back through its delegate. Code 200 flags the home screen and runs
                // the callback. Any other code only updates the cache.
                if(2005 == responseData.getCode()) {
                    Log.v("ORLEN", "CALLING doNotifyServerAboutPurchase CONSUME PRODUCT ");

                        BillingClientConnection.getInstance().consumeProduct(purchase, showLoader);

                }else if(200 == responseData.getCode()) {
                    Session.get().shouldUpdateHome(true);
                    if(runnable!=null){
                        runnable.run();
                    }
                }
            }
        }).run();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();

        // The subclass picks the layout and may base the choice on savedInstanceState.
        setContentView(getContentView(savedInstanceState));
    }

    public abstract int getContentView(Bundle savedInstanceState);

    /**
     * Builds the non-cancelable spinner dialog once, then only shows it again, so repeated calls
     * reuse one dialog.
     */
    public void showLoader() {
        if (loader == null) {
            loader = new ProgressDialog(this);
            loader.setMessage(getString(R.string.loading));
            loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loader.setCancelable(false);
        }
        loader.show();
    }

    /**
     * Does nothing before the first showLoader. The instance is kept, so a later showLoader shows
     * the same dialog again.
     */
    public void hideLoader() {
        if (loader != null) {
            loader.dismiss();
        }
    }

    /**
     * Relaunches this screen with the intent that started it after finishing the current instance,
     * which discards that instance's state.
     */
    public void refreshActivity() {
        finish();
        startActivity(getIntent());
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog is not left attached to the window being
        // destroyed.
        if (loader != null) {
            loader.dismiss();
            loader = null;
        }
        super.onDestroy();
    }
}
