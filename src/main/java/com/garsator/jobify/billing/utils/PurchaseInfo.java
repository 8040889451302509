/*
 * Holds a serializable record of one billing purchase: identifiers, token, purchase state,
 * signature and a separate integer status. toPurchaseInfo fills most fields from a Play Billing
 * Purchase, while status and signature change only through their setters.
 * BillingUtils.updateIfFound matches these records by token or product id and overwrites their
 * status.
 */
package com.garsator.jobify.billing.utils;

import com.android.billingclient.api.Purchase;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfo implements Serializable {
    private String productId;

    private String orderId;
    private String packageName;
    private String purchaseToken;
    /**
     * Copied from the billing library's purchase state by toPurchaseInfo.
     */
    private int purchaseState;
    /**
     * App-side code kept apart from purchaseState; updateIfFound overwrites it on a matching
     * entry.
     */
    private int status;

    private String signature;

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Overwrites order id, package name, product id, purchase state and token from the given
     * purchase; status and signature keep their previous values.
     */
    public void toPurchaseInfo(Purchase purchase) {
        setOrderId(purchase.getOrderId());
        setPackageName(purchase.getPackageName());
        String productId = null;
        try {
            // The product id is read from the purchase's original JSON; if parsing fails or the
            // key is absent, the exception is printed and productId is set to null.
            productId = new JSONObject(purchase.getOriginalJson()).getString("productId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setProductId(productId);
        setPurchaseState(purchase.getPurchaseState());
        setPurchaseToken(purchase.getPurchaseToken());
    }

    @Override
    public String toString() {
        // Includes every field, with status quoted like the string fields.
        return "PurchaseInfo{" +
                "productId='" + productId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", purchaseState=" + purchaseState +
                ", signature='" + signature + '\'' +
                ", status='" + status + '\'' +
                '}';
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
