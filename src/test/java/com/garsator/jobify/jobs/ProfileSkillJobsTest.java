/*
 * Robolectric tests that drive the profile tab's talent slots from start to finish, against the
 * stub server reached through the blocking call helper. Each test logs in with the base class
 * helpers and seeds the profile or talents. It opens MainActivity on the profile tab, taps a slot
 * or its delete button, and builds the screen the tap started from the intent read back with
 * getNextStartedActivity. Results are checked twice: once against the talents the server stored,
 * and once against the slot texts. For the slot texts, the same intent and RESULT_OK must first be
 * handed back to MainActivity with receiveResult, because Robolectric does not return an activity
 * result by itself.
 */
package com.garsator.jobify.jobs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.approteam.Jobify.R;
import com.garsator.jobify.activity.EditSkillActivity;
import com.garsator.jobify.activity.MainActivity;
import com.garsator.jobify.activity.NewSkillActivity;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.fragment.FragmentMyProfile;
import com.garsator.jobify.response.ResponseJobWithCategoryInfo;
import com.garsator.jobify.session.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.garsator.jobify.TestJobifyApplication.call;
import static com.garsator.jobify.TestJobifyApplication.waitWithFrames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding, editing and deleting a talent from the profile tab's slots. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSkillJobsTest extends ProfileJobsTestBase {

    /**
     * Reads the talents the server holds for this user, so assertions see what was saved rather
     * than what a screen shows.
     */
    private static List<ResponseJobWithCategoryInfo> serverTalents(long me) {
        return call(Jobify.getMySkills(me)).getSkills();
    }

    /**
     * Only the AppCompat dialog exposes getButton, hence the cast; performClick runs the button's
     * listener just as a tap would.
     */
    private static void confirm(DialogInterface dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
    }

    @Test
    public void anEmptySlotAddsATalentThroughCategoryIntroAndPrice() {
        long me = logInAs("Ada");
        // An empty intro leaves the profile without one, which is what makes the add flow insert
        // its intro step further down.
        pictureAndIntro("");
        MainActivity main = profileTab();
        FragmentMyProfile tab = myProfile(main);
        // The first slot of an account with no talents is the visible "Add talent" slot.
        waitWithFrames(() -> "Add talent".equals(slotText(tab, 0, R.id.text1)) && slot(tab, 0).getVisibility() == View.VISIBLE);

        slot(tab, 0).performClick();
        // This intent is kept so that the same request can be answered through receiveResult once
        // the add screen closes.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewSkillActivity.class.getName(), intent.getComponent().getClassName());
        NewSkillActivity add = Robolectric.buildActivity(NewSkillActivity.class, intent).setup().get();
        // Category first, then subcategory; "Plumbing" under "Home Services" is stored as category
        // 101, as asserted below.
        tap(add, "Home Services");
        tap(add, "Plumbing");
        // my intro is missing, so it is asked for before the price
        waitWithFrames(() -> add.findViewById(R.id.brief_intro) != null);
        ((EditText) add.findViewById(R.id.brief_intro)).setText("Twenty years under sinks");
        add.findViewById(R.id.buttondone).performClick();
        waitWithFrames(() -> add.findViewById(R.id.inputprice) != null && add.findViewById(R.id.inputprice).isShown());
        // The intro reaches the server as soon as the intro step is done, before any price is
        // entered.
        assertEquals("Twenty years under sinks", call(Jobify.getProfile()).getBriefIntro());
        ((EditText) add.findViewById(R.id.inputprice)).setText("30");
        // Choosing the per-session rate is what yields payment type 1 and the "/Session" suffix
        // checked below.
        add.findViewById(R.id.buttonrateservice).performClick();
        add.findViewById(R.id.button).performClick();

        // my first talent: the screen closes with it
        waitWithFrames(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        ResponseJobWithCategoryInfo talent = serverTalents(me).get(0);
        assertEquals(101, talent.getCategory().getId());
        assertEquals(30.0, talent.getRawFees(), 0);
        // Type 1 is per session; the next test seeds type 2 and sees "$25/Hour" with the hourly
        // button selected.
        assertEquals(1, talent.getPaymentType());
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        waitWithFrames(() -> "Plumbing".equals(slotText(tab, 0, R.id.text1)));
        assertEquals("$30/Session", slotText(tab, 0, R.id.text2));
        // With one talent stored, the next slot turns into the add slot.
        assertEquals("Add talent", slotText(tab, 1, R.id.text1));
    }

    @Test
    public void aFilledSlotChangesItsTalentsPrice() {
        long me = logInAs("Bo");
        pictureAndIntro("Music teacher");
        // Seeds category 202 (shown as "Music Lessons") at a fee of 25 and payment type 2
        // (hourly); the other arguments are passed as they stand.
        call(Jobify.addNewSkill(202, "", "", 25, 2, 1, false, 33.9, 35.5));
        MainActivity main = profileTab();
        FragmentMyProfile tab = myProfile(main);
        waitWithFrames(() -> "Music Lessons".equals(slotText(tab, 0, R.id.text1)));
        assertEquals("$25/Hour", slotText(tab, 0, R.id.text2));

        slot(tab, 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditSkillActivity.class.getName(), intent.getComponent().getClassName());
        EditSkillActivity edit = Robolectric.buildActivity(EditSkillActivity.class, intent).setup().get();
        waitWithFrames(() -> edit.findViewById(R.id.inputprice) != null);
        EditText price = edit.findViewById(R.id.inputprice);
        // The edit screen prefills the stored double as text, so 25 appears as "25.0".
        assertEquals("25.0", price.getText().toString());
        assertTrue(edit.findViewById(R.id.buttonratehourly).isSelected());
        assertEquals("Save changes", ((TextView) edit.findViewById(R.id.button)).getText().toString());
        price.setText("40");
        // Switching to per session together with the new price 40 produces "$40/Session" once the
        // result is delivered.
        edit.findViewById(R.id.buttonrateservice).performClick();
        edit.findViewById(R.id.button).performClick();
        waitWithFrames(edit::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(40.0, serverTalents(me).get(0).getRawFees(), 0);
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        waitWithFrames(() -> "$40/Session".equals(slotText(tab, 0, R.id.text2)));
        assertEquals("Music Lessons", slotText(tab, 0, R.id.text1));
    }

    @Test
    public void deletingTalentsEmptiesTheirSlotsTheLastOnlyAfterTheServersWarning() {
        long me = logInAs("Cleo");
        // Two talents fill slots 0 and 1 in the order they are added: 101 shows as "Plumbing" and
        // 401 as "Photography".
        call(Jobify.addNewSkill(101, "", "", 20, 1, 1, false, 33.9, 35.5));
        call(Jobify.addNewSkill(401, "", "", 90, 1, 1, false, 33.9, 35.5));
        MainActivity main = profileTab();
        FragmentMyProfile tab = myProfile(main);
        waitWithFrames(() -> "Photography".equals(slotText(tab, 1, R.id.text1)));

        // one of two: deleted once confirmed
        slot(tab, 1).findViewById(R.id.buttondelete).performClick();
        // The app's own confirmation dialog comes first, and it is the only one needed while
        // another talent remains.
        AlertDialog sure = waitForDialog(AlertDialog.class);
        assertEquals("Delete talent", ((TextView) sure.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        confirm(sure, AlertDialog.BUTTON_POSITIVE);
        waitWithFrames(() -> "Add talent".equals(slotText(tab, 1, R.id.text1)));
        assertEquals("Plumbing", slotText(tab, 0, R.id.text1));
        assertEquals(1, serverTalents(me).size());

        // the last one: the server warns first; "Cancel" keeps it, "Delete" removes it
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            slot(tab, 0).findViewById(R.id.buttondelete).performClick();
            confirm(waitForDialog(AlertDialog.class), AlertDialog.BUTTON_POSITIVE);
            // The warning only appears after a server round trip, so the wait is on a shown dialog
            // carrying that title rather than on the first dialog found.
            waitWithFrames(() -> shownDialog(AlertDialog.class) != null
                    && textView(shownDialog(AlertDialog.class).getWindow().getDecorView(), "Delete talent?") != null);
            AlertDialog warning = shownDialog(AlertDialog.class);
            assertTrue(((TextView) warning.findViewById(android.R.id.message)).getText().toString().startsWith("This is your only talent."));
            confirm(warning, button);
        }
        waitWithFrames(() -> "Add talent".equals(slotText(tab, 0, R.id.text1)));
        // With no talents left, only the first slot is offered, as "Add talent"; the second slot
        // is hidden.
        assertEquals(View.INVISIBLE, slot(tab, 1).getVisibility());
        assertTrue(serverTalents(me).isEmpty());
        // Deleting the last talent flags the home screen for a refresh through the shared session.
        assertTrue(Session.get().shouldUpdateHome);
    }

    @Test
    public void theIntroStepNeedsAPictureAndAnIntroAndThePriceStepAPrice() {
        long me = logInAs("Dee");
        // Opens the add screen directly, without MainActivity, passing only the category cache key
        // extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewSkillActivity.class).putExtra("mCategoryCache", "categories-newskill");
        NewSkillActivity add = Robolectric.buildActivity(NewSkillActivity.class, intent).setup().get();
        tap(add, "Lessons");
        tap(add, "Languages");
        waitWithFrames(() -> add.findViewById(R.id.buttondone) != null);
        ((EditText) add.findViewById(R.id.brief_intro)).setText("I teach French");
        // No picture has been set for this user yet, so the intro step is refused with the picture
        // toast.
        add.findViewById(R.id.buttondone).performClick();
        assertEquals("Please choose a profile picture first.", ShadowToast.getTextOfLatestToast());

        // Once a picture exists, an intro made of spaces alone still counts as missing.
        pictureAndIntro("");
        ((EditText) add.findViewById(R.id.brief_intro)).setText("   ");
        add.findViewById(R.id.buttondone).performClick();
        assertEquals("Please fill in the missing information.", ShadowToast.getTextOfLatestToast());
        // The count shows that each refusal produced exactly one toast.
        assertEquals(2, ShadowToast.shownToastCount());

        ((EditText) add.findViewById(R.id.brief_intro)).setText("I teach French");
        add.findViewById(R.id.buttondone).performClick();
        waitWithFrames(() -> add.findViewById(R.id.inputprice) != null && add.findViewById(R.id.inputprice).isShown());
        // The final button with no price entered is refused with a third toast; the screen stays
        // open and nothing is stored.
        add.findViewById(R.id.button).performClick();
        assertEquals("Please fill in the missing information.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowToast.shownToastCount());
        assertFalse(add.isFinishing());
        assertTrue(serverTalents(me).isEmpty());
    }
}
