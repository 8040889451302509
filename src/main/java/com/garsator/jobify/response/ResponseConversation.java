/*
 * Serializable summary of one chat: its id, participant profiles, most recent message and unread
 * count. Each value is set and read through plain accessors, and nothing is derived.
 */
package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.List;

public class ResponseConversation implements Serializable {

    private static final long serialVersionUID = 1L;

    // Chat Id
    private long chatId;

    // List of participants
    private List<ResponseProfileFinal> profiles;

    // Last message in the chat
    private ResponseMessage lastMessage;

    // The count of new messages
    private long unreadMessagesCount;

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    /**
     * Returns the stored list itself, not a copy. The field has no initialiser, so the result is
     * null until setProfiles is called.
     */
    public List<ResponseProfileFinal> getProfiles() {
        return profiles;
    }

    public void setProfiles(List<ResponseProfileFinal> profiles) {
        this.profiles = profiles;
    }

    /**
     * Null until setLastMessage is called, because no constructor sets it.
     */
    public ResponseMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(ResponseMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public long getUnreadMessagesCount() {
        return unreadMessagesCount;
    }

    public void setUnreadMessagesCount(long unreadMessagesCount) {
        this.unreadMessagesCount = unreadMessagesCount;
    }

}
