/*
 * Package-private serializable record of one Facebook connection: a connection id, the Facebook
 * user id and a picture URL.
 */
package com.garsator.jobify.response;

import java.io.Serializable;

/**
 * Declared without public, so only classes in the same package can refer to it.
 */
class ResponseFacebookConnection implements Serializable {

    // ID of the connection
    private long connectionId;

    // Facebook UID
    private long facebookId;

    // Url of picture on Facebook
    private String pictureUrl;

    public ResponseFacebookConnection() {
    }

    /**
     * Stores all three values as given, with no checks, so null or zero values are kept exactly as
     * passed.
     */
    public ResponseFacebookConnection(long connectionId, long facebookId, String pictureUrl) {
        this.connectionId = connectionId;
        this.facebookId = facebookId;
        this.pictureUrl = pictureUrl;
    }

    public long getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(long connectionId) {
        this.connectionId = connectionId;
    }

    public long getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(long facebookId) {
        this.facebookId = facebookId;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

}
