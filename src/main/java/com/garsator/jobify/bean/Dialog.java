package com.garsator.jobify.bean;

/**
 * Message box sent by the server inside a response envelope: a title and a message.
 */
public class Dialog {

    private String title;
    private String message;

    public Dialog() {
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
