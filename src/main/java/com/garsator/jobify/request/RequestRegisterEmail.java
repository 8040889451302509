package com.garsator.jobify.request;

/**
 * Body of /auth/register/email: the address the verification code goes to.
 */
public class RequestRegisterEmail {

    private String email;

    public RequestRegisterEmail() {
    }

    public RequestRegisterEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
