/*
 * Request body carrying one user id, set through the constructor or setUserId and 0 otherwise.
 */
package com.garsator.jobify.request;

public class RequestWithUserId {
    /**
     * Package-private, so classes in this package can read it without the getter.
     */
    long userId;

    public RequestWithUserId(long userId) {
        this.userId = userId;
    }

    public RequestWithUserId() {
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
