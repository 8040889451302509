package com.garsator.jobify.response;

import java.io.Serializable;

/**
 * A tasker's profile as shown on listings and profile pages: the public profile plus likes,
 * views, the "last seen" text, and the tasker's rating (on a 10-point scale) with the number of
 * reviews behind it.
 */
public class ResponseProfileWithRating extends ResponseProfileFinal implements Serializable {

    private static final long serialVersionUID = 1L;

    private int likes;
    private int views;
    private String dateLastAccess;
    private int count;
    private double rating;

    public ResponseProfileWithRating() {
    }

    /**
     * Copies every field through the setters; the birth date is shared, not copied.
     */
    @Override
    public ResponseProfileWithRating clone() {
        ResponseProfileWithRating clone = new ResponseProfileWithRating();
        clone.setUserId(getUserId());
        clone.setFirstName(getFirstName());
        clone.setMiddleName(getMiddleName());
        clone.setLastName(getLastName());
        clone.setDateOfBirth(getDateOfBirth());
        clone.setProfilePicture(getProfilePicture());
        clone.setBriefIntro(getBriefIntro());
        clone.setFavorite(isFavorite());
        clone.setLikes(getLikes());
        clone.setViews(getViews());
        clone.setDateLastAccess(getDateLastAccess());
        clone.setCount(getCount());
        clone.setRating(getRating());
        return clone;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public String getDateLastAccess() {
        return dateLastAccess;
    }

    public void setDateLastAccess(String dateLastAccess) {
        this.dateLastAccess = dateLastAccess;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }
}
