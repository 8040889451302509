/*
 * Summarises one chat: the task with its job and category info, a profile, the latest message and
 * an unread message count. The fields are filled either all at once by the four-argument
 * constructor or one by one through the setters. Nothing here checks that the message or the count
 * belongs to the task.
 */
package com.garsator.jobify.response;

import java.io.Serializable;

public class ResponseChat implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The type argument fixes the task's job part to ResponseJobWithCategoryInfo, so a task
     * carrying a different job type cannot be stored here.
     */
    private ResponseTaskWithJob<ResponseJobWithCategoryInfo> task;
    private ResponseProfileFinal profile;
    private ResponseMessage lastMessage;

    /**
     * A primitive long, so a chat built with the empty constructor reports 0 unread rather than
     * null.
     */
    private long unreadMessagesCount;

    public ResponseChat() {
    }

    public long getUnreadMessagesCount() {
        return unreadMessagesCount;
    }

    public void setUnreadMessagesCount(long unreadMessagesCount) {
        this.unreadMessagesCount = unreadMessagesCount;
    }

    /**
     * Stores each reference exactly as given. A null task, profile or lastMessage is kept as null.
     */
    public ResponseChat(ResponseTaskWithJob<ResponseJobWithCategoryInfo> task, ResponseProfileFinal profile, ResponseMessage lastMessage, long unreadMessagesCount) {
        this.task = task;
        this.profile = profile;
        this.lastMessage = lastMessage;
        this.unreadMessagesCount = unreadMessagesCount;
    }

    public ResponseTaskWithJob<ResponseJobWithCategoryInfo> getTask() {
        return task;
    }

    public void setTask(ResponseTaskWithJob<ResponseJobWithCategoryInfo> task) {
        this.task = task;
    }

    public ResponseProfileFinal getProfile() {
        return profile;
    }

    public void setProfile(ResponseProfileFinal profile) {
        this.profile = profile;
    }

    public ResponseMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(ResponseMessage lastMessage) {
        this.lastMessage = lastMessage;
    }
}
