/*
 * Returns a phone number with a verification code and a verification id, on top of whatever
 * BaseResponse carries.
 */
package com.garsator.jobify.response;

public class ResponseVerification extends BaseResponse {
    private String msisdn;
    private int code;
    private int verificationId;

    /**
     * The only constructor requires all three values, so no no-argument constructor exists for
     * this type.
     */
    public ResponseVerification(String msisdn, int code, int verificationId) {
        this.msisdn = msisdn;
        this.code = code;
        this.verificationId = verificationId;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getVerificationId() {
        return verificationId;
    }

    public void setVerificationId(int verificationId) {
        this.verificationId = verificationId;
    }


    /**
     * Formats the three values on one line through their getters. For example, msisdn "m", code
     * 1234 and verificationId 7 give "SessionBean [msisdn=m, code=1234, verificationCode=7]", with
     * the id under the verificationCode label.
     */
    @Override
    public String toString() {
        return "SessionBean [msisdn=" + getMsisdn() + ", code=" + getCode() + ", verificationCode="
                + getVerificationId() + "]";
    }

}
