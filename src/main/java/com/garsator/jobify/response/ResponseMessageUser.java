package com.garsator.jobify.response;

import java.io.Serializable;

/**
 * The first message sent to a user: the index and date it was stored with and the chat it opened.
 */
public class ResponseMessageUser extends ResponseMessageBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private long chatId;

    public ResponseMessageUser() {
    }

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }
}
