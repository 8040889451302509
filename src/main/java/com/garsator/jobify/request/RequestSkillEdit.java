package com.garsator.jobify.request;

/**
 * Body of /task/skill/edit: the same fields as a new skill, for the existing skill skillId. Its
 * category does not change, so categoryId stays 0.
 */
public class RequestSkillEdit extends RequestSkillAdd {

    private long skillId;

    public RequestSkillEdit() {
    }

    public RequestSkillEdit(long skillId, String name, String description, double price, int paymentType, int negPrice, boolean negotiable, Double latitude, Double longitude) {
        super(name, description, price, paymentType, negPrice, negotiable, latitude, longitude);
        this.skillId = skillId;
    }

    public long getSkillId() {
        return skillId;
    }

    public void setSkillId(long skillId) {
        this.skillId = skillId;
    }
}
