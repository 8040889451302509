package com.garsator.jobify.request;

/**
 * Body of the calls that act on an uploaded picture (delete it, make it the profile picture): the
 * image id.
 */
public class RequestImageUpdate {

    private String image;

    public RequestImageUpdate() {
    }

    public RequestImageUpdate(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
