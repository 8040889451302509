package com.garsator.jobify.request;

/**
 * Body of the picture uploads: the encoded image bytes, sent as Base64 text.
 */
public class RequestImage {

    private byte[] image;

    public RequestImage() {
    }

    public RequestImage(byte[] image) {
        this.image = image;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }
}
