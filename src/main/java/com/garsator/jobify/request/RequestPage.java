package com.garsator.jobify.request;

/**
 * Body of the paged lists that need nothing else (favorites): the page to load.
 */
public class RequestPage {

    private int page;

    public RequestPage() {
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
