/*
 * Carries a phone number string together with a verification id and a numeric code. Only the
 * implicit no-argument constructor exists, so these fields start as null, 0 and 0 until the
 * setters fill them.
 */
package com.garsator.jobify.request;

public class RequestVerificationPhone {

    private String msisdn;
    private int verificationId;
    /**
     * The code is an int, so leading zeros are lost: a code typed as 0123 is held as 123.
     */
    private int code;

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public int getVerificationId() {
        return verificationId;
    }

    public void setVerificationId(int verificationId) {
        this.verificationId = verificationId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
