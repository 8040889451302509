package com.garsator.android.media.helper;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Gets a picture (or video) from the camera or the gallery for a host that implements
 * MediaChooseCallback, copies it into an app file and reports that file's path in a Result.
 * <p>
 * performImageAsk(id, ...) shows the take/choose/cancel dialog; its buttons call
 * performMediaTake, performMediaChoose or performCancel on the engine registered under id. The
 * host forwards onActivityResult, onRequestPermissionsResult and onSaveInstanceState; the first
 * two return true when the engine consumed the call. Every Result carries the id given to
 * performImageAsk.
 */
public class MediaEngine {

    public interface MediaChooseCallback {
        void onMediaResult(Result result);

        /**
         * The camera needs permissions the app does not hold yet. The host asks for them; once
         * granted, a result with requestCode passed to onRequestPermissionsResult resumes the take.
         */
        void onMediaEnginePermissions(String[] permissions, int requestCode);
    }

    /**
     * Makes the app file the picked content is copied into.
     */
    public interface FileCreator {
        /**
         * @param type file extension from the content's MIME type, or null when unknown
         */
        File createFile(String type, Context context) throws FileCreationException;

        class FileCreationException extends Exception {
            public FileCreationException(Throwable cause) {
                super(cause);
            }
        }
    }

    public static class Result {
        private final int mId;
        private final String mPath;
        private final boolean mCanceled;
        private final boolean mError;
        private final Exception mException;

        private Result(int id, String path, boolean canceled, boolean error, Exception exception) {
            mId = id;
            mPath = path;
            mCanceled = canceled;
            mError = error;
            mException = exception;
        }

        static Result success(int id, String path) {
            return new Result(id, path, false, false, null);
        }

        static Result canceled(int id) {
            return new Result(id, null, true, false, null);
        }

        static Result error(int id, Exception exception) {
            return new Result(id, null, false, true, exception);
        }

        /**
         * The id passed to performImageAsk.
         */
        public int getId() {
            return mId;
        }

        /**
         * Absolute path of the app's copy of the media; null unless the result is a success.
         */
        public String getPath() {
            return mPath;
        }

        public boolean isCanceled() {
            return mCanceled;
        }

        public boolean isError() {
            return mError;
        }

        public Exception getException() {
            return mException;
        }
    }

    public static class Builder {
        private final ActivityManager mManager;
        private final Bundle mSavedInstanceState;

        /**
         * The fragment must implement MediaChooseCallback. savedInstanceState is the bundle the
         * fragment got back, so a take or pick started before recreation still completes.
         */
        public Builder(Fragment fragment, Bundle savedInstanceState) {
            mManager = ActivityManager.StaticBuilder.build(fragment);
            mSavedInstanceState = savedInstanceState;
        }

        public MediaEngine build() {
            return new MediaEngine(mManager, mSavedInstanceState);
        }
    }

    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_VIDEO = 2;

    private static final int REQUEST_TAKE = 0x6D01;
    private static final int REQUEST_CHOOSE = 0x6D02;
    private static final int REQUEST_PERMISSIONS = 0x6D03;

    private static final String DIALOG_TAG = "media_engine_dialog";
    private static final String STATE_ID = "media.engine.id";
    private static final String STATE_TYPE = "media.engine.type";
    private static final String STATE_CAPTURE_URI = "media.engine.capture";

    /**
     * Engines by the id of their latest ask. Weak, so an engine goes away with its host.
     */
    private static final HashMap<Integer, WeakReference<MediaEngine>> sEngines = new HashMap<>();

    private final ActivityManager mManager;
    private int mId;
    private int mType = TYPE_IMAGE;
    /**
     * MediaStore entry the camera writes into, until its result arrives.
     */
    private Uri mCaptureUri;

