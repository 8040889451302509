package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.Date;

/**
 * One chat message: its sender (-1 marks a date separator row of the chat list), its text and its
 * delivery status (0 delivered, 1 sending, 2 failed), plus the index and date of the base.
 */
public class ResponseMessage extends ResponseMessageBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private long userId;
    private String text;
    private int status;

    public ResponseMessage() {
    }

    public ResponseMessage(long messageIndex, long userId, String text, Date date) {
        super(messageIndex, date);
        this.userId = userId;
        this.text = text;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
