package com.garsator.jobify.request;

/**
 * Body of /auth/register/facebook: the Facebook access token of the user.
 */
public class RequestRegisterFacebook {

    private String token;

    public RequestRegisterFacebook() {
    }

    public RequestRegisterFacebook(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
