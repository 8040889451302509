package com.garsator.jobify.response;

import java.io.Serializable;

/**
 * One page of conversations, telling whether it is the last one.
 */
public class ResponseConversationsWithLastPage extends ResponseConversations implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean lastPage;

    public ResponseConversationsWithLastPage() {
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }
}
