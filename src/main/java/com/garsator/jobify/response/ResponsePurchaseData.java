package com.garsator.jobify.response;

/**
 * The server's answer to a reported purchase: 2005 asks the client to consume the purchase and
 * report it again, 200 confirms it.
 */
public class ResponsePurchaseData {

    private int code;

    public ResponsePurchaseData() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
