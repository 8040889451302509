/*
 * Holds one user's id, names, e-mail, birth date, phone and photo id. They are filled either all
 * at once by the seven-argument constructor or field by field through the setters, and read back
 * unchanged.
 */
package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.Date;

/**
 * The old profile record. The new profile types are built from it through
 * ResponseProfileWithRatings.
 */
public class ResponseProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 0 when built with the no-arg constructor and not yet set.
     */
    private long id;
    private String firstName;
    private String lastName;
    private String email;
    private Date birthDate;
    private String phone;
    private String photoId;

    public ResponseProfile() {
    }

    /**
     * Assigns the arguments in order with no checks. The birthDate reference is kept, not copied,
     * so later changes to that Date object show through this profile.
     */
    public ResponseProfile(long id, String firstName, String lastName, String email, Date birthDate, String phone, String photoId) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.birthDate = birthDate;
        this.phone = phone;
        this.photoId = photoId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns the stored Date itself, so a caller that mutates it changes this profile.
     */
    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }
}
