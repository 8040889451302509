/*
 * Carries one purchase's identifiers and its status. The only constructor takes no arguments, so
 * each field must be set through its setter before the body is sent.
 */
package com.garsator.jobify.request;

/**
 * Body of /user/products/purchase: a Play purchase and its state. code is the product (SKU) id and
 * receiptData the Play order id.
 */
public class RequestPurchaseProduct {

    private String code;
    private String receiptData;
    private String packageName;
    private String purchaseToken;
    /**
     * An int that stays 0 until it is set; this class gives its values no meaning.
     */
    private int status;

    public RequestPurchaseProduct() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getReceiptData() {
        return receiptData;
    }

    public void setReceiptData(String receiptData) {
        this.receiptData = receiptData;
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
}
