/*
 * Implements MediaEngine.FileCreator by naming a file after the current second inside a subfolder
 * of the app's internal files directory. Subclasses supply the default extension and folder.
 */
package com.garsator.android.media.helper;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Returns a path in files/<defaultDir> named Upload_yyyyMMdd_HHmmss.<type>.
 */
class DefaultFileCreator implements MediaEngine.FileCreator {
    String defaultExt;
    String defaultDir;

    public DefaultFileCreator(String defaultExt, String defaultDir) {
        this.defaultExt = defaultExt;
        this.defaultDir = defaultDir;
    }

    /**
     * Returns a File path only, without creating the file. A null type falls back to defaultExt,
     * and two calls within the same second get the same name.
     */
    public File createFile(String type, Context context) throws MediaEngine.FileCreator.FileCreationException {
        if(type == null) {
            type = defaultExt;
        }
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "Upload_" + timeStamp;
            File storageDir = new File(context.getFilesDir(), defaultDir);
            if(!storageDir.exists()) {
                // mkdir creates one level under getFilesDir, and its boolean result is not
                // checked.
                storageDir.mkdir();
            }
            return new File(storageDir,imageFileName + "." + type);
        }catch(Exception e) {
            throw new MediaEngine.FileCreator.FileCreationException(e);
        }
    }
}
