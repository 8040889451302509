package com.garsator.jobify.request;

/**
 * Body of the sign-up completion (/user/profile/signup): the new user's names, the birthday as the
 * text shown in the form, and whether only the year of birth is shown.
 */
public class RequestAddNewUser {

    private String firstName;
    private String lastName;
    private String dob;
    private boolean onlyYear;

    public RequestAddNewUser() {
    }

    /**
     * The order the sign-up form passes its values in through Jobify.addnewUser.
     */
    public RequestAddNewUser(String firstName, String lastName, String dob, boolean onlyYear) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.dob = dob;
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

    public boolean isOnlyYear() {
        return onlyYear;
    }

    public void setOnlyYear(boolean onlyYear) {
        this.onlyYear = onlyYear;
    }
}
