package com.garsator.jobify.response;

import java.io.Serializable;

/**
 * One page of chats, telling whether it is the last one.
 */
public class ResponseChatsWithLastPage extends ResponseChats implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean lastPage;

    public ResponseChatsWithLastPage() {
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }
}
