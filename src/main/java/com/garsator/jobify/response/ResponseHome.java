/*
 * Serializable bundle combining a featured flag, a product id, a category listing with its
 * version, a list of category experiences, and a list of job entries that each carry a rated
 * profile. It has only the implicit default constructor, so callers fill it entirely through
 * setters, and getters return the stored references.
 */
package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.List;

public class ResponseHome implements Serializable {

    /**
     * Defaults to false, and productId defaults to 0. The categories, experiences and profiles
     * fields start as null until their setters are called.
     */
    private boolean canBeFeatured;

    private ResponseCategories categories;

    private List<ResponseCategoryExtendedInfo> experiences;

    private List<ResponseJobWithCategoryIdProfile> profiles;

    private int productId;

    public boolean isCanBeFeatured() {
        return canBeFeatured;
    }

    public void setCanBeFeatured(boolean canBeFeatured) {
        this.canBeFeatured = canBeFeatured;
    }

    public ResponseCategories getCategories() {
        return categories;
    }

    public void setCategories(ResponseCategories categories) {
        this.categories = categories;
    }

    public List<ResponseJobWithCategoryIdProfile> getProfiles() {
        return profiles;
    }

    public void setProfiles(List<ResponseJobWithCategoryIdProfile> profiles) {
        this.profiles = profiles;
    }

    public List<ResponseCategoryExtendedInfo> getExperiences() {
        return experiences;
    }

    public void setExperiences(List<ResponseCategoryExtendedInfo> experiences) {
        this.experiences = experiences;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }
}
