/*
 * Serializable request body holding one history type, which is 0 until setHistoryType is called.
 */
package com.garsator.jobify.request;

import java.io.Serializable;

public class RequestPurchaseHistory implements Serializable {
    private int historyType;

    public int getHistoryType() {
        return historyType;
    }

    public void setHistoryType(int historyType) {
        this.historyType = historyType;
    }
}
