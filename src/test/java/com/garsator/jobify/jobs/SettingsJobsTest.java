/*
 * Robolectric tests of the settings tab's rows, for a logged-in account and for a guest.
 * openSettings builds MainActivity on page 4 and waits until the settings fragment's view exists.
 * row then finds a row by scanning the container's children for a matching label. Tests tap rows
 * and check the effect in three places: the shared stub server through server(), the Session
 * singleton, and the dialogs or started intents that Robolectric records. Tests that never call
 * logIn run as a guest. openSettings, row, message and last are package-level so that
 * SettingsPurchaseJobsTest can reuse them.
 */
package com.garsator.jobify.jobs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.approteam.Jobify.R;
import com.garsator.jobify.activity.MainActivity;
import com.garsator.jobify.activity.SplashActivity;
import com.garsator.jobify.activity.SupportActivity;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.fragment.FragmentSettings;
import com.garsator.jobify.response.ResponseSession;
import com.garsator.jobify.session.Session;
import com.garsator.stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.garsator.jobify.TestJobifyApplication.call;
import static com.garsator.jobify.TestJobifyApplication.logIn;
import static com.garsator.jobify.TestJobifyApplication.server;
import static com.garsator.jobify.TestJobifyApplication.texts;
import static com.garsator.jobify.TestJobifyApplication.waitWithFrames;
import static com.garsator.jobify.TestJobifyApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab's jobs: notifications, currency, support, deactivate, invite/rate/privacy. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** MainActivity opened on the settings tab (page 4), as the bottom bar's last button leads. */
    static MainActivity openSettings() {
        // The "pos" extra selects the pager page, and the wait covers both adding the fragment and
        // creating its view, because row reads getView.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("pos", 4)).setup().get();
        waitFor(() -> settings(main) != null && settings(main).getView() != null);
        return main;
    }

    static Fragment settings(MainActivity main) {
        // Returns the first FragmentSettings in the activity's fragment manager, or null while
        // none has been added.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentSettings) {
                return f;
            }
        }
        return null;
    }

    /** The settings row whose label is the given string. */
    static View row(MainActivity main, int label) {
        // Every direct child of the container is treated as a row with an R.id.text label; the
        // label is compared with the resolved string of the resource id passed in.
        LinearLayout rows = settings(main).getView().findViewById(R.id.container);
        String text = main.getString(label);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.text)).getText().toString())) {
                return row;
            }
        }
        // Null when no row has the label; the guest test uses this to show that the deactivate row
        // is absent.
        return null;
    }

    static long userId(ResponseSession session) {
        return session.getProfile().getUserId();
    }

    @Test
    public void theNotificationsSwitchTurnsThemOffAndOnAtTheServerAndInTheSession() {
        // logIn returns the session; its user id is what the stub server's per-account queries
        // take.
        long me = userId(logIn("settings.notify@example.com", "Nora"));
        MainActivity main = openSettings();
        View row = row(main, R.string.notifications);
        // The switch is the second child of the row's inner container, so this lookup depends on
        // that layout order.
        SwitchCompat toggle = (SwitchCompat) ((ViewGroup) row.findViewById(R.id.container)).getChildAt(1);
        assertTrue(toggle.isChecked());

        // Tapping the whole row toggles the setting; the wait is on the server, and then the
        // switch and the session must agree with it.
        row.performClick();
        waitFor(() -> !server().notificationsOn(me));
        assertFalse(toggle.isChecked());
        assertFalse(Session.get().isNotification());

        row.performClick();
        waitFor(() -> server().notificationsOn(me));
        assertTrue(toggle.isChecked());
        assertTrue(Session.get().isNotification());
    }

    @Test
    public void theCurrencyRowListsTheServersCurrenciesAndSetsTheChosenOne() {
        long me = userId(logIn("settings.currency@example.com", "Cem"));
        MainActivity main = openSettings();
        View row = row(main, R.string.currency);
        ViewGroup inner = row.findViewById(R.id.container);
        // The chosen currency's code is the second child of the row's inner container; a new
        // account starts at "USD".
        TextView shown = (TextView) inner.getChildAt(1);
        assertEquals("USD", shown.getText().toString());

        // The picker opens from the inner container, not the outer row.
        inner.performClick();
        // The picker fills asynchronously, so the wait is for a showing dialog that already holds
        // its list.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.recycler) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView list = picker.findViewById(R.id.recycler);
        int all = list.getAdapter().getItemCount();
        EditText search = picker.findViewById(R.id.data);
        // Typing a code filters the adapter (fewer items than the full count), and clearing the
        // search restores every item.
        search.setText("GBP");
        assertTrue(list.getAdapter().getItemCount() < all);
        search.setText("");
        assertEquals(all, list.getAdapter().getItemCount());
        // An explicit measure and a tall layout make the RecyclerView bind its items as child
        // views, so every bound row can be checked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 100000);
        View euro = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            String code = ((TextView) item.findViewById(R.id.currorcode)).getText().toString();
            // Every listed code must be one of these nine.
            assertTrue(code, List.of("USD", "EUR", "GBP", "LBP", "AED", "SAR", "EGP", "JOD", "CAD").contains(code));
            if (euro == null && code.equals("EUR")) {
                euro = item;
            }
        }
        assertNotNull(euro);
        euro.performClick();

        // The change counts as done once the server stores EUR and the picker has closed; the
        // session and the row then follow.
        waitFor(() -> "EUR".equals(server().currency(me)) && !picker.isShowing());
        assertEquals("EUR", Session.get().getCurrency());
        assertEquals("EUR", shown.getText().toString());

        // A talent priced after the change shows its price in euros on my profile tab.
        call(Jobify.addNewSkill(101, "", "", 25, 1, 1, false, 33.89, 35.5));
        ShadowChoreographer.setPaused(true);
        MainActivity profile = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("pos", 0)).setup().get();
        waitWithFrames(() -> texts(profile.getWindow().getDecorView()).contains("€25" + profile.getString(R.string.per_session)));
    }

    @Test
    public void supportSendsMyMessageWithMyEmailAndClosesTheScreen() {
        logIn("settings.support@example.com", "Sami");
        MainActivity main = openSettings();
        row(main, R.string.support).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), next.getComponent().getClassName());

        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, next).setup().get();
        EditText email = support.findViewById(R.id.inputemail);
        // The support form is prefilled with the login email.
        assertEquals("settings.support@example.com", email.getText().toString());
        ((EditText) support.findViewById(R.id.inputtitle)).setText("Payment");
        ((EditText) support.findViewById(R.id.inputmessage)).setText("My card was refused.");
        support.findViewById(R.id.button).performClick();

        waitFor(support::isFinishing);
        // The stub server is shared across tests, so the newest message is the one this test sent.
        StubServer.SupportMessage sent = last(server().supportMessages());
        assertEquals("settings.support@example.com", sent.email());
        assertEquals("Payment", sent.title());
        assertEquals("My card was refused.", sent.message());
    }

    @Test
    public void anEmptySupportMessageGetsTheServersMessageAndTheScreenStays() {
        logIn("settings.support.empty@example.com", "Emre");
        // Built without an intent, after logIn, so the screen relies on the session alone.
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // The message count before the tap proves later that nothing was sent.
        int before = server().supportMessages().size();
        ((EditText) support.findViewById(R.id.inputtitle)).setText("Hello");
        support.findViewById(R.id.button).performClick();

        // With a title but no message, sending is refused with an AppCompat alert dialog instead.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("Please write your message.", message(shown));
        shown.dismiss();
        waitFor(() -> true);
        assertFalse(support.isFinishing());
        assertEquals(before, server().supportMessages().size());
    }

    @Test
    public void deactivatingAfterTheConfirmationLogsOutAndGoesToTheSplash() {
        ResponseSession session = logIn("settings.deactivate@example.com", "Dana");
        MainActivity main = openSettings();
        row(main, R.string.deactivate_account).performClick();
        // The confirmation is shown synchronously by the tap, so it is read without waiting.
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.deactivate_account_msg), message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(main::isFinishing);
        assertFalse(Session.get().isLoggedIn());
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The server ended the account's session too.
        Session.get().login(session);
        assertThrows(AssertionError.class, () -> call(Jobify.getProfile()));
    }

    @Test
    public void inviteRateAndPrivacySendTheIntentsTheirCodeBuilds() {
        logIn("settings.intents@example.com", "Ines");
        MainActivity main = openSettings();

        row(main, R.string.invite_your_friends).performClick();
        // Invite wraps a plain-text ACTION_SEND in a chooser; its text is two strings joined by a
        // newline.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(main.getString(R.string.invite_text) + '\n' + main.getString(R.string.invite_text_continued),
                share.getStringExtra(Intent.EXTRA_TEXT));

        row(main, R.string.rate_jobify).performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the store page for this app's own package name.
        assertEquals("market://details?id=" + main.getPackageName(), rate.getDataString());

        row(main, R.string.privacy_policy).performClick();
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://jobs.example/privacy", privacy.getDataString());
    }

    @Test
    public void aGuestGetsTheCreateProfilePromptOnEveryRowButPrivacy() {
        // No logIn, so the screen runs as a guest, and the deactivate row is not built at all.
        MainActivity main = openSettings();
        assertNull(row(main, R.string.deactivate_account));

        View notifications = row(main, R.string.notifications);
        // For a guest, tapping the row leaves notifications on, both on the switch and in the
        // session, and shows the create-profile prompt.
        notifications.performClick();
        SwitchCompat toggle = (SwitchCompat) ((ViewGroup) notifications.findViewById(R.id.container)).getChildAt(1);
        assertTrue(toggle.isChecked());
        assertTrue(Session.get().isNotification());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.utils_create_profile_message), message(prompt));
        prompt.dismiss();

        row(main, R.string.support).performClick();
        // Support starts no activity for a guest; accepting its prompt moves the pager to page 0.
        assertNull(shadowOf(main).getNextStartedActivity());
        androidx.appcompat.app.AlertDialog supportPrompt = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(supportPrompt.isShowing());
        supportPrompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

        // Privacy alone works for a guest, opening the same link as for an account.
        row(main, R.string.privacy_policy).performClick();
        assertEquals("http://jobs.example/privacy", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aGuestsTapOnTheNotificationsSwitchLeavesItOnAndOpensOnePrompt() {
        MainActivity main = openSettings();
        SwitchCompat toggle = (SwitchCompat) ((ViewGroup) row(main, R.string.notifications).findViewById(R.id.container)).getChildAt(1);
        // The count of shown dialogs is taken before the tap, to prove that exactly one prompt is
        // added.
        int shown = ShadowDialog.getShownDialogs().size();

        toggle.performClick();
        assertTrue(toggle.isChecked());
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(main.getString(R.string.utils_create_profile_message), message(ShadowDialog.getLatestDialog()));
    }

    /**
     * Reads the standard message TextView that AlertDialog layouts use.
     */
    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static <T> T last(List<T> list) {
        // Expects a non-empty list; an empty one makes get(-1) throw.
        return list.get(list.size() - 1);
    }
}
