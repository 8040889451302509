/*
 * Drives the account screens end to end under Robolectric: Facebook login, sign-up by email or
 * phone, completing a new account, migrating an account an older version left, and how the app
 * reacts when the server ends a session, forgets a device or demands an update. Each test builds
 * activities itself, clicks their views, and follows the intent a finishing activity starts into
 * the next screen. The helpers share only the global Session, the cache and the server's recorded
 * codes, so most tests use a random e-mail or token to start from an account no other test
 * touched. After each test, requestsAnswered drains outstanding requests before the next test
 * begins.
 */
package com.garsator.jobify.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.garsator.android.cache.Cacher;
import com.garsator.android.comm.Request;
import com.garsator.android.utils.Utils;
import com.garsator.jobify.TestJobifyApplication;
import com.garsator.jobify.activity.EditProfileActivity;
import com.garsator.jobify.activity.MainActivity;
import com.garsator.jobify.activity.MigrationActivity;
import com.garsator.jobify.activity.NewUserActivity;
import com.garsator.jobify.activity.SignupActivity;
import com.garsator.jobify.activity.SplashActivity;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.fragment.FragmentLogin;
import com.garsator.jobify.fragment.FragmentMigration;
import com.garsator.jobify.fragment.FragmentMyProfile;
import com.garsator.jobify.fragment.FragmentNewUser;
import com.garsator.jobify.fragment.FragmentSignup;
import com.garsator.jobify.fragment.FragmentVerify;
import com.garsator.jobify.response.ResponseProfileWithRating;
import com.garsator.jobify.response.ResponseRegisterEmail;
import com.garsator.jobify.response.ResponseSession;
import com.garsator.jobify.session.Session;
import com.garsator.stubs.phone.PhoneAuthService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import static com.garsator.jobify.TestJobifyApplication.call;
import static com.garsator.jobify.TestJobifyApplication.texts;
import static com.garsator.jobify.TestJobifyApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Lets the requests still running answer within this test, so none reaches a window of the
     * next one.
     */
    @After
    public void requestsAnswered() {
        // Polls until no thread has a request frame on its stack, then idles the main looper so
        // any callbacks those requests posted run here and not in the next test.
        waitFor(() -> !requestRunning());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A request counts as running while any thread's current stack has a frame in the Request
     * class; checking class names on every stack avoids needing a handle to the request itself.
     */
    private static boolean requestRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(Request.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The texts of the dialog the app shows last, once it is an alert (not the loader). */
    private static List<String> alert() {
        // The latest dialog may still be the loader while a request is out, so this waits until it
        // is an androidx AlertDialog before reading its texts from the window's view tree.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The fragment of the given type that the activity shows, or null. */
    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        // Idles first so pending fragment transactions have run and the fragment list is current.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A fragment that is added but has no view yet, or no longer has one, is not counted
            // as shown.
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The view of the fragment of the given type that the activity shows. */
    private static View screen(FragmentActivity activity, Class<? extends Fragment> type) {
        // Throws instead of returning null, so a missing screen fails the test with the fragment's
        // name rather than with a NullPointerException later.
        Fragment fragment = shown(activity, type);
        if (fragment == null) {
            throw new AssertionError("no " + type.getSimpleName() + " shown");
        }
        return fragment.getView();
    }

    /**
     * Plays Facebook's login screen, which can't be reached here: the login the app started answers
     * as the SDK's FacebookActivity does after a successful login, with an access token for it.
     */
    private static void facebookAnswers(Activity host, String token) throws Exception {
        // The app must have started the SDK's login activity for a result; this takes that intent
        // and reads back the login request the app put into it.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());
        Bundle extras = started.intent.getBundleExtra("com.facebook.LoginFragment:Request");
        Parcelable request = extras.getParcelable("request");
        // The token is valid for one hour from now (3600000 ms) and grants the public profile and
        // e-mail permissions.
        AccessToken accessToken = new AccessToken(token, "jobify-test-app", "10001", Arrays.asList("public_profile", "email"),
                Collections.emptyList(), Collections.emptyList(), AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000), new Date(), new Date(System.currentTimeMillis() + 3600000));
        // The token result is built by the SDK's own createTokenResult factory, reached by
        // reflection with setAccessible, so the answer has the form the SDK expects to read back.
        Class<?> requestType = Class.forName("com.facebook.login.LoginClient$Request");
        Method create = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", requestType, AccessToken.class);
        create.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) create.invoke(null, request, accessToken));
        // Delivering RESULT_OK to the activity that asked runs the app's Facebook callback as if
        // the user had finished logging in.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void aNewUserLogsInWithFacebookAndIsAskedToCompleteTheAccount() throws Exception {
        // A random token is one the server has not seen, so the login creates a fresh account.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen(main, FragmentLogin.class).findViewById(R.id.button_facebook).performClick();
        facebookAnswers(main, "fb-" + UUID.randomUUID());

        // After the login the app finishes the main screen and starts the next one, so the test
        // waits for the finish before reading the started intent.
        waitFor(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NewUserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Session.get().isLoggedIn());
        // The session marks the account as new, which is why the app leads to NewUserActivity and
        // not back to the main screen.
        assertTrue(Session.get().newUser);
    }

    @Test
    public void aReturningFacebookUserComesBackToTheMainScreenShowingTheProfile() throws Exception {
        String token = "fb-" + UUID.randomUUID();
        // The account is prepared through direct calls: log in with the token and save a complete
        // profile. Invalidating the session then leaves the app logged out, while the server still
        // knows this token's account.
        Session.get().login(call(Jobify.fbLogin(token)));
        call(Jobify.insertUserProfile("Karim", "Tester", "12/05/1990", "", false));
        Session.get().invalidateSession();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen(main, FragmentLogin.class).findViewById(R.id.button_facebook).performClick();
        facebookAnswers(main, token);

        waitFor(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen the app restarts is built from the started intent, so it sees the same
        // extras the app passed.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(texts(screen(again, FragmentMyProfile.class)).contains("Karim"));
    }

    /** The guest's login tab in the main screen leads to the Jobify sign-up. */
    private static SignupActivity openSignup() {
        // A guest starts on the login fragment; its app button starts SignupActivity, which is
        // built from that intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen(main, FragmentLogin.class).findViewById(R.id.button_jobify).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SignupActivity.class, next).setup().get();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Fills the sign-up form and continues. */
    private static void signUp(SignupActivity signup, String email, String phone) {
        // An empty string for one field picks the other route: a blank phone means sign-up by
        // e-mail, and a blank e-mail means by phone.
        View form = screen(signup, FragmentSignup.class);
        type(form, R.id.inputemail, email);
        type(form, R.id.inputphone, phone);
        form.findViewById(R.id.buttoncontinue).performClick();
    }

    /** Waits for the code screen the app shows after the sign-up form. */
    private static void codeScreen(SignupActivity signup) {
        // The code screen appears only after the server has answered the sign-up, so this waits
        // rather than checking once.
        waitFor(() -> shown(signup, FragmentVerify.class) != null);
    }

    private static void verify(SignupActivity signup, String code) {
        View screen = screen(signup, FragmentVerify.class);
        type(screen, R.id.inputverificationcode, code);
        screen.findViewById(R.id.buttonverify).performClick();
    }

    @Test
    public void aUserSignsUpByEmailWithTheCodeTheServerSent() {
        // A random address makes each run register a new e-mail, so the server's last code for it
        // belongs to this run.
        String email = "email." + UUID.randomUUID() + "@example.com";
        SignupActivity signup = openSignup();
        signUp(signup, email, "");
        codeScreen(signup);
        // The code comes from the server's record of what it last sent to this address.
        verify(signup, TestJobifyApplication.server().lastCode(email));

        waitFor(signup::isFinishing);
        Intent next = shadowOf(signup).getNextStartedActivity();
        assertEquals(NewUserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Session.get().isLoggedIn());
        // The account's first e-mail connection is the address just verified.
        assertEquals(email, Session.get().getProfile().getConnections().getEmailConnections().get(0).getEmail());
    }

    @Test
    public void aWrongEmailCodeShowsTheServersRefusalAndStaysLoggedOut() {
        String email = "wrong." + UUID.randomUUID() + "@example.com";
        SignupActivity signup = openSignup();
        signUp(signup, email, "");
        codeScreen(signup);
        // Any code but the sent one will do: e.g. 4821 becomes 4822, and 9999 becomes 1000 rather
        // than 10000.
        int code = Integer.parseInt(TestJobifyApplication.server().lastCode(email));
        verify(signup, String.valueOf(code == 9999 ? 1000 : code + 1));

        // The refusal text comes from the server's answer, shown in an alert; the session stays
        // logged out and the sign-up screen stays open.
        assertTrue(alert().contains("The code you entered is not correct."));
        assertFalse(Session.get().isLoggedIn());
        assertFalse(signup.isFinishing());
    }

    @Test
    public void theSignupFormWantsEitherAnEmailOrAPhoneAndTheCodeScreenTheRightCode() {
        SignupActivity signup = openSignup();
        // Filling both fields is refused with a toast before any request, and so is filling
        // neither.
        signUp(signup, "both@example.com", "3123456");
        assertEquals(signup.getString(R.string.phone_or_email), ShadowToast.getTextOfLatestToast());
        signUp(signup, "", "");
        assertEquals(signup.getString(R.string.enter_phone_or_email), ShadowToast.getTextOfLatestToast());

        String email = "blank." + UUID.randomUUID() + "@example.com";
        signUp(signup, email, "");
        codeScreen(signup);
        // A code of only spaces is refused locally with the missing-data toast.
        verify(signup, "  ");
        assertEquals(signup.getString(R.string.fill_missing_data), ShadowToast.getTextOfLatestToast());

        SignupActivity byPhone = openSignup();
        // nextInt(899999) gives 0 to 899998, so the number is "3" followed by 100000 to 999998,
        // e.g. 3100000.
        signUp(byPhone, "", "3" + (100000 + new Random().nextInt(899999)));
        codeScreen(byPhone);
        // This refusal comes from the phone verification, not from the server's e-mail check, and
        // it leaves the session logged out.
        verify(byPhone, "000000x");
        assertEquals("The verification code is invalid.", ShadowToast.getTextOfLatestToast());
        assertFalse(Session.get().isLoggedIn());
        assertFalse(byPhone.isFinishing());
    }

    @Test
    public void aUserSignsUpByPhoneWithACountryFromThePicker() {
        // 3000000 plus 0 to 999998 gives a seven-digit number starting with 3.
        String number = String.valueOf(3000000 + new Random().nextInt(999999));
        SignupActivity signup = openSignup();
        View form = screen(signup, FragmentSignup.class);
        // The dial code opens a country picker dialog; typing in its field filters the list, and
        // idling lets the recycler bind the filtered rows before the first one is tapped.
        form.findViewById(R.id.phonecode).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.data)).setText("Lebanon");
        RecyclerView countries = picker.findViewById(R.id.recycler);
        shadowOf(Looper.getMainLooper()).idle();
        countries.getChildAt(0).performClick();
        // Choosing a country writes its dial code beside the phone field and closes the picker.
        assertEquals("+961", ((TextView) form.findViewById(R.id.dial)).getText().toString());
        assertFalse(picker.isShowing());

        signUp(signup, "", number);
        codeScreen(signup);
        // The phone verification knows the number with its dial code prefixed, so the last code is
        // looked up under "+961" plus the typed number.
        verify(signup, PhoneAuthService.lastCode("+961" + number));

        waitFor(signup::isFinishing);
        Intent next = shadowOf(signup).getNextStartedActivity();
        assertEquals(NewUserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Session.get().isLoggedIn());
        assertEquals("+961" + number, Session.get().getProfile().getConnections().getPhoneConnections().get(0).getPhone());
    }

    /** A 1x1 PNG, as a gallery app hands it on. */
    private static final byte[] PICTURE = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", android.util.Base64.DEFAULT);

    /** Signs a fresh user up by email, as the sign-up screens do, without completing the account. */
    private static void newUserLoggedIn(String email) {
        // Signs up through direct calls: register the address, then verify with the code the
        // server recorded. The session that comes back belongs to an account with no profile yet.
        ResponseRegisterEmail registration = call(Jobify.registerEmail(email));
        Session.get().login(call(Jobify.verifyEmail(email, registration.getVerificationId(),
                Integer.parseInt(TestJobifyApplication.server().lastCode(email)))));
    }

    private static void pickBirthday(View screen, int year, int month, int day) {
        // Robolectric shows the date picker as the latest dialog. The month is zero-based, as in
        // Android's date picker, so month 4 is May. Idling after the positive button lets the
        // app's date callback run.
        screen.findViewById(R.id.dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills in names and birthday (Nadia Haddad, 12/05/1990) and saves: the account is complete and the main screen follows. */
    private static void completesToTheMainScreen(NewUserActivity newUser, View screen) {
        type(screen, R.id.first_name, "Nadia");
        type(screen, R.id.last_name, "Haddad");
        // 1990, month 4, day 12 is what the profile later stores as 12/05/1990.
        pickBirthday(screen, 1990, 4, 12);
        screen.findViewById(R.id.changes).performClick();

        // Saving makes the app finish this screen and start the main one, and the session no
        // longer marks the user as new.
        waitFor(newUser::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(newUser).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Session.get().newUser);
    }

    @Test
    public void aNewUserCompletesTheAccountWithNamesBirthdayAndPicture() {
        String email = "new." + UUID.randomUUID() + "@example.com";
        newUserLoggedIn(email);
        // The new-user screen needs no extras; it reads the logged-in session, which is why the
        // address shows on it.
        NewUserActivity newUser = Robolectric.buildActivity(NewUserActivity.class).setup().get();
        View screen = screen(newUser, FragmentNewUser.class);
        assertTrue(texts(screen).contains(email));

        // The picture: chosen from the gallery, then uploaded.
        screen.findViewById(R.id.imageprofile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult gallery = shadowOf(newUser).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        Uri picture = Uri.parse("content://com.example.gallery/pictures/7");
        // The picture's bytes are registered with the content resolver under the uri, so the app
        // can read them when the gallery's result hands it that uri.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(PICTURE));
        shadowOf(newUser).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // The upload is done once the session's picture is no longer the default value it starts
        // with.
        waitFor(() -> !"0:defaults/user.png".equals(Session.get().getProfile().getProfilePicture()));

        completesToTheMainScreen(newUser, screen);
        assertEquals("Nadia", Session.get().getProfile().getFirstName());
        assertEquals("12/05/1990", Session.get().getProfile().getDob());
        // Reading the profile back from the server shows the saved names and the uploaded picture
        // reached it, not only the local session.
        ResponseProfileWithRating onServer = call(Jobify.getProfile());
        assertEquals("Haddad", onServer.getLastName());
        assertEquals(Session.get().getProfile().getProfilePicture(), onServer.getProfilePicture());
    }

    @Test
    public void aNewUserNeedsNamesBirthdayAndPictureOrLogsInWithAnotherAccount() {
        newUserLoggedIn("incomplete." + UUID.randomUUID() + "@example.com");
        NewUserActivity newUser = Robolectric.buildActivity(NewUserActivity.class).setup().get();
        View screen = screen(newUser, FragmentNewUser.class);

        // The last name is left blank, so saving is refused with the missing-data toast.
        type(screen, R.id.first_name, "Nadia");
        pickBirthday(screen, 1990, 4, 12);
        screen.findViewById(R.id.changes).performClick();
        assertEquals(newUser.getString(R.string.fill_missing_data), ShadowToast.getTextOfLatestToast());

        // With the names and birthday filled but no picture, saving is refused with a different
        // toast and the screen stays open.
        type(screen, R.id.last_name, "Haddad");
        screen.findViewById(R.id.changes).performClick();
        assertEquals(newUser.getString(R.string.missing_profile), ShadowToast.getTextOfLatestToast());
        assertFalse(newUser.isFinishing());

        // Choosing another account logs the user out and returns to the main screen with pos 0.
        screen.findViewById(R.id.anotheraccount).performClick();
        assertFalse(Session.get().isLoggedIn());
        Intent next = shadowOf(newUser).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("pos", -1));
    }

    /**
     * An account an older app version left on this device: its profile is in the cache, but this
     * version has no session for it.
     */
    private static void leftByAnOlderVersion(ResponseSession account) {
        // Logging in and then invalidating leaves no session, while the profile stays cached under
        // "profile"; that combination is what the splash reads as an account left behind.
        Session.get().login(account);
        Session.get().invalidateSession();
        Cacher.get().setSerializable("profile", account.getProfile());
    }

    /** Launches the app and follows the splash to the migration it finds. */
    private static MigrationActivity migrationFromTheSplash() {
        // Location permission is granted up front. idleFor then runs the splash's main-looper
        // tasks due within two seconds before the test waits for the splash to finish.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MigrationActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MigrationActivity.class, next).setup().get();
    }

    @Test
    public void anOldAccountIsMigratedWithACodeSentToItsEmail() {
        String email = "old." + UUID.randomUUID() + "@example.com";
        // The account is logged in through the test application and then stripped of its session,
        // so only its cached profile remains.
        leftByAnOlderVersion(TestJobifyApplication.logIn(email, "Rami"));
        MigrationActivity migration = migrationFromTheSplash();

        View first = screen(migration, FragmentMigration.class);
        // The migration screen greets the cached profile by first name.
        assertTrue(texts(first).contains("Welcome back, Rami! Confirm your account to continue."));
        type(first, R.id.inputvalue, email);
        first.findViewById(R.id.buttoncontinue).performClick();
        // The code screen follows only after the server has sent the code, so the test waits for
        // it before reading its text.
        waitFor(() -> shown(migration, FragmentVerify.class) != null);
        View verify = screen(migration, FragmentVerify.class);
        assertTrue(texts(verify).contains("We sent a code to " + email + ". Enter it below."));
        type(verify, R.id.inputverificationcode, TestJobifyApplication.server().lastCode(email));
        verify.findViewById(R.id.buttonverify).performClick();

        // The verified migration finishes into the main screen with the session restored for the
        // cached account.
        waitFor(migration::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(migration).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Session.get().isLoggedIn());
        assertEquals("Rami", Session.get().getProfile().getFirstName());
    }

    @Test
    public void aMigrationWantsAValueOrFacebookAndANewAccountIsCompletedBeforeTheMainScreen() throws Exception {
        String token = "fb-" + UUID.randomUUID();
        // The account comes from a Facebook login and has no profile yet, so after migrating it is
        // still a new user.
        leftByAnOlderVersion(call(Jobify.fbLogin(token)));
        MigrationActivity migration = migrationFromTheSplash();
        View first = screen(migration, FragmentMigration.class);
        // A value of only spaces is refused with the missing-data toast before any request.
        type(first, R.id.inputvalue, " ");
        first.findViewById(R.id.buttoncontinue).performClick();
        assertEquals(migration.getString(R.string.fill_missing_data), ShadowToast.getTextOfLatestToast());

        first.findViewById(R.id.button_facebook).performClick();
        // The Facebook button starts the same SDK login as the login screen, answered here with
        // the same token so it reaches the same account.
        facebookAnswers(migration, token);

        waitFor(migration::isFinishing);
        Intent next = shadowOf(migration).getNextStartedActivity();
        assertEquals(NewUserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Session.get().isLoggedIn());

        // The new-user screen refuses to save without a picture, so one is uploaded through a
        // direct call and set on the session before the screen is built.
        Session.get().setProfilePicture(call(Jobify.uploadProfilePicture(PICTURE)).getImage());
        NewUserActivity newUser = Robolectric.buildActivity(NewUserActivity.class, next).setup().get();
        completesToTheMainScreen(newUser, screen(newUser, FragmentNewUser.class));
    }

    /** The logged-in user saves the own profile unchanged, from the edit screen. */
    private static EditProfileActivity saveProfile() {
        // Nothing is edited; saving only sends the profile, so the test sees how the app handles
        // the server's answer to that request.
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, EditProfileActivity.getIntent(RuntimeEnvironment.getApplication())).setup().get();
        edit.findViewById(R.id.changes).performClick();
        return edit;
    }

    private static Intent restarted(Activity activity) {
        // Each use here expects the request to end with the activity finishing and starting
        // another, which is returned.
        waitFor(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aSessionTheServerEndedLogsTheUserOutAndRestartsTheSplash() {
        TestJobifyApplication.logIn("ended." + UUID.randomUUID() + "@example.com", "Lina");
        int device = Session.get().getDeviceId();
        // Another sign-in on this device ends the app's session on the server.
        String other = "other." + UUID.randomUUID() + "@example.com";
        // Verifying another address on the same device logs that device into a second account,
        // which per the comment above ends the first session on the server.
        ResponseRegisterEmail registration = call(Jobify.registerEmail(other));
        call(Jobify.verifyEmail(other, registration.getVerificationId(), Integer.parseInt(TestJobifyApplication.server().lastCode(other))));

        // The next request, saving the profile, meets the ended session: the app logs out and
        // restarts at the splash.
        Intent next = restarted(saveProfile());
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(Session.get().isLoggedIn());
        // Logging out keeps the device id, so the device is not registered anew.
        assertEquals(device, Session.get().getDeviceId());
    }

    @Test
    public void aDeviceTheServerDoesNotKnowIsForgottenAndTheAppStartsAgainAsAGuest() {
        TestJobifyApplication.logIn("device." + UUID.randomUUID() + "@example.com", "Omar");
        // A bare 200 response whose deviceId header carries an id the server never issued, handed
        // straight to the session as though a request had received it.
        okhttp3.Response unknownDevice = new okhttp3.Response.Builder().request(new okhttp3.Request.Builder().url("http://127.0.0.1/").build())
                .protocol(okhttp3.Protocol.HTTP_1_1).code(200).message("OK").header("deviceId", "987654321").build();
        Session.get().handle(null, unknownDevice, null);

        // After that, saving the profile restarts the app at the splash, logged out.
        Intent next = restarted(saveProfile());
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(Session.get().isLoggedIn());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Following the splash into the main screen shows the guest home once it has loaded, and
        // by then the device id is no longer the unknown one.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("Home Services"));
        assertNotEquals(987654321, Session.get().getDeviceId());
    }

    @Test
    public void anOutdatedAppIsToldToUpdateAndOpensTheStorePage() {
        TestJobifyApplication.logIn("update." + UUID.randomUUID() + "@example.com", "Sami");
        // Setting the minimum version one above the app's version code makes this app outdated on
        // its next request.
        TestJobifyApplication.server().setMinimumVersion(Utils.getVersionCode(RuntimeEnvironment.getApplication()) + 1);
        try {
            EditProfileActivity edit = saveProfile();
            List<String> told = alert();
            assertTrue(told.contains("Please update Jobify to keep using it."));
            // Dismissing the update alert is what makes the app finish and open the store page for
            // its own package; the user stays logged in.
            ShadowDialog.getLatestDialog().dismiss();
            Intent store = restarted(edit);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=" + edit.getPackageName(), store.getDataString());
            assertTrue(Session.get().isLoggedIn());
        } finally {
            // Resetting the minimum to 0 in finally keeps later tests from being refused even when
            // an assertion above fails.
            TestJobifyApplication.server().setMinimumVersion(0);
        }
    }
}
