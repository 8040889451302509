/*
 * Job entry extending ResponseJobWithCategoryId with a rated profile and a category info object.
 * Its clone copies the inherited job fields one by one through their getters and setters.
 */
package com.garsator.jobify.response;

import java.io.Serializable;

public class ResponseJobWithCategoryIdProfile extends ResponseJobWithCategoryId implements Serializable {

    private ResponseProfileWithRating profile;

    private ResponseCategoryInfo category;

    @Override
    public ResponseJobWithCategoryIdProfile clone() {
        ResponseJobWithCategoryIdProfile clone = new ResponseJobWithCategoryIdProfile();
        clone.setSkillId(getSkillId());
        clone.setProfile(profile.clone());
        clone.setAvailableIn(getAvailableIn());
        clone.setCategory(category);
        clone.setCategoryId(getCategoryId());
        clone.setCount(getCount());
        clone.setDescription(getDescription());
        clone.setFees(getFees());
        clone.setImage(getImage());
        clone.setImmediate(isImmediate());
        clone.setViews(getViews());
        clone.setLatitude(getLatitude());
        clone.setLongitude(getLongitude());
        clone.setLikes(getLikes());
        clone.setPaid(isPaid());
        clone.setPaymentType(getPaymentType());
        clone.setRating(getRating());
        clone.setRawFees(getRawFees());
        clone.setResponseTime(getResponseTime());
        clone.setStatus(getStatus());
        clone.setTitle(getTitle());
        return clone;
    }

    public ResponseCategoryInfo getCategory() {
        return category;
    }

    public void setCategory(ResponseCategoryInfo category) {
        this.category = category;
    }

    public ResponseProfileWithRating getProfile() {
        return profile;
    }

    public void setProfile(ResponseProfileWithRating profile) {
        this.profile = profile;
    }


    @Override
    public String toString() {
        try {
            return "ResponseJobWithCategoryIdProfile{" +
                    "super =" + super.toString() +
                    "profile=" + profile.toString() +
                    '}';
        } catch (Exception ex) {
            return "null";
        }
    }


}
