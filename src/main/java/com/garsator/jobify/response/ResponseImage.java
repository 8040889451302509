package com.garsator.jobify.response;

import java.io.Serializable;

/**
 * An uploaded picture, given by its image id.
 */
public class ResponseImage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String image;

    public ResponseImage() {
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
