package com.garsator.jobify.request;

/**
 * Body of the calls that act on one skill as a whole (check before deleting, delete): the skill
 * id.
 */
public class RequestSkillEditStatus {

    private long skillId;

    public RequestSkillEditStatus() {
    }

    public RequestSkillEditStatus(long skillId) {
        this.skillId = skillId;
    }

    public long getSkillId() {
        return skillId;
    }

    public void setSkillId(long skillId) {
        this.skillId = skillId;
    }
}
