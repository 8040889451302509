/*
 * Names a skill by id and a page number. Page is a plain int with no bounds check, so zero or
 * negative values are passed through unchanged.
 */
package com.garsator.jobify.request;

public class RequestSkillReviews {
    private long skillId;
    private int page;

    public RequestSkillReviews() {
    }

    public RequestSkillReviews(long skillId, int page) {
        this.skillId = skillId;
        this.page = page;
    }

    public long getSkillId() {
        return skillId;
    }

    public void setSkillId(long skillId) {
        this.skillId = skillId;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
