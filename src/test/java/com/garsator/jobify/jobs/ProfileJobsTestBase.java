package com.garsator.jobify.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.garsator.jobify.activity.MainActivity;
import com.garsator.jobify.adapter.LoadMoreAdapter;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.fragment.FragmentMyProfile;
import com.garsator.jobify.response.ResponseImage;
import com.garsator.jobify.response.ResponseImageWithDetails;
import com.garsator.jobify.session.Session;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import static com.garsator.jobify.TestJobifyApplication.call;
import static com.garsator.jobify.TestJobifyApplication.logIn;
import static com.garsator.jobify.TestJobifyApplication.waitWithFrames;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the profile job tests: users, pictures, the profile tab, and a clock that moves
 * only while a test waits.
 */
public abstract class ProfileJobsTestBase {

    private static final AtomicInteger USERS = new AtomicInteger();

    /**
     * The home tab's "feature me" ring turns for ever once the user has a talent, and Robolectric
     * advances its clock with every frame, so the main looper would never be idle. Frames run only
     * while waitWithFrames() lets the clock go on.
     */
    @Before
    public void framesOnlyWhileWaiting() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void framesAsBefore() {
        ShadowChoreographer.setPaused(false);
    }

    static long logInAs(String firstName) {
        String email = firstName.toLowerCase() + "." + USERS.incrementAndGet() + "." + System.nanoTime() + "@profile.example";
        return logIn(email, firstName).getProfile().getUserId();
    }

    /** Gives the logged-in user a picture and an intro, on the server and in the session. */
    static String pictureAndIntro(String intro) {
        ResponseImage picture = call(Jobify.uploadProfilePicture(png(0x3366CC)));
        Session.get().setProfilePicture(picture.getImage());
        call(Jobify.updateIntro(intro));
        Session.get().updateIntro(intro);
        return picture.getImage();
    }

    /** A small PNG the server takes as a picture. */
    static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return out.toByteArray();
    }

    static File pngFile(String name, int rgb) {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(rgb));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    static List<String> serverGallery(long userId) {
        List<String> ids = new ArrayList<>();
        for (ResponseImageWithDetails image : call(Jobify.getMyPhotos(1, userId)).getImages()) {
            ids.add(image.getImage());
        }
        return ids;
    }

    /** MainActivity opened on the profile tab, with its pages made. */
    static MainActivity profileTab() {
        return started(Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("pos", 0)).setup().get());
    }

    static MainActivity started(MainActivity main) {
        waitWithFrames(() -> myProfileOrNull(main) != null && myProfileOrNull(main).getView() != null);
        return main;
    }

    private static FragmentMyProfile myProfileOrNull(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentMyProfile) {
                return (FragmentMyProfile) f;
            }
        }
        return null;
    }

    static FragmentMyProfile myProfile(MainActivity main) {
        return myProfileOrNull(main);
    }

    static View slot(FragmentMyProfile tab, int i) {
        return ((ViewGroup) tab.getView().findViewById(R.id.lltalents)).getChildAt(i);
    }

    static String slotText(FragmentMyProfile tab, int i, int id) {
        return ((TextView) slot(tab, i).findViewById(id)).getText().toString();
    }

    /** The url Glide was last asked to show in the view, or null. */
    static Object glideModel(View view) {
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        try {
            java.lang.reflect.Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            return model.get(request);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static RecyclerView gallery(FragmentMyProfile tab) {
        return tab.getView().findViewById(R.id.recycler);
    }

    /** The picture ids the tab's gallery holds, in order. */
    @SuppressWarnings("unchecked")
    static List<String> shownGallery(FragmentMyProfile tab) {
        List<String> ids = new ArrayList<>();
        for (ResponseImageWithDetails image : ((LoadMoreAdapter<ResponseImageWithDetails>) gallery(tab).getAdapter()).getObjects()) {
            ids.add(image.getImage());
        }
        return ids;
    }

    static TextView textView(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text, as a user does: the nearest view that reacts to a click gets it. */
    static void tap(Activity activity, String text) {
        waitWithFrames(() -> textView(activity.getWindow().getDecorView(), text) != null);
        View view = textView(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The dialog of the given kind shown last and still showing (the loader aside), or null. */
    static <D extends Dialog> D shownDialog(Class<D> kind) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (kind.isInstance(d) && !(d instanceof ProgressDialog) && d.isShowing()) {
                return kind.cast(d);
            }
        }
        return null;
    }

    static <D extends Dialog> D waitForDialog(Class<D> kind) {
        waitWithFrames(() -> shownDialog(kind) != null);
        return shownDialog(kind);
    }

    /**
     * Stands in for the system media store the camera writes into and a gallery app shares from:
     * content://media/... entries backed by files, with their file path in the DATA column.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        private final Map<Uri, File> mFiles = new HashMap<>();

        static MediaStoreStandIn install() {
            return Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        }

        /** A gallery entry for the file, as the media store lists and serves it. */
        Uri add(File file) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mFiles.size() + 1);
            mFiles.put(uri, file);
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new AssertionError(e);
                }
            });
            return uri;
        }

        File file(Uri uri) {
            return mFiles.get(uri);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return add(new File(getContext().getCacheDir(), "media" + (mFiles.size() + 1) + ".png"));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (mFiles.containsKey(uri)) {
                cursor.addRow(new Object[]{mFiles.get(uri).getAbsolutePath()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return mFiles.remove(uri) == null ? 0 : 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static final String CAMERA = Manifest.permission.CAMERA;
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
}
