package com.garsator.jobify.request;

/**
 * Body of /conversations/new: the time the list is read from and the page to load.
 */
public class RequestNewChat {

    private long date;
    private int page;

    public RequestNewChat() {
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
