/*
 * Adds an int category id to the skill fields inherited from ResponseJobBase. The id reads 0 until
 * setCategoryId is called.
 */
package com.garsator.jobify.response;

import java.io.Serializable;

/**
 * A skill that names its category by id only.
 */
public class ResponseJobWithCategoryId extends ResponseJobBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private int categoryId;

    public ResponseJobWithCategoryId() {
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}
