/*
 * Carries the three text fields of a support message, all set through the setters after the no-arg
 * constructor; each stays null until it is set.
 */
package com.garsator.jobify.request;

/**
 * Body of /user/support: the sender's e-mail, the subject and the message.
 */
public class RequestSupport {

    private String email;
    private String title;
    private String message;

    public RequestSupport() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
