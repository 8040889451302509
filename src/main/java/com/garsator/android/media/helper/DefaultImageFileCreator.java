/*
 * The default for images: extension jpg, folder "images".
 */
package com.garsator.android.media.helper;

class DefaultImageFileCreator extends DefaultFileCreator {
    public DefaultImageFileCreator() {
        super("jpg","images");
    }
}
