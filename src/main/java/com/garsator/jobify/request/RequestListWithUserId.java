package com.garsator.jobify.request;

/**
 * A user id plus the page of that user's list to load (images, reviews).
 */
public class RequestListWithUserId extends RequestWithUserId {

    private int page;

    public RequestListWithUserId() {
    }

    public RequestListWithUserId(int page, long userId) {
        super(userId);
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
