package com.garsator.jobify.request;

/**
 * Body of /conversations/get: the id of the chat to load.
 */
public class RequestConversation {

    private long chatId;

    public RequestConversation() {
    }

    public RequestConversation(long chatId) {
        this.chatId = chatId;
    }

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }
}
