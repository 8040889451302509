/*
 * Groups tasks into four status buckets: pending, accepted, rejected and completed. Each bucket is
 * its own ResponseTasksWithLastPage with its own last-page flag, so each can be paged on its own.
 * A single type parameter makes every bucket hold the same kind of task.
 */
package com.garsator.jobify.response;

import java.io.Serializable;

/**
 * T must extend ResponseTaskBase. For example, declaring the type with some subtype X makes all
 * four buckets pages of X.
 */
public class ResponseTasksIncoming<T extends ResponseTaskBase> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * All four buckets start null. A bucket that is never set reads as null rather than as an
     * empty page.
     */
    private ResponseTasksWithLastPage<T> pending;
    private ResponseTasksWithLastPage<T> accepted;
    private ResponseTasksWithLastPage<T> rejected;
    private ResponseTasksWithLastPage<T> completed;

    public ResponseTasksWithLastPage<T> getPending() {
        return pending;
    }

    public void setPending(ResponseTasksWithLastPage<T> pending) {
        this.pending = pending;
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
