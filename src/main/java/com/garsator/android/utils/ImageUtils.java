/*
 * Reads a whole file into a byte array off the main thread and reports back through a listener.
 * The one method builds a one-shot AsyncTask: onPreExecute calls onStart, doInBackground does the
 * read, and onPostExecute picks onSuccess or onError depending on whether bytes came back.
 */
package com.garsator.android.utils;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ImageUtils {
    private ImageUtils() {
    }

    public interface ConvertFileToBytesListener {
        void onStart();

        void onSuccess(byte[] bytes);

        void onError();
    }

    /**
     * Reads the whole file on a background thread. Must be called on the main thread; onStart runs
     * before the read, then onSuccess with the bytes or onError, all on the main thread.
     */
    public static void convertFileToBytesAsync(File file, final ConvertFileToBytesListener listener) {
        new AsyncTask<File, Void, byte[]>() {
            @Override
            protected void onPreExecute() {
                listener.onStart();
            }

            @Override
            protected byte[] doInBackground(File... files) {
                InputStream in = null;
                try {
                    in = new FileInputStream(files[0]);
                    // The file length sets the starting capacity, so a file read in one go needs
                    // no regrowth; an empty file yields an empty array, not an error.
                    ByteArrayOutputStream out = new ByteArrayOutputStream((int) files[0].length());
                    byte[] buffer = new byte[8192];
                    int read;
                    // read returns -1 only at end of file; each pass copies just the read count,
                    // because the tail of the buffer may still hold bytes from an earlier pass.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    return out.toByteArray();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, such as a missing file, becomes null, which onPostExecute turns
                    // into onError.
                    return null;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            // the bytes are already read
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                if (bytes == null) {
                    listener.onError();
                } else {
                    listener.onSuccess(bytes);
                }
            }
        }.execute(file);
    }
}
