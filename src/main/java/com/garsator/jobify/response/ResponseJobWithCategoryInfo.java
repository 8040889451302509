/*
 * Job entry extending ResponseJobBase with one category info object, which is stored and returned
 * by reference.
 */
package com.garsator.jobify.response;

import java.io.Serializable;

public class ResponseJobWithCategoryInfo extends ResponseJobBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private ResponseCategoryInfo category;

    public ResponseCategoryInfo getCategory() {
        return category;
    }

    public void setCategory(ResponseCategoryInfo category) {
        this.category = category;
    }

}
