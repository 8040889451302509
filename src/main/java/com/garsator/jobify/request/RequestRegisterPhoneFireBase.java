package com.garsator.jobify.request;

/**
 * Body of the Firebase phone calls (sign-in and adding a phone connection): the id token that
 * proves the phone and the phone number with its country prefix.
 */
public class RequestRegisterPhoneFireBase {

    private String idToken;
    private String phone;

    public RequestRegisterPhoneFireBase() {
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