    private MediaEngine(ActivityManager manager, Bundle savedInstanceState) {
        mManager = manager;
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ID)) {
            mId = savedInstanceState.getInt(STATE_ID);
            mType = savedInstanceState.getInt(STATE_TYPE, TYPE_IMAGE);
            mCaptureUri = savedInstanceState.getParcelable(STATE_CAPTURE_URI);
            // A dialog restored with the host answers the new engine.
            register(mId, this);
        }
    }

    /**
     * The engine that last asked with id, or null.
     */
    public static MediaEngine get(int id) {
        synchronized (sEngines) {
            WeakReference<MediaEngine> reference = sEngines.get(id);
            return reference == null ? null : reference.get();
        }
    }

    private static void register(int id, MediaEngine engine) {
        synchronized (sEngines) {
            sEngines.put(id, new WeakReference<>(engine));
        }
    }

    /**
     * Asks whether to take a new picture or choose one. All but id are resource ids; icon is a
     * drawable (-1 for none). id comes back in the Result.
     */
    public void performImageAsk(int id, int title, int take, int choose, int message, int icon) {
        mId = id;
        mType = TYPE_IMAGE;
        register(id, this);
        Context context = mManager.getContext();
        FragmentYesNoDialogBuilder builder = new FragmentYesNoDialogBuilder(id, TYPE_IMAGE)
                .setTitle(context.getString(title))
                .setMessage(context.getString(message))
                .setYes(context.getString(take))
                .setNo(context.getString(choose))
                .setCancel(context.getString(android.R.string.cancel))
                .setIcon(icon);
        mManager.show(builder, DIALOG_TAG);
    }

    /**
     * Opens the camera. Without the camera permission (and, before Android 10, the storage
     * permission the gallery entry needs) the host is asked for them first.
     */
    public void performMediaTake(int id, int type) {
        mId = id;
        mType = type;
        String[] missing = getMissingTakePermissions();
        if (missing.length > 0) {
            mManager.getCallback().onMediaEnginePermissions(missing, REQUEST_PERMISSIONS);
            return;
        }
        Context context = mManager.getContext();
        ContentValues values = new ContentValues();
        String name = "Upload_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, type == TYPE_VIDEO ? "video/mp4" : "image/jpeg");
        Uri collection = type == TYPE_VIDEO
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try {
            mCaptureUri = context.getContentResolver().insert(collection, values);
        } catch (Exception e) {
            deliver(Result.error(id, e));
            return;
        }
        if (mCaptureUri == null) {
            deliver(Result.error(id, new FileNotFoundException("No media entry for the camera")));
            return;
        }
        Intent intent = new Intent(type == TYPE_VIDEO ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mManager.startActivityForResult(intent, REQUEST_TAKE);
        } catch (ActivityNotFoundException e) {
            deleteCapture();
            deliver(Result.error(id, e));
        }
    }

    /**
     * Opens the gallery (a document picker, or the gallery app where there is none).
     */
    public void performMediaChoose(int id, int type) {
        mId = id;
        mType = type;
        String mimeType = type == TYPE_VIDEO ? "video/*" : "image/*";
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            mManager.startActivityForResult(intent, REQUEST_CHOOSE);
        } catch (ActivityNotFoundException e) {
            Intent pick = new Intent(Intent.ACTION_PICK, type == TYPE_VIDEO
                    ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            try {
                mManager.startActivityForResult(pick, REQUEST_CHOOSE);
            } catch (ActivityNotFoundException e1) {
                deliver(Result.error(id, e1));
            }
        }
    }

    public void performCancel() {
        deliver(Result.canceled(mId));
    }

    /**
     * Handles the camera and gallery results: the media is copied into an app file in the
     * background and the Result delivered on the main thread. Returns false for other requests.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_TAKE && requestCode != REQUEST_CHOOSE) {
            return false;
        }
        final int id = mId;
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == REQUEST_TAKE) {
                deleteCapture();
            }
            deliver(Result.canceled(id));
            return true;
        }
        Uri uri = data == null ? null : data.getData();
        if (requestCode == REQUEST_TAKE) {
            if (uri == null) {
                uri = mCaptureUri;
            } else if (!uri.equals(mCaptureUri)) {
                // The camera saved elsewhere; the entry made for it stays empty.
                deleteCapture();
            }
            mCaptureUri = null;
        }
        if (uri == null) {
            deliver(Result.error(id, new FileNotFoundException("No media returned")));
            return true;
        }
        FileCreator creator = mType == TYPE_VIDEO ? new DefaultVideoFileCreator() : new DefaultImageFileCreator();
        new FileLoadTask(mManager.getContext().getApplicationContext(), creator) {
            @Override
            protected void onPostExecute(String path) {
                if (path == null) {
                    deliver(Result.error(id, mException));
                } else {
                    deliver(Result.success(id, path));
                }
            }
        }.execute(uri);
        return true;
    }

    /**
     * Resumes the take once every permission asked for was granted. Returns false for other
     * requests.
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) {
            return false;
        }
        if (grantResults.length == 0) {
            return true;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        performMediaTake(mId, mType);
        return true;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_ID, mId);
        outState.putInt(STATE_TYPE, mType);
        outState.putParcelable(STATE_CAPTURE_URI, mCaptureUri);
    }

    private String[] getMissingTakePermissions() {
        List<String> needed = new ArrayList<>();
        needed.add(Manifest.permission.CAMERA);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            needed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        List<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (mManager.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    private void deleteCapture() {
        if (mCaptureUri != null) {
            try {
                mManager.getContext().getContentResolver().delete(mCaptureUri, null, null);
            } catch (Exception e) {
                // an entry that cannot be removed stays empty in the gallery
            }
            mCaptureUri = null;
        }
    }

    private void deliver(Result result) {
        mManager.getCallback().onMediaResult(result);
    }
}
