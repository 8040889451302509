/*
 * Groups tasks into five status buckets: pending, canceled, accepted, rejected and completed. Each
 * bucket is a separately paged ResponseTasksWithLastPage. It has the same buckets as
 * ResponseTasksIncoming plus canceled, and shares the same ResponseTaskBase bound on its type
 * parameter.
 */
package com.garsator.jobify.response;

import java.io.Serializable;

/**
 * One type argument covers all five buckets, so each page holds the same subtype of
 * ResponseTaskBase.
 */
public class ResponseTasksOutgoing<T extends ResponseTaskBase> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Each bucket is null until its setter runs, since there is no constructor that fills them.
     */
    private ResponseTasksWithLastPage<T> pending;
    /**
     * canceled is the only bucket with no counterpart in ResponseTasksIncoming.
     */
    private ResponseTasksWithLastPage<T> canceled;
    private ResponseTasksWithLastPage<T> accepted;
    private ResponseTasksWithLastPage<T> rejected;
    private ResponseTasksWithLastPage<T> completed;

    public ResponseTasksWithLastPage<T> getPending() {
        return pending;
    }

    public void setPending(ResponseTasksWithLastPage<T> pending) {
        this.pending = pending;
    }

    public ResponseTasksWithLastPage<T> getCanceled() {
        return canceled;
    }

    public void setCanceled(ResponseTasksWithLastPage<T> canceled) {
        this.canceled = canceled;
    }

    public ResponseTasksWithLastPage<T> getAccepted() {
        return accepted;
    }

    public void setAccepted(ResponseTasksWithLastPage<T> accepted) {
        this.accepted = accepted;
    }

    public ResponseTasksWithLastPage<T> getRejected() {
        return rejected;
    }

    public void setRejected(ResponseTasksWithLastPage<T> rejected) {
        this.rejected = rejected;
    }

    public ResponseTasksWithLastPage<T> getCompleted() {
        return completed;
    }

    public void setCompleted(ResponseTasksWithLastPage<T> completed) {
        this.completed = completed;
    }
}
