package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.Date;

/**
 * A user's public profile as shown in chats, reviews and profile pages: id, names, birth date,
 * picture id, brief intro and whether the current user has them as a favorite.
 */
public class ResponseProfileFinal implements Serializable {

    private static final long serialVersionUID = 1L;

    private long userId;
    private String firstName;
    private String middleName;
    private String lastName;
    private Date dateOfBirth;
    private String profilePicture;
    private String briefIntro;
    private boolean favorite;

    public ResponseProfileFinal() {
    }

    /**
     * Takes the id, names, birth date and picture of the old profile record. The old record has
     * no middle name or brief intro, so both stay null.
     */
    public ResponseProfileFinal(ResponseProfileWithRatings profile) {
        this.userId = profile.getId();
        this.firstName = profile.getFirstName();
        this.lastName = profile.getLastName();
        this.dateOfBirth = profile.getBirthDate();
        this.profilePicture = profile.getPhotoId();
    }

    public ResponseProfileFinal(long userId, String firstName, String middleName, String lastName, Date dateOfBirth, String profilePicture, String briefIntro) {
        this.userId = userId;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.dateOfBirth = dateOfBirth;
        this.profilePicture = profilePicture;
        this.briefIntro = briefIntro;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * First, middle and last name joined by single spaces; missing or empty parts are skipped, so
     * the result reflects the names as they are now.
     */
    public String getFullName() {
        StringBuilder builder = new StringBuilder();
        for (String part : new String[]{firstName, middleName, lastName}) {
            if (part != null && !part.isEmpty()) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(part);
            }
        }
        return builder.toString();
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public String getBriefIntro() {
        return briefIntro;
    }

    public void setBriefIntro(String briefIntro) {
        this.briefIntro = briefIntro;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
