/*
 * Serializable record of one phone connection: a connection id and a phone string.
 */
package com.garsator.jobify.response;

import java.io.Serializable;

public class ResponsePhoneConnection implements Serializable{

    private long connectionId;
    private String phone;

    public ResponsePhoneConnection() {
    }

    /**
     * Stores both values unchanged; no format or null check is applied to the phone string.
     */
    public ResponsePhoneConnection(long connectionId, String phone) {
        this.connectionId = connectionId;
        this.phone = phone;
    }

    public long getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(long connectionId) {
        this.connectionId = connectionId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
