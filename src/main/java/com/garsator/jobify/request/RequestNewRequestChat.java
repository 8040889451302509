package com.garsator.jobify.request;

/**
 * Body of /conversations/message/send/user: the first message to a user about one of their skills.
 */
public class RequestNewRequestChat extends RequestWithUserId {

    private String message;
    private long skillId;

    public RequestNewRequestChat() {
    }

    public RequestNewRequestChat(long userId, String message, long skillId) {
        super(userId);
        this.message = message;
        this.skillId = skillId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getSkillId() {
        return skillId;
    }

    public void setSkillId(long skillId) {
        this.skillId = skillId;
    }
}
