package com.garsator.jobify.request;

/**
 * Body of /conversations/message/send: the chat and the text of the message to post in it.
 */
public class RequestMessageSendNew {

    private long chatId;
    private String message;

    public RequestMessageSendNew() {
    }

    public RequestMessageSendNew(long chatId, String message) {
        this.chatId = chatId;
        this.message = message;
    }

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
