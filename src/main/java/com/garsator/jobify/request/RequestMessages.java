/*
 * Request body holding a chat id, a message index and an after flag. The three-argument
 * constructor stores each value as given, and the no-argument one leaves 0, 0 and false until the
 * setters run.
 */
package com.garsator.jobify.request;

public class RequestMessages {
    private long chatId;
    private long messageIndex;
    private boolean after;

    public RequestMessages(long chatId, long messageIndex, boolean after) {
        this.chatId = chatId;
        this.messageIndex = messageIndex;
        this.after = after;
    }

    public RequestMessages() {
    }

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public long getMessageIndex() {
        return messageIndex;
    }

    public void setMessageIndex(long messageIndex) {
        this.messageIndex = messageIndex;
    }

    public boolean isAfter() {
        return after;
    }

    public void setAfter(boolean after) {
        this.after = after;
    }
}
