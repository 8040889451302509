package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.Date;

/**
 * A picture of a user's gallery: the image id and the date it was uploaded.
 */
public class ResponseImageWithDetails extends ResponseImage implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date date;

    public ResponseImageWithDetails() {
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
