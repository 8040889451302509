/*
 * Returns one page of ResponseTasker entries, held in a field named skills, together with a flag
 * that is true when this page is the last one.
 */
package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResponseTaskers implements Serializable {

    /**
     * Starts as an empty list, so the no-argument constructor yields an empty page rather than
     * null.
     */
    private List<ResponseTasker> skills = new ArrayList<>();
    private boolean lastPage;

    public ResponseTaskers() {
    }

    /**
     * lastPage comes before the list in the argument order. The list is stored as the same
     * reference, not copied.
     */
    public ResponseTaskers(boolean lastPage, List<ResponseTasker> skills) {

        this.lastPage = lastPage;
        this.skills = skills;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public List<ResponseTasker> getSkills() {
        return skills;
    }

    public void setSkills(List<ResponseTasker> skills) {
        this.skills = skills;
    }
}
