package com.garsator.android.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Process-wide store of Serializable objects by key. Each entry is one file in files/cacher, so
 * the entries survive a restart of the app. init(Context) must run before the first get(), i.e.
 * in Application.onCreate and before Session.init, whose constructor reads "profile" back.
 */
public class Cacher {
    private static final String TAG = "Cacher";
    private static final String DIRECTORY = "cacher";
    private static Cacher instance;

    private final File mDirectory;

    /**
     * Only the first call creates the instance. get() returns null until then.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new Cacher(new File(context.getApplicationContext().getFilesDir(), DIRECTORY));
        }
    }

    public static Cacher get() {
        return instance;
    }

    private Cacher(File directory) {
        mDirectory = directory;
    }

    /**
     * Returns the object stored under key, or null when there is none, the policy rejects its age
     * or it can no longer be read. The type is not checked here: a caller assigning to the wrong
     * type gets a ClassCastException at the assignment.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends Serializable> T getSerializable(String key, Policy policy) {
        File file = getFile(key);
        if (!file.exists() || !policy.accepts(file.lastModified())) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return (T) in.readObject();
        } catch (Exception e) {
            // An entry written by an older version of its class is unreadable and is dropped.
            Log.w(TAG, "cannot read " + key, e);
            file.delete();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Writes the object under key, replacing what was there. The object is written to a temporary
     * file first, so a failed write leaves the previous entry in place.
     */
    public synchronized void setSerializable(String key, Serializable value) {
        mDirectory.mkdirs();
        File file = getFile(key);
        File temp = new File(mDirectory, file.getName() + ".tmp");
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(temp));
            out.writeObject(value);
            out.close();
            out = null;
            if (!temp.renameTo(file)) {
                Log.w(TAG, "cannot store " + key);
                temp.delete();
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot write " + key, e);
            close(out);
            temp.delete();
        }
    }

    /**
     * Removes every entry.
     */
    public synchronized void empty() {
        File[] files = mDirectory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    private File getFile(String key) {
        try {
            // Keys such as "categories-newskill" become safe file names.
            return new File(mDirectory, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // nothing left to do with a stream that fails to close
            }
        }
    }
}
