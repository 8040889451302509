/*
 * Holds integer result and request-type codes for billing, plus a helper that copies a purchase's
 * status onto a matching entry in a list.
 */
package com.garsator.jobify.billing.utils;

import java.util.ArrayList;

public class BillingUtils {
    public static final int CODE_ERROR= 2006;
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_CANCELED= 6000;
    public static final int CODE_PURCHASED = 1000;
    public static final int CODE_NOT_CONSUMED = 2005;
    public static final int CODE_PENDING = 9000;
    public static final int TYPE_RESTORE = 1;
    public static final int TYPE_HISTORY = 2;

    /**
     * Searches from the list's end, so the match nearest the end wins; returns false and changes
     * nothing when no entry matches or the list is empty.
     */
    public static boolean updateIfFound(PurchaseInfo purchaseInfo, ArrayList<PurchaseInfo> purchases) {
        int size = purchases.size();
        for (int i = size - 1; i >= 0; i--) {
            PurchaseInfo cpurchaseInfo = purchases.get(i);
            // A purchase without a token matches only an entry that also lacks a token and has the
            // same product id; otherwise tokens alone are compared.
            if (purchaseInfo.getPurchaseToken() == null) {
                if (purchaseInfo.getProductId().equals(cpurchaseInfo.getProductId()) && cpurchaseInfo.getPurchaseToken() == null) {
                    cpurchaseInfo.setStatus(purchaseInfo.getStatus());
                    return true;
                }
            } else if (purchaseInfo.getPurchaseToken().equals(cpurchaseInfo.getPurchaseToken())) {
                cpurchaseInfo.setStatus(purchaseInfo.getStatus());
                return true;
            }
        }
        return false;
    }
    public static final int CODE_ERROR_PAYMENT = 2007;
    public static final int CODE_SUCCESS_IPHONE = 1;
    public static final int CODE_FAILED_IPHONE= 2;
    public static final int CODE_NO_ACTIVE_JOBS = 2008;
}
