package com.garsator.jobify.bean;

/**
 * Envelope of every server answer: the success flag, the error code (a string such as
 * "auth.session_expired", null on success), the payload and an optional dialog to show first.
 */
public class Response<T> {

    private boolean successful;
    private String code;
    private T data;
    private Dialog dialog;

    public Response() {
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }
}
