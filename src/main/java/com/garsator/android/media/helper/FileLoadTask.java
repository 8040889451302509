/*
 * Copies the content behind a Uri into a new local file in the background and returns the file's
 * absolute path, or null. The FileCreator picks the file, with an extension taken from the Uri's
 * MIME type when MimeTypeMap knows it. On failure the exception is kept in mException and any file
 * already named is deleted.
 */
package com.garsator.android.media.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class FileLoadTask extends AsyncTask<Uri,Void,String> {

    MediaEngine.FileCreator mFileCreator;
    Context mContext;
    Exception mException;

    public FileLoadTask(Context context, MediaEngine.FileCreator fileCreator) {
        mContext = context;
        mFileCreator = fileCreator;
    }

    @Override
    protected String doInBackground(Uri... uris) {
        // Only the first Uri is copied; with no Uri the task returns null and leaves mException
        // unset.
        if (uris == null || uris.length == 0) return null;
        Uri uri = uris[0];
        File newFile =  null;
        try {
            ContentResolver cR = mContext.getContentResolver();
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // The MIME type picks the extension, so "image/png" gives "png". An unknown or missing
            // type passes null, which makes the creator use its default extension.
            if (cR.getType(uri) == null || mime.getExtensionFromMimeType(cR.getType(uri)) == null) {
                newFile = mFileCreator.createFile(null, mContext);
            } else {
                newFile = mFileCreator.createFile(mime.getExtensionFromMimeType(cR.getType(uri)), mContext);
            }
            // Both streams are closed on the way out, also when the copy fails.
            try (InputStream inputStream = mContext.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(newFile)) {

                // The copy runs in 1 KB chunks until read returns -1 at end of stream.
                byte buf[] = new byte[1024];
                int len;
                while ((len = inputStream.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }

            return newFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            mException = e;
            // The file that was created is deleted so a failed copy leaves no partial file behind.
            if(newFile != null) {
                try {
                    newFile.delete();
                } catch (Exception e1) {
                    // failure to remove the partial file is ignored
                }
            }
            return null;
        }
    }
}
