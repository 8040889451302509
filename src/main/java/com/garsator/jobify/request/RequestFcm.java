package com.garsator.jobify.request;

/**
 * Body of /user/fcm: the Firebase Cloud Messaging registration token of this install.
 */
public class RequestFcm {

    private String token;

    public RequestFcm() {
    }

    public RequestFcm(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
