package com.garsator.jobify.request;

/**
 * Body of /user/report: the reported user, the skill the report is about and a message.
 */
public class RequestReport extends RequestWithUserId {

    private long skillId;
    private String message;

    public RequestReport() {
    }

    public long getSkillId() {
        return skillId;
    }

    public void setSkillId(long skillId) {
        this.skillId = skillId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
