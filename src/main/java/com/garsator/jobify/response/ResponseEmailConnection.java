/*
 * Carries one e-mail connection as a serializable pair of a numeric id and an address. Each value
 * is stored and returned unchanged through plain accessors.
 */
package com.garsator.jobify.response;

import java.io.Serializable;

/**
 * An e-mail connection of the user: its id and the address.
 */
public class ResponseEmailConnection implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Reads 0 until setConnectionId is called, because the no-arg constructor sets nothing.
     */
    private long connectionId;
    private String email;

    public ResponseEmailConnection() {
    }

    public long getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(long connectionId) {
        this.connectionId = connectionId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
