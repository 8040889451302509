/*
 * Holds one currency code as a serializable bean. The code reads null until setCode is called, and
 * nothing here checks its format.
 */
package com.garsator.jobify.response;

import java.io.Serializable;

/**
 * A currency, identified by its ISO 4217 code.
 */
public class ResponseCurrency implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;

    public ResponseCurrency() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
