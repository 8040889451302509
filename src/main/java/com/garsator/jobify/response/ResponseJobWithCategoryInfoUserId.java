package com.garsator.jobify.response;

import java.io.Serializable;

/**
 * A skill with its category info and the id of the user who offers it.
 */
public class ResponseJobWithCategoryInfoUserId extends ResponseJobWithCategoryInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long userId;

    public ResponseJobWithCategoryInfoUserId() {
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
