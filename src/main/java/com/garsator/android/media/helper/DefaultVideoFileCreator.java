/*
 * The default for videos: extension mp4, folder "videos".
 */
package com.garsator.android.media.helper;

class DefaultVideoFileCreator extends DefaultFileCreator {
    public DefaultVideoFileCreator() {
        super("mp4","videos");
    }
}
