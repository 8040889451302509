package com.garsator.jobify.response;

import java.io.Serializable;

/**
 * The signed-in user's own profile: the public profile plus the birthday as the text shown and
 * edited in the forms (dob) and whether only the year of birth is shown.
 */
public class ResponseProfileNew extends ResponseProfileFinal implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dob;
    private boolean onlyYear;

    public ResponseProfileNew() {
    }

    /**
     * Takes the profile part of the old record; dob stays null and onlyYear false.
     */
    public ResponseProfileNew(ResponseProfileWithRatings profile) {
        super(profile);
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public boolean isOnlyYear() {
        return onlyYear;
    }

    public void setOnlyYear(boolean onlyYear) {
        this.onlyYear = onlyYear;
    }
}
