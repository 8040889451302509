package com.garsator.jobify.request;

/**
 * Body of /user/currency/set: the ISO 4217 code of the currency the user picked.
 */
public class RequestCurrency {

    private String currencyCode;

    public RequestCurrency() {
    }

    public RequestCurrency(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}
