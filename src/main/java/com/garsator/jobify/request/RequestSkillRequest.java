/*
 * Pairs a skill id and a user connection id with a free-text message.
 */
package com.garsator.jobify.request;

public class RequestSkillRequest {
    private long skillId;
    private long userConnection;
    private String message;

    /**
     * With this constructor both ids stay 0 and the message stays null until the setters run.
     * Nothing here checks the values.
     */
    public RequestSkillRequest() {
    }

    /**
     * Argument order is skillId, userConnection, message. Both ids are longs, so swapping them
     * compiles without error.
     */
    public RequestSkillRequest(long skillId, long userConnection, String message) {
        this.skillId = skillId;
        this.userConnection = userConnection;
        this.message = message;
    }

    public long getSkillId() {
        return skillId;
    }

    public void setSkillId(long skillId) {
        this.skillId = skillId;
    }

    public long getUserConnection() {
        return userConnection;
    }

    public void setUserConnection(long userConnection) {
        this.userConnection = userConnection;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
