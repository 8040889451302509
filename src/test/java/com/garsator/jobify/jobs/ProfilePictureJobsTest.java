package com.garsator.jobify.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.PopupMenu;

import androidx.viewpager.widget.ViewPager;

import com.approteam.Jobify.R;
import com.garsator.jobify.activity.EditProfileActivity;
import com.garsator.jobify.activity.MainActivity;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.fragment.FragmentMyProfile;
import com.garsator.jobify.session.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import static com.garsator.jobify.TestJobifyApplication.call;
import static com.garsator.jobify.TestJobifyApplication.waitWithFrames;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pictures through MediaEngine: profile picture, my photos, and images shared to the app. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePictureJobsTest extends ProfileJobsTestBase {

    /** MediaEngine's take/choose/cancel question, answered with the given button. */
    private static void answer(int button) {
        // waitForDialog passes over ProgressDialog, so the loader shown while uploading is never
        // taken for the question; in these tests the positive button takes a photo and the
        // negative one chooses a file.
        AlertDialog ask = waitForDialog(AlertDialog.class);
        ask.getButton(button).performClick();
    }

    /**
     * Peeking first lets the wait see an intent without consuming it; the get then removes it, so
     * a later call sees only an activity started after this one.
     */
    private static ShadowActivity.IntentForResult nextStarted(MainActivity main) {
        waitWithFrames(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void aPhotoTakenWithTheCameraBecomesMyProfilePicture() throws Exception {
        // The email is unique per call, so each test starts with an empty gallery and the default
        // picture.
        long me = logInAs("Pia");
        MediaStoreStandIn media = MediaStoreStandIn.install();
        // Granted up front, so the positive answer opens the camera at once instead of asking; the
        // last test covers the other case.
        grant(CAMERA);
        MainActivity main = profileTab();
        FragmentMyProfile tab = myProfile(main);

        tab.getView().findViewById(R.id.imageprofile).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult camera = nextStarted(main);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera saves its photo where it was told to
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] photo = png(0xCC3300);
        try (OutputStream out = new FileOutputStream(media.file(output))) {
            out.write(photo);
        }
        // The result carries no data intent, so the app can only find the photo through the output
        // uri it passed to the camera.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // "0:defaults/user.png" is the picture a new user has; once the session holds another id,
        // the upload has finished.
        waitWithFrames(() -> !Session.get().getProfile().getProfilePicture().equals("0:defaults/user.png"));
        String picture = Session.get().getProfile().getProfilePicture();
        assertEquals(picture, call(Jobify.getProfile()).getProfilePicture());
        // glideModel reads Glide's request by reflection; matching the thumbnail url shows the
        // header image was reloaded with the new picture.
        waitWithFrames(() -> Jobify.getThumbnail(picture).equals(glideModel(tab.getView().findViewById(R.id.imageprofile))));
        waitWithFrames(() -> shownGallery(tab).contains(picture));
        // The new profile picture is also the first entry of the user's photos on the server.
        assertEquals(picture, serverGallery(me).get(0));
        // Fetching the large version and comparing bytes checks that the server kept the photo as
        // written.
        try (java.io.InputStream stored = new java.net.URL(Jobify.getLarge(picture)).openStream()) {
            assertArrayEquals(photo, stored.readAllBytes());
        }
    }

    @Test
    public void onTheEditScreenTheCameraGrantedAtTheFirstAskOpens() {
        logInAs("Gia");
        MediaStoreStandIn.install();
        EditProfileActivity screen = Robolectric.buildActivity(EditProfileActivity.class,
                EditProfileActivity.getIntent(RuntimeEnvironment.getApplication())).setup().get();
        screen.findViewById(R.id.imageprofile).performClick();
        // No camera permission is held here, so the positive answer leads to a permission request
        // rather than the camera.
        answer(AlertDialog.BUTTON_POSITIVE);
        waitWithFrames(() -> shadowOf(screen).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Robolectric records the permission request as a started activity; taking it here leaves
        // the camera intent as the next one.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());

        grant(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
        // Robolectric does not answer the request itself, so the test calls the callback with the
        // request code the screen used.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        waitWithFrames(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aPhotoChosenFromTheGalleryIsAddedToMyPhotos() {
        long me = logInAs("Gil");
        MainActivity main = profileTab();
        FragmentMyProfile tab = myProfile(main);
        // Position 0 is the add tile, and it must be bound before it can be clicked.
        waitWithFrames(() -> gallery(tab).findViewHolderForAdapterPosition(0) != null);

        gallery(tab).findViewHolderForAdapterPosition(0).itemView.performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult chooser = nextStarted(main);
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        assertEquals("image/*", chooser.intent.getType());
        Uri chosen = Uri.fromFile(pngFile("beach.png", 0x0099CC));
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(chosen));

        waitWithFrames(() -> serverGallery(me).size() == 1);
        String photo = serverGallery(me).get(0);
        waitWithFrames(() -> shownGallery(tab).contains(photo));
        assertEquals(1, shownGallery(tab).size());
        assertEquals("0:defaults/user.png", call(Jobify.getProfile()).getProfilePicture());
        // the app's copy of a picture of unknown type is saved as the default jpg
        String[] copies = new java.io.File(main.getFilesDir(), "images").list();
        // Exactly one file is expected in the app's images folder; the message shows its name if
        // the check fails.
        assertTrue(copies[0], copies.length == 1 && copies[0].endsWith(".jpg"));
    }

    @Test
    public void aPhotoOfMineCanBeMadeMyProfilePictureAndAnotherDeleted() {
        long me = logInAs("Max");
        // Both photos are uploaded straight to the server before the tab opens, so the tab loads
        // them on start in the server's order.
        call(Jobify.uploadMyPicture(png(0x111111)));
        call(Jobify.uploadMyPicture(png(0x222222)));
        List<String> photos = serverGallery(me);
        MainActivity main = profileTab();
        FragmentMyProfile tab = myProfile(main);
        // Waiting for position 2 to be bound as well, since its view holder is clicked next.
        waitWithFrames(() -> shownGallery(tab).equals(photos) && gallery(tab).findViewHolderForAdapterPosition(2) != null);

        // the second photo (adapter position 2, after the add tile) becomes the profile picture
        gallery(tab).findViewHolderForAdapterPosition(2).itemView.performClick();
        // The tile click shows a popup menu; the test calls its listener with the menu item
        // instead of touching the popup.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_setpp));
        waitWithFrames(() -> photos.get(1).equals(Session.get().getProfile().getProfilePicture()));
        assertEquals(photos.get(1), call(Jobify.getProfile()).getProfilePicture());
        waitWithFrames(() -> Jobify.getThumbnail(photos.get(1)).equals(glideModel(tab.getView().findViewById(R.id.imageprofile))));

        // the first one is deleted after the confirmation
        gallery(tab).findViewHolderForAdapterPosition(1).itemView.performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_delete));
        // The delete confirmation is an androidx AlertDialog, a different class from the question
        // dialog, so it is looked up by that class.
        androidx.appcompat.app.AlertDialog confirm = waitForDialog(androidx.appcompat.app.AlertDialog.class);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitWithFrames(() -> shownGallery(tab).size() == 1);
        // subList(1, 2) is just the second photo, the one made the profile picture, which must
        // survive the deletion.
        assertEquals(photos.subList(1, 2), shownGallery(tab));
        assertEquals(photos.subList(1, 2), serverGallery(me));
    }

    @Test
    public void imagesSharedFromAnotherAppLandInMyPhotos() {
        long me = logInAs("Sam");
        MediaStoreStandIn media = MediaStoreStandIn.install();
        Uri first = media.add(sharedPng("shared1.png", 0x66AA00));
        Uri second = media.add(sharedPng("shared2.png", 0x00AA66));

        // the first time, the storage permission is asked for and the image sent once it is given
        MainActivity main = started(Robolectric.buildActivity(MainActivity.class, share(first)).setup().get());
        // Without storage permission the share waits for a request; 5 is the request code asserted
        // here and passed back below.
        assertEquals(5, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(serverGallery(me).isEmpty());
        grant(STORAGE);
        main.onRequestPermissionsResult(5, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitWithFrames(() -> serverGallery(me).size() == 1);
        String photo = serverGallery(me).get(0);
        // The pager stays on item 0, the profile tab that shows my photos.
        assertEquals(0, main.<ViewPager>findViewById(R.id.pager).getCurrentItem());
        waitWithFrames(() -> shownGallery(myProfile(main)).contains(photo));

        // with the permission held, the app opened by the share sends it at once
        MainActivity again = started(Robolectric.buildActivity(MainActivity.class, share(second)).setup().get());
        waitWithFrames(() -> serverGallery(me).size() == 2);
        // The test takes the first server entry as the newest photo.
        String photo2 = serverGallery(me).get(0);
        assertEquals(0, again.<ViewPager>findViewById(R.id.pager).getCurrentItem());
        waitWithFrames(() -> shownGallery(myProfile(again)).contains(photo2));
    }

    @Test
    public void anImageSharedBeforeTheScreenTurnsLandsInTheShownPhotosOnceStorageIsAllowed() {
        long me = logInAs("Tia");
        Uri image = MediaStoreStandIn.install().add(sharedPng("turned.png", 0x3300AA));
        Bundle state = new Bundle();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, share(image)).setup();
        started(first.get());
        // Saving state and destroying the first activity after its permission request plays a
        // screen turn; the second is built from that state with the same intent.
        first.pause().saveInstanceState(state).stop().destroy();
        MainActivity main = started(Robolectric.buildActivity(MainActivity.class, share(image)).setup(state).get());
        grant(STORAGE);
        // The grant goes to the rebuilt activity, which must still send the image shared before
        // the turn.
        main.onRequestPermissionsResult(5, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitWithFrames(() -> serverGallery(me).size() == 1);
        String photo = serverGallery(me).get(0);
        waitWithFrames(() -> shownGallery(myProfile(main)).contains(photo));
    }

    /** A photo in shared storage, where the gallery that shares it keeps it. */
    private static File sharedPng(String name, int rgb) {
        // Environment.getExternalStorageDirectory stands for the shared storage a gallery app
        // keeps photos in.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try {
            Files.write(file.toPath(), png(rgb));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    private static Intent share(Uri image) {
        // The intent another app sends when it shares one png image.
        return new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, image);
    }

    @Test
    public void aCancelledOrEmptyPickUploadsNothingAndTakingAPhotoAsksForTheCamera() {
        long me = logInAs("Cy");
        MediaStoreStandIn.install();
        MainActivity main = profileTab();
        FragmentMyProfile tab = myProfile(main);

        tab.getView().findViewById(R.id.imageprofile).performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult chooser = nextStarted(main);
        // A cancelled pick must leave the server and the session as they were, as the last asserts
        // check.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);

        tab.getView().findViewById(R.id.imageprofile).performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        chooser = nextStarted(main);
        // RESULT_OK with an intent that has no data makes the app show "No media returned".
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        waitWithFrames(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No media returned", ShadowToast.getTextOfLatestToast());

        // without the camera permission, the camera is not opened and the permission is asked for;
        // granted at that first ask, the camera opens
        tab.getView().findViewById(R.id.imageprofile).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        waitWithFrames(() -> shadowOf(main).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA}, asked.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        // Nothing else was started, so the camera did not open before the permission was given.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        grant(CAMERA);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitWithFrames(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        assertTrue(serverGallery(me).isEmpty());
        assertEquals("0:defaults/user.png", Session.get().getProfile().getProfilePicture());
        // After all three picks the activity is still running, so neither a cancel nor an empty
        // pick closed it.
        assertFalse(main.isFinishing());
    }
}
