/*
 * Tests the my-profile tab, profile editing and its preview, restoring typed names after
 * recreation, and the location picker, all against the stub server. Each test logs in with a fresh
 * account via logInAs from ProfileJobsTestBase, which also supplies the screen and view helpers
 * used here. Expected values come from server calls made before the screen is built, and the final
 * checks read the server again to confirm what was saved. waitWithFrames waits on a condition
 * between frames, because the screens fill in after asynchronous requests.
 */
package com.garsator.jobify.jobs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.garsator.jobify.activity.EditProfileActivity;
import com.garsator.jobify.activity.LocationActivity;
import com.garsator.jobify.activity.MainActivity;
import com.garsator.jobify.activity.ProfileActivity;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.fragment.FragmentMyProfile;
import com.garsator.jobify.response.ResponseImageWithDetails;
import com.garsator.jobify.response.ResponseJobWithCategoryInfo;
import com.garsator.jobify.response.ResponseProfileWithRating;
import com.garsator.jobify.session.Session;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.garsator.jobify.TestJobifyApplication.call;
import static com.garsator.jobify.TestJobifyApplication.waitWithFrames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My profile tab, editing my profile, and picking a location. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends ProfileJobsTestBase {

    private static String text(View root, int id) {
        // Throws if the id is missing or is not a TextView, so a layout change fails at the
        // lookup.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The input of the edit-profile row titled title. */
    private static EditText row(Activity screen, String title) {
        // Relies on each row holding its title first and its input as the second child of the same
        // parent.
        return (EditText) ((ViewGroup) textView(screen.getWindow().getDecorView(), title).getParent()).getChildAt(1);
    }

    @Test
    public void myProfileTabShowsMyPictureNameTalentsAndPagesThroughMyPhotos() throws Exception {
        long me = logInAs("Tabitha");
        String picture = pictureAndIntro("I fix taps");
        // The 101 and 25 here are what the tab shows as "Plumbing" and "$25/Hour" below.
        call(Jobify.addNewSkill(101, "", "", 25, 2, 1, false, 33.9, 35.5));
        for (int i = 1; i <= 10; i++) {
            // Each photo gets its own colour, from 0x101010 for i = 1 up to 0xA0A0A0 for i = 10,
            // so no two are the same. With the profile picture that makes 11 photos, more than one
            // page of 10.
            call(Jobify.uploadMyPicture(png(0x101010 * i)));
        }
        List<String> photos = new ArrayList<>();
        // Both pages give every photo in the server's order, which is the order the gallery must
        // show.
        for (int page = 1; page <= 2; page++) {
            for (ResponseImageWithDetails image : call(Jobify.getMyPhotos(page, me)).getImages()) {
                photos.add(image.getImage());
            }
        }

        MainActivity main = profileTab();
        FragmentMyProfile tab = myProfile(main);
        waitWithFrames(() -> "Plumbing".equals(slotText(tab, 0, R.id.text1)));
        assertEquals("Tabitha", text(tab.getView(), R.id.textname));
        assertEquals(Jobify.getThumbnail(picture), glideModel(tab.getView().findViewById(R.id.imageprofile)));
        assertEquals("$25/Hour", slotText(tab, 0, R.id.text2));
        assertEquals("Add talent", slotText(tab, 1, R.id.text1));
        // With one talent and the "Add talent" slot, the third slot stays invisible.
        assertEquals(View.INVISIBLE, slot(tab, 2).getVisibility());

        // the first page of 10, the profile picture leading; the rest comes when the list end shows
        waitWithFrames(() -> shownGallery(tab).size() == 10);
        assertEquals(photos.subList(0, 10), shownGallery(tab));
        assertEquals(picture, shownGallery(tab).get(0));
        RecyclerView grid = gallery(tab);
        // Scrolling to the last item makes the end of the list show, which loads the second page.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        waitWithFrames(() -> shownGallery(tab).size() == 11);
        assertEquals(photos, shownGallery(tab));
        // 11 photos plus one more adapter item.
        assertEquals(12, grid.getAdapter().getItemCount());
    }

    @Test
    public void editingMyProfileSavesItAndTheTabAndThePreviewShowIt() {
        long me = logInAs("Edith");
        MainActivity main = profileTab();
        FragmentMyProfile tab = myProfile(main);
        tab.getView().findViewById(R.id.edit_profile).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());

        EditProfileActivity screen = Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
        waitWithFrames(() -> textView(screen.getWindow().getDecorView(), "First name") != null);
        assertEquals("Edith", row(screen, "First name").getText().toString());
        row(screen, "First name").setText("Edie");
        row(screen, "Last name").setText("Windsor");
        ((EditText) screen.findViewById(R.id.brief_intro)).setText("Gardener and painter");
        row(screen, "Birthday").performClick();
        DatePickerDialog picker = waitForDialog(DatePickerDialog.class);
        // DatePicker months count from 0, so 2 is March: 7 March 1988, shown as 07/03/1988.
        picker.updateDate(1988, 2, 7);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitWithFrames(() -> "07/03/1988".equals(row(screen, "Birthday").getText().toString()));
        screen.findViewById(R.id.changes).performClick();
        // Saving finishes the screen with RESULT_OK only after the server accepted the change.
        waitWithFrames(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        ResponseProfileWithRating saved = call(Jobify.getProfile());
        assertEquals("Edie Windsor", saved.getFullName());
        assertEquals("Gardener and painter", saved.getBriefIntro());
        // Formatted with Locale.US so the check does not depend on the machine's locale.
        assertEquals("07/03/1988", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(saved.getDateOfBirth()));
        assertEquals("Edie", Session.get().getProfile().getFirstName());
        assertEquals("Gardener and painter", Session.get().getProfile().getBriefIntro());

        // Hands the edit result back to MainActivity; this is what makes the tab show the new
        // name.
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
        waitWithFrames(() -> "Edie".equals(text(tab.getView(), R.id.textname)));

        // preview: my profile as others see it
        EditProfileActivity again = Robolectric.buildActivity(EditProfileActivity.class, EditProfileActivity.getIntent(main)).setup().get();
        waitWithFrames(() -> again.findViewById(R.id.preview) != null);
        again.findViewById(R.id.preview).performClick();
        waitWithFrames(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent preview = shadowOf(again).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), preview.getComponent().getClassName());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, preview).setup().get();
        waitWithFrames(() -> profile.findViewById(R.id.name) != null && "Edie Windsor".equals(text(profile.getWindow().getDecorView(), R.id.name)));
        assertEquals("Gardener and painter", text(profile.getWindow().getDecorView(), R.id.brief_intro));
        // The preview shows the user's own profile, so the request button is disabled.
        assertTrue(!profile.findViewById(R.id.buttonrequest).isEnabled());
        // The saved profile is the account logged in at the start.
        assertEquals(me, saved.getUserId());
    }

    @Test
    public void editedNamesStayInTheirRowsWhenTheScreenTurns() {
        logInAs("Rosa");
        Intent intent = EditProfileActivity.getIntent(RuntimeEnvironment.getApplication());
        ActivityController<EditProfileActivity> edit = Robolectric.buildActivity(EditProfileActivity.class, intent).setup();
        waitWithFrames(() -> textView(edit.get().getWindow().getDecorView(), "First name") != null);
        row(edit.get(), "First name").setText("Rosalind");
        row(edit.get(), "Last name").setText("Franklin");

        Bundle state = new Bundle();
        // Pause, save, stop and destroy, as when the screen turns; the new activity gets the same
        // intent and the saved bundle.
        edit.pause().saveInstanceState(state).stop().destroy();
        EditProfileActivity again = Robolectric.buildActivity(EditProfileActivity.class, intent).setup(state).get();
        waitWithFrames(() -> textView(again.getWindow().getDecorView(), "First name") != null);
        assertEquals("Rosalind", row(again, "First name").getText().toString());
        assertEquals("Franklin", row(again, "Last name").getText().toString());
    }

    @Test
    public void pickingALocationSendsThePointAndReturnsIt() {
        long me = logInAs("Lou");
        LocationActivity picker = Robolectric.buildActivity(LocationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class)).setup().get();
        GoogleMap map = ((MapView) picker.findViewById(R.id.map)).getMap();
        waitWithFrames(() -> map.getCameraPosition() != null);
        // Moves the map's camera to 33.89, 35.50 at zoom 12, as a drag by the user would.
        map.performCameraMove(new LatLng(33.89, 35.50), 12);
        picker.findViewById(R.id.select).performClick();
        waitWithFrames(picker::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The chosen point comes back as a LatLng under "location", matched to within 1e-9.
        LatLng chosen = shadowOf(picker).getResultIntent().getParcelableExtra("location");
        assertEquals(33.89, chosen.latitude, 1e-9);
        assertEquals(35.50, chosen.longitude, 1e-9);
        // the server keeps the point as my location: a talent added without one is placed there
        call(Jobify.addNewSkill(102, "", "", 10, 1, 1, false, null, null));
        // get(0) is the only talent, the one just added without a point.
        ResponseJobWithCategoryInfo talent = call(Jobify.getMySkills(me)).getSkills().get(0);
        assertEquals(33.89, talent.getLatitude(), 1e-9);
        assertEquals(35.50, talent.getLongitude(), 1e-9);
    }

    @Test
    public void missingNamesOrBirthdayAndAnUnmovedMapGiveTheirMessages() {
        logInAs("Nina");
        EditProfileActivity screen = Robolectric.buildActivity(EditProfileActivity.class,
                EditProfileActivity.getIntent(RuntimeEnvironment.getApplication())).setup().get();
        waitWithFrames(() -> textView(screen.getWindow().getDecorView(), "First name") != null);
        // A name of spaces only counts as missing.
        row(screen, "First name").setText("  ");
        screen.findViewById(R.id.changes).performClick();
        assertEquals("Please fill in the missing information.", ShadowToast.getTextOfLatestToast());
        row(screen, "First name").setText("Nina");
        row(screen, "Birthday").setText("");
        screen.findViewById(R.id.changes).performClick();
        // The second toast is waited for: the count reaches 2 only once this save attempt has been
        // refused too.
        waitWithFrames(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Please fill in the missing information.", ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());
        // The server still has the first name from before, so neither refused save reached it.
        assertEquals("Nina", call(Jobify.getProfile()).getFirstName());

        LocationActivity picker = Robolectric.buildActivity(LocationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class)).setup().get();
        // Selecting before the camera has moved is refused: a toast, the screen stays open, and no
        // result is set.
        picker.findViewById(R.id.select).performClick();
        assertEquals("Move the map to choose a location first.", ShadowToast.getTextOfLatestToast());
        assertTrue(!picker.isFinishing());
        assertNull(shadowOf(picker).getResultIntent());
    }
}
