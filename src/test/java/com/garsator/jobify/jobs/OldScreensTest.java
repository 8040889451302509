/*
 * Drives screens through Robolectric against the stub server that TestJobifyApplication provides:
 * login by email or phone, the story viewer, the messages list, and a tasker's profile with its
 * menu. Most tests first log in through the server, then read what the server holds to get the
 * expected values, then build the screen and check the text found anywhere under the window.
 * show() and one test hold back the AsyncTask work started during setup and release it afterwards.
 * This lets the answers reach fragments that are already on screen. FragmentMessages and
 * FragmentProfileNew need the activity around them to implement their listener, so they run inside
 * the nested MessagesHost and ProfileHost.
 */
package com.garsator.jobify.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.approteam.Jobify.R;
import com.garsator.jobify.activity.ConversationActivity;
import com.garsator.jobify.activity.LoginActivity;
import com.garsator.jobify.activity.NewUserActivity;
import com.garsator.jobify.activity.PreviewMyProfileActivity;
import com.garsator.jobify.activity.ProfileActivity;
import com.garsator.jobify.activity.RequestActivity;
import com.garsator.jobify.activity.ReviewsActivity;
import com.garsator.jobify.activity.StoryActivity;
import com.garsator.jobify.base.JobifyActivity;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.firebase.messaging.FirebaseMessagingServices;
import com.garsator.jobify.fragment.FragmentMessages;
import com.garsator.jobify.fragment.FragmentProfileNew;
import com.garsator.jobify.fragment.FragmentStory;
import com.garsator.jobify.response.ResponseCategoryInfo;
import com.garsator.jobify.response.ResponseJobBase;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;
import com.garsator.jobify.response.ResponseMessageUser;
import com.garsator.jobify.response.ResponseProfileFinal;
import com.garsator.jobify.response.ResponseProfileWithRating;
import com.garsator.jobify.response.ResponseSession;
import com.garsator.jobify.session.Session;
import com.garsator.jobify.widget.StoriesProgressView;
import com.garsator.stubs.phone.PhoneAuthService;
import com.garsator.stubs.server.StubServer;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import static com.garsator.jobify.TestJobifyApplication.call;
import static com.garsator.jobify.TestJobifyApplication.logIn;
import static com.garsator.jobify.TestJobifyApplication.server;
import static com.garsator.jobify.TestJobifyApplication.texts;
import static com.garsator.jobify.TestJobifyApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens from other versions of the app: each opens from its intent (or in a host that
 * implements its listener, as its code expects) and shows what the replacement server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    /** A 1x1 PNG, for a gallery photo. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    private static String email() {
        // A random UUID gives each call its own address, so every sign-up or logIn makes a fresh
        // account and tests do not share server state.
        return "old-" + UUID.randomUUID() + "@example.com";
    }

    private static View root(Activity activity) {
        // The decor view holds the whole window, so texts() also finds text from fragments and the
        // action bar.
        return activity.getWindow().getDecorView();
    }

    /**
     * Sets the activity up with the requests its fragments send held until it is on screen: on a
     * device the answers come after the first frame, and a fragment not yet shown drops them.
     */
    private static <T extends Activity> T show(Class<T> type, Intent intent) {
        List<Runnable> requests = new ArrayList<>();
        // While overridden, each AsyncTask the activity starts is added to the list instead of
        // running.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        T activity;
        try {
            activity = Robolectric.buildActivity(type, intent).setup().get();
        } finally {
            // Done in finally so a failing setup cannot leave every later test's AsyncTasks queued
            // and never run.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // Released in the order they were started, onto the real thread pool, once setup has
        // finished and the fragments are attached.
        requests.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        return activity;
    }

    /** The first two taskers of the home page that have photos (a story shows at least one). */
    private static ArrayList<ResponseJobWithCategoryIdProfile> homeTaskersWithPhotos() {
        ArrayList<ResponseJobWithCategoryIdProfile> stories = new ArrayList<>();
        for (ResponseJobWithCategoryIdProfile tasker : call(Jobify.getHome(0, 0)).getProfiles()) {
            // The && short-circuits, so once two taskers are collected no further photo requests
            // are made. If the home page has fewer than two such taskers, the list is shorter and
            // callers fail at get(1).
            if (stories.size() < 2 && photos(tasker) > 0) {
                stories.add(tasker);
            }
        }
        return stories;
    }

    private static int photos(ResponseJobWithCategoryIdProfile tasker) {
        // Only the first page of photos is counted, so a tasker with more than one page is counted
        // at one page's size.
        return call(Jobify.getMyPhotos(1, tasker.getProfile().getUserId())).getImages().size();
    }

    /** The story page the pager shows. */
    private static View shownStory(StoryActivity story) {
        for (Fragment page : story.getSupportFragmentManager().getFragments()) {
            // The pager keeps neighbouring pages alive in the fragment manager too, so the visible
            // hint is what picks out the current one.
            if (page instanceof FragmentStory && page.getUserVisibleHint()) {
                return page.getView();
            }
        }
        throw new AssertionError("no story shown");
    }

    @Test
    public void loginActivitySignsUpByEmailAndVerifiesTheCode() {
        String email = email();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Opens the email and phone form; the idle below runs what the click posted, so the form's
        // fields exist.
        login.findViewById(R.id.button_jobify).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) login.findViewById(R.id.inputemail)).setText(email);
        login.findViewById(R.id.buttoncontinue).performClick();
        // The code field appears only after the server has answered the continue request.
        waitFor(() -> login.findViewById(R.id.inputverificationcode) != null);

        ((EditText) login.findViewById(R.id.inputverificationcode)).setText(server().lastCode(email));
        login.findViewById(R.id.buttonverify).performClick();
        waitFor(() -> login.isFinishing());
        // A new account goes to NewUserActivity, and the login screen finishes.
        assertEquals(NewUserActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Session.get().isLoggedIn());
    }

    @Test
    public void loginActivityAsksForEitherAnEmailOrAPhoneNumber() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.button_jobify).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Both fields empty gives the enter_phone_or_email toast.
        login.findViewById(R.id.buttoncontinue).performClick();
        assertEquals(login.getString(R.string.enter_phone_or_email), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.inputemail)).setText(email());
        ((EditText) login.findViewById(R.id.inputphone)).setText("3123456");
        // Both fields filled is also refused: the toast asks for one or the other, and no code
        // field appears.
        login.findViewById(R.id.buttoncontinue).performClick();
        assertEquals(login.getString(R.string.phone_or_email), ShadowToast.getTextOfLatestToast());
        assertNull(login.findViewById(R.id.inputverificationcode));
    }

    @Test
    public void loginActivitySignsUpByPhoneWithTheTextedCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.button_jobify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Changes per run so each sign-up uses a new number. For example, nanoTime ending in
        // 1234567 gives "71234567", and a small remainder such as 42 gives the shorter "742".
        String phone = "7" + (System.nanoTime() % 10000000);
        // The phone stub keeps codes under the full number, which is the dial prefix shown on the
        // screen followed by the typed digits.
        String number = ((TextView) login.findViewById(R.id.dial)).getText() + phone;
        ((EditText) login.findViewById(R.id.inputphone)).setText(phone);
        login.findViewById(R.id.buttoncontinue).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) login.findViewById(R.id.inputverificationcode)).setText(PhoneAuthService.lastCode(number));
        login.findViewById(R.id.buttonverify).performClick();
        waitFor(() -> login.isFinishing());
        assertEquals(NewUserActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Session.get().isLoggedIn());
    }

    @Test
    public void storySkipsThroughATaskersPhotosToTheNextTaskerAndClosesAfterTheLast() {
        logIn(email(), "Sven");
        ArrayList<ResponseJobWithCategoryIdProfile> stories = homeTaskersWithPhotos();
        StoryActivity story = Robolectric.buildActivity(StoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoryActivity.class).putExtra("allStories", stories)).setup().get();
        ViewPager pager = story.findViewById(R.id.pager);
        // The adapter is set only once the stories have loaded.
        waitFor(() -> pager.getAdapter() != null);

        // Each tap skips one photo (the looper is not idled, as that lets the 3 s timers run too);
        // after the tasker's last photo the next tasker's story shows.
        int firstPhotos = photos(stories.get(0));
        int lastPhotos = photos(stories.get(1));
        int taps = 0;
        // taps++ is tested after the pager check, so at most firstPhotos clicks are made. With 3
        // photos the first two clicks move through the photos and the third moves to page 1, which
        // ends the loop.
        while (pager.getCurrentItem() == 0 && taps++ < firstPhotos) {
            shownStory(story).findViewById(R.id.skip).performClick();
        }
        assertEquals(1, pager.getCurrentItem());
        assertTrue(texts(shownStory(story)).contains(stories.get(1).getProfile().getFullName()));

        // Past the last tasker's last photo the screen closes.
        taps = 0;
        while (!story.isFinishing() && taps++ < lastPhotos) {
            // There is no page after 1, so the pager must never move; the last tasker's end has to
            // finish the screen instead.
            assertEquals(1, pager.getCurrentItem());
            shownStory(story).findViewById(R.id.skip).performClick();
        }
        assertTrue(story.isFinishing());
    }

    @Test
    public void storyActivityShowsTheChosenTaskersPhotosAndOpensTheTaskersProfile() {
        logIn(email(), "Stella");
        ArrayList<ResponseJobWithCategoryIdProfile> stories = homeTaskersWithPhotos();
        ResponseJobWithCategoryIdProfile second = stories.get(1);
        int photos = photos(second);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryActivity.class)
                .putExtra("allStories", stories).putExtra("pos", 1);
        StoryActivity story = Robolectric.buildActivity(StoryActivity.class, intent).setup().get();
        ViewPager pager = story.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(texts(shownStory(story)).contains(second.getProfile().getFullName()));
        // The progress view has one child per photo, which should match the first-page count from
        // the server.
        assertEquals(photos, ((StoriesProgressView) shownStory(story).findViewById(R.id.stories)).getChildCount());

        // Tapping the user row of someone else's story opens ProfileActivity and closes the
        // viewer.
        shownStory(story).findViewById(R.id.userrl).performClick();
        Intent next = shadowOf(story).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(story.isFinishing());
    }

    @Test
    public void aPullDownBeforeThePhotosHaveComeInIsLetGoAndTheStoriesStillShow() {
        logIn(email(), "Paula");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryActivity.class)
                .putExtra("allStories", homeTaskersWithPhotos());
        List<Runnable> requests = new ArrayList<>();
        // Same holding as in show(), done inline so the pull can be sent while the photo requests
        // are still waiting.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        StoryActivity story;
        try {
            story = Robolectric.buildActivity(StoryActivity.class, intent).setup().get();
            // The pull is sent to the pager's parent, not the pager itself.
            View pull = (View) story.findViewById(R.id.pager).getParent();
            // Touch down at y 100, move to 160 and release there: a 60-pixel pull down, all at x
            // 100 with zero times.
            for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 160}, {MotionEvent.ACTION_UP, 160}}) {
                pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 100, step[1], 0));
            }
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // Only now do the held photo requests run; the stories still have to load and the screen
        // must still be open.
        requests.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        waitFor(() -> ((ViewPager) story.findViewById(R.id.pager)).getAdapter() != null);
        assertFalse(story.isFinishing());
    }

    @Test
    public void ownStoryOpensThePreviewOfOwnProfileWithOwnPhotos() {
        logIn(email(), "Petra");
        // Two uploads give the new account exactly two photos, which the preview pager's count
        // checks at the end.
        call(Jobify.uploadMyPicture(PNG));
        call(Jobify.uploadMyPicture(PNG));
        ResponseProfileWithRating me = call(Jobify.getProfile(Session.get().getProfile().getUserId()));
        // A story entry built from the user's own profile; for the user's own story, the user row
        // leads to PreviewMyProfileActivity instead of ProfileActivity.
        ResponseJobWithCategoryIdProfile own = new ResponseJobWithCategoryIdProfile();
        own.setProfile(me);
        ArrayList<ResponseJobWithCategoryIdProfile> stories = new ArrayList<>(List.of(own));

        StoryActivity story = Robolectric.buildActivity(StoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoryActivity.class).putExtra("allStories", stories)).setup().get();
        waitFor(() -> story.findViewById(R.id.userrl) != null);
        story.findViewById(R.id.userrl).performClick();
        Intent next = shadowOf(story).getNextStartedActivity();
        assertEquals(PreviewMyProfileActivity.class.getName(), next.getComponent().getClassName());

        PreviewMyProfileActivity preview = show(PreviewMyProfileActivity.class, next);
        waitFor(() -> ((ViewPager) preview.findViewById(R.id.pager)).getAdapter().getCount() == 2);
        assertTrue(texts(root(preview)).contains("Petra Tester"));
        // A fresh account has no reviews, and the request button is disabled on the user's own
        // profile.
        assertTrue(texts(root(preview)).contains(preview.getString(R.string.no_reviews)));
        assertFalse(preview.findViewById(R.id.buttonrequest).isEnabled());
    }

    @Test
    public void fragmentMessagesListsTheUsersConversations() {
        // The first account is logged in only to get its profile. The second logIn replaces the
        // session, so the message below is sent as the second user.
        ResponseSession bob = logIn(email(), "Bob");
        logIn(email(), "Alice");
        call(Jobify.sendNewConversation(bob.getProfile().getUserId(), "Hello Bob", -1));

        MessagesHost host = Robolectric.buildActivity(MessagesHost.class).setup().get();
        waitFor(() -> texts(root(host)).contains("Hello Bob"));
        assertTrue(texts(root(host)).contains("Bob Tester"));

        RecyclerView recycler = host.findViewById(R.id.recycler);
        // A row's click opens the conversation.
        recycler.getChildAt(0).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aMessagePushedWhileTheListShowsUpdatesItsRow() {
        ResponseSession bob = logIn(email(), "Boris");
        logIn(email(), "Alma");
        ResponseMessageUser sent = call(Jobify.sendNewConversation(bob.getProfile().getUserId(), "Hi Boris", -1));
        MessagesHost host = Robolectric.buildActivity(MessagesHost.class).setup().get();
        waitFor(() -> texts(root(host)).contains("Hi Boris"));

        // A type 1 push for the same chat. messageIndex is one past the sent message, so it reads
        // as a newer message from the other user.
        RemoteMessage push = new RemoteMessage.Builder("app")
                .setNotification("Boris", "Hi Alma")
                .addData("type", "1").addData("chatId", String.valueOf(sent.getChatId()))
                .addData("messageIndex", String.valueOf(sent.getMessageIndex() + 1))
                .addData("userId", String.valueOf(bob.getProfile().getUserId()))
                .addData("date", String.valueOf(System.currentTimeMillis())).addData("text", "Hi Alma")
                .build();
        // Delivered straight to the messaging service, as Firebase would; the idle then runs the
        // list updates it posted to the main thread.
        Robolectric.buildService(FirebaseMessagingServices.class).create().get().onMessageReceived(push);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(root(host)).contains("Hi Alma"));
        // The row must show a 1 somewhere among its texts once the push arrives.
        assertTrue(texts(root(host)).contains("1"));
    }

    @Test
    public void fragmentProfileNewShowsATaskersProfileReviewsAndRequestButton() {
        logIn(email(), "Viola");
        // The stub server's user 1 serves as the tasker whose profile is shown.
        ResponseProfileWithRating tasker = call(Jobify.getProfile(1));

        ProfileHost host = show(ProfileHost.class, new Intent(RuntimeEnvironment.getApplication(), ProfileHost.class).putExtra("profile", tasker));
        int photos = call(Jobify.getMyPhotos(1, tasker.getUserId())).getImages().size();
        // The photo pager should reach the same count as the server's first page of that tasker's
        // photos.
        waitFor(() -> ((ViewPager) host.findViewById(R.id.pager)).getAdapter().getCount() == photos);
        assertTrue(texts(root(host)).contains(tasker.getFullName()));
        assertTrue(texts(root(host)).contains(tasker.getBriefIntro()));

        host.findViewById(R.id.buttonrequest).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(RequestActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void fragmentProfileNewMenuFavoritesAndReportsTheTaskerAndShareNamesTheirSkill() {
        logIn(email(), "Wanda");
        ResponseProfileWithRating tasker = call(Jobify.getProfile(1));
        String label = call(Jobify.getMySkills(1)).getSkills().get(0).getCategory().getLabel();
        ProfileHost host = show(ProfileHost.class, new Intent(RuntimeEnvironment.getApplication(), ProfileHost.class).putExtra("profile", tasker));
        // The share text needs the tasker's skills; the button shows before they have come in,
        // and a tap then shares nothing.
        host.findViewById(R.id.share).performClick();
        // No chooser is started while the skills are still missing.
        assertNull(shadowOf(host).getNextStartedActivity());
        waitFor(() -> skillsLoaded(host));
        // num_reviews has "#" standing for the count; a count of 4, for example, puts 4 in the
        // place of "#".
        assertTrue(texts(root(host)).contains(host.getString(R.string.num_reviews).replace("#", String.valueOf(tasker.getCount()))));

        host.findViewById(R.id.share).performClick();
        // The share goes through a chooser, and the send intent with the text is inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(host).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the message so a failing check shows what was shared.
        assertTrue(text, text.startsWith("Check out " + tasker.getFullName() + ", " + label + " on Jobify."));

        host.findViewById(R.id.menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the item, since the shadow popup does not
        // take clicks.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_favorite));
        waitFor(() -> tasker.isFavorite());
        // The new account had no favorites, so exactly one after the favorite action.
        assertEquals(1, call(Jobify.getFavorites(1)).getSkills().size());

        host.findViewById(R.id.menu).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        // Once the tasker is a favorite, the same item offers removal.
        assertEquals(host.getString(R.string.menu_favorite_remove), menu.getMenu().findItem(R.id.action_favorite).getTitle().toString());
        // The count before the report, so the new report is the one at that index.
        int reports = server().reports().size();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_report));
        waitFor(() -> server().reports().size() == reports + 1);
        StubServer.Report report = server().reports().get(reports);
        assertEquals(tasker.getUserId(), report.userId());

        host.findViewById(R.id.rate).performClick();
        Intent reviews = shadowOf(host).getNextStartedActivity();
        assertEquals(ReviewsActivity.class.getName(), reviews.getComponent().getClassName());
        // Opened through show() so the reviews requests reach the list after it is on screen.
        ReviewsActivity shown = show(ReviewsActivity.class, reviews);
        waitFor(() -> texts(root(shown)).contains("On time and fair price."));
    }

    /** Whether FragmentProfileNew has the skills its share text is made of. */
    private static boolean skillsLoaded(ProfileHost host) {
        try {
            // Reads FragmentProfileNew's private mResultCat by reflection; the skills count as
            // loaded once it is non-null.
            Field skills = FragmentProfileNew.class.getDeclaredField("mResultCat");
            skills.setAccessible(true);
            return skills.get(host.getSupportFragmentManager().findFragmentById(R.id.fragment_container)) != null;
        } catch (ReflectiveOperationException e) {
            // If the field is renamed, this fails the test loudly instead of waiting forever.
            throw new IllegalStateException(e);
        }
    }

    /** The host FragmentMessages expects: an activity that implements its listener. */
    public static class MessagesHost extends FragmentActivity implements FragmentMessages.OnFragmentInteractionListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_container);
            if (savedInstanceState == null) {
                // Added only on a first create; after recreation the fragment manager restores the
                // fragment itself, and adding again would stack a second one.
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, FragmentMessages.newInstance()).commit();
            }
        }

        @Override
        public void consumePendingIntent(Intent pendingIntent) {
        }

        @Override
        public Intent getPendingIntent() {
            return null;
        }
    }

    /** The host FragmentProfileNew expects: a JobifyActivity giving it the profile it shows. */
    public static class ProfileHost extends JobifyActivity implements FragmentProfileNew.OnFragmentInteractionListener {
        private ResponseProfileWithRating mProfile;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Read before super.onCreate, because restoring fragments there can attach one that
            // asks for the profile right away.
            mProfile = (ResponseProfileWithRating) getIntent().getSerializableExtra("profile");
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                // newInstance(true) as the fragment's own factory takes it; the flag is passed as
                // is.
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, FragmentProfileNew.newInstance(true)).commit();
            }
        }

        @Override
        public int getContentView(Bundle savedInstanceState) {
            // The layout that holds fragment_container.
            return R.layout.activity_container;
        }

        @Override
        public ResponseProfileFinal getProfile() {
            return mProfile;
        }

        @Override
        public ResponseJobBase getSkill() {
            // The host has no current skill or category, so both answer null.
            return null;
        }

        @Override
        public ResponseCategoryInfo getCurrentCategory() {
            return null;
        }

        @Override
        public int Ratingcount() {
            return mProfile.getCount();
        }

        @Override
        public double getRating() {
            return mProfile.getRating();
        }
    }
}
