/*
 * Request body pairing an email with a verification id and a numeric code, filled by the
 * three-argument constructor or by setters after the empty one.
 */
package com.garsator.jobify.request;

public class RequestVerifyEmail {
    private String email;
    private  long verificationId;
    private  int code;

    public RequestVerifyEmail(String email, long verificationId, int code) {
        this.email = email;
        this.verificationId = verificationId;
        this.code = code;
    }

    public RequestVerifyEmail() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getVerificationId() {
        return verificationId;
    }

    public void setVerificationId(long verificationId) {
        this.verificationId = verificationId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
