package com.garsator.jobify.response;

/**
 * Outcome of starting an e-mail registration: the address and the verification id to send back
 * with the code.
 */
public class ResponseRegisterEmail {

    private int verificationId;
    private String email;

    public ResponseRegisterEmail() {
    }

    public int getVerificationId() {
        return verificationId;
    }

    public void setVerificationId(int verificationId) {
        this.verificationId = verificationId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
