/*
 * Request body holding a chat id and a message index, filled either by the two-argument
 * constructor or by the no-argument constructor and setters, which leaves both at 0 until set.
 */
package com.garsator.jobify.request;

public class RequestMessageReadNew {
    private long chatId;
    private long messageIndex;

    public RequestMessageReadNew(long chatId, long messageIndex) {
        this.chatId = chatId;
        this.messageIndex = messageIndex;
    }

    public RequestMessageReadNew() {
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
}
