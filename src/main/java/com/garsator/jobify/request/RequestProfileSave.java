/*
 * Holds the five edited profile fields, set either all at once by the full constructor or one at a
 * time through the setters.
 */
package com.garsator.jobify.request;

/**
 * Body of /user/profile/update: the edited profile, with the birthday as the text shown in the
 * form.
 */
public class RequestProfileSave {

    private String firstName;
    private String lastName;
    /**
     * Kept as plain text; nothing here parses it or checks its format.
     */
    private String dob;
    private String briefIntro;
    /**
     * A primitive field, so it is false when the no-arg constructor is used and the setter is
     * never called.
     */
    private boolean onlyYear;

    /**
     * Leaves the string fields null until their setters are called.
     */
    public RequestProfileSave() {
    }

    /**
     * The order the profile form passes its values in through Jobify.insertUserProfile.
     */
    public RequestProfileSave(String firstName, String lastName, String dob, String briefIntro, boolean onlyYear) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.dob = dob;
        this.briefIntro = briefIntro;
        this.onlyYear = onlyYear;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getBriefIntro() {
        return briefIntro;
    }

    public void setBriefIntro(String briefIntro) {
        this.briefIntro = briefIntro;
    }

    public boolean isOnlyYear() {
        return onlyYear;
    }

    public void setOnlyYear(boolean onlyYear) {
        this.onlyYear = onlyYear;
    }
}
