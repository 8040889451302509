/*
 * Drives the screens that find taskers end to end under Robolectric: the home page, category
 * lists, search, maps, profiles and their photo pagers, favourites, report and block, and the
 * messages shown on empty or failed results. Each test builds an activity, taps views by their
 * shown text, and follows the intent the app starts into the next activity. Data comes from the
 * server through direct calls, and tests log in or stay guests as they need, so state is shared
 * only through the global Session, the cache and the server. Paged lists are checked by scrolling
 * until the adapter has every page and then looking for repeated skills.
 */
package com.garsator.jobify.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.PopupMenu;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.garsator.android.cache.Cacher;
import com.garsator.jobify.activity.CategoryActivity;
import com.garsator.jobify.activity.ConversationActivity;
import com.garsator.jobify.activity.FavoritesActivity;
import com.garsator.jobify.activity.HomeProfilesActivity;
import com.garsator.jobify.activity.MainActivity;
import com.garsator.jobify.activity.MapActivity;
import com.garsator.jobify.activity.ProfileActivity;
import com.garsator.jobify.activity.SearchActivity;
import com.garsator.jobify.activity.SkillsProfileActivity;
import com.garsator.jobify.adapter.LoadMoreAdapter;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.fragment.FragmentBaseProfile;
import com.garsator.jobify.fragment.FragmentImage;
import com.garsator.jobify.fragment.FragmentImageProfile;
import com.garsator.jobify.fragment.FragmentNewHomePage;
import com.garsator.jobify.fragment.FragmentSearch;
import com.garsator.jobify.fragment.FragmentSettings;
import com.garsator.jobify.response.ResponseConversation;
import com.garsator.jobify.response.ResponseHome;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;
import com.garsator.jobify.response.ResponseJobsWithLastPage;
import com.garsator.jobify.response.ResponseMessageUser;
import com.garsator.jobify.response.ResponseSession;
import com.garsator.jobify.session.Session;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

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

@RunWith(RobolectricTestRunner.class)
public class FindingJobsTest {

    // ---- 1. home ---------------------------------------------------------------------------------

    @Test
    public void homeShowsTheServersTalentsExperiencesAndCategoriesAndRefreshesWithTheFeatureMeCard() {
        // Logging in first lets the test add a skill for this user below, which is what brings the
        // feature-me card.
        logIn("finding.home@example.com", "Hana");
        MainActivity main = main();
        View home = fragment(main, FragmentNewHomePage.class).getView();
        // Texts are read only after the home's content has loaded, so the test waits for a known
        // tasker's name first.
        waitFor(() -> texts(home).contains("Rami"));
        assertTrue(texts(home).containsAll(List.of("Home Services", "Lessons", "Beauty & Wellness", "Events",
                "Plumbing", "Capture your big day", "Photographers for weddings and parties.")));
        assertFalse(texts(home).contains("Feature me here"));

        // A new skill for this user, plus the session's update flag, asks the home to reload.
        // Leaving for tab 1 and returning with tab 2 triggers that reload.
        call(Jobify.addNewSkill(203, "", "", 12, 2, 1, false, 33.9, 35.5));
        Session.get().shouldUpdateHome(true);
        tab(main, 1);
        tab(main, 2);
        // await rather than waitFor, since the feature-me card's animation keeps the looper busy;
        // the reload also clears the update flag.
        await(() -> texts(home).contains("Feature me here"));
        assertFalse(Session.get().shouldUpdateHome);
    }

    @Test
    public void theTrendingExperiencesARefreshBringsShowAfterAHomeWithoutThem() {
        // The cached home has its experiences emptied, so the screen starts without them. The
        // trending block then appears after the app refreshes from the server.
        ResponseHome without = call(Jobify.getHome(0, 0));
        without.setExperiences(new ArrayList<>());
        Cacher.get().setSerializable("home", without);
        MainActivity main = main();
        View home = fragment(main, FragmentNewHomePage.class).getView();
        waitFor(() -> texts(home).contains("Capture your big day"));
        assertTrue(texts(home).contains(main.getString(R.string.title_trending)));
    }

    // ---- 2. categories ---------------------------------------------------------------------------

    @Test
    public void aHomeCategoryDrillsIntoSubCategoriesAndListsTheirTaskersPageByPage() {
        // Eleven extra taskers in the category make its list span more than one page, which the
        // scrollThrough check below asserts.
        taskers("finding.cat", 11, 102);
        MainActivity main = main();
        View home = fragment(main, FragmentNewHomePage.class).getView();
        waitFor(() -> texts(home).contains("Home Services"));
        tap(home, "Home Services");

        CategoryActivity category = follow(main, CategoryActivity.class);
        View root = category.getWindow().getDecorView();
        assertTrue(texts(root).containsAll(List.of("Home Services", "Cleaning", "Electrical", "Plumbing")));
        tap(root, "Electrical");
        // The tasker signed up last is not among the first page's rows.
        waitFor(() -> texts(root).contains("Rami Haddad"));
        assertEquals("Electrical", ((TextView) root.findViewById(R.id.texttitle)).getText().toString());
        assertFalse(texts(root).contains("finding.cat10 Tester"));

        RecyclerView recycler = root.findViewById(R.id.recycler);
        // After scrolling through every page, that tasker is the last row, and no talent appears
        // twice.
        assertTrue(scrollThrough(recycler) > 1);
        assertEquals("finding.cat10 Tester", name(recycler.getChildAt(recycler.getChildCount() - 1)));
        assertNoRepeats(recycler);
    }

    // ---- 3. search -------------------------------------------------------------------------------

    @Test
    public void theSearchTabListsEveryTaskerPageByPageAndTheTaskersMatchingTheTypedText() {
        MainActivity main = main();
        tab(main, 1);
        View tab = fragment(main, FragmentSearch.class).getView();
        waitFor(() -> texts(tab).contains("Rami Haddad"));
        // The unfiltered search tab pages through all taskers, with no skill listed twice.
        assertTrue(scrollThrough(tab.findViewById(R.id.recycler)) > 1);
        assertNoRepeats(tab.findViewById(R.id.recycler));

        EditText box = tab.findViewById(R.id.search_button);
        // Typing and pressing search filters the same tab in place. Clearing the box brings the
        // full list back without another search action.
        search(box, "piano");
        waitFor(() -> texts(tab).contains("Nour Aoun"));
        assertFalse(texts(tab).contains("Rami Haddad"));
        assertTrue(texts(tab).contains("Music Lessons"));
        box.setText("");
        waitFor(() -> texts(tab).contains("Rami Haddad"));
    }

    @Test
    public void theSearchBoxOfACategoryListsTheMatchingTaskersInSearchActivity() {
        CategoryActivity category = openCategory("Home Services", "Plumbing");
        View root = category.getWindow().getDecorView();
        // In a category, searching does not filter in place; it starts SearchActivity with the
        // results.
        search(root.findViewById(R.id.search_button), "north");

        SearchActivity results = follow(category, SearchActivity.class);
        View list = results.getWindow().getDecorView();
        waitFor(() -> texts(list).contains("Omar Fares"));
        assertFalse(texts(list).contains("Rami Haddad"));
    }

    // ---- 4. maps ---------------------------------------------------------------------------------

    /** Native graphics: the cluster icons are drawn with real text measures. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMapOfACategoryShowsItsTaskersAsksForTheBoxWhereTheCameraRestsAndOpensAProfile() {
        // The list is loaded before switching to the map tab, and the test then waits until the
        // map view exists and has markers.
        CategoryActivity category = openCategory("Home Services", "Plumbing");
        View root = category.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("Omar Fares"));
        tap(root, "Map");
        waitFor(() -> root.findViewById(R.id.map) != null && !map(root).getMarkers().isEmpty());
        GoogleMap map = map(root);
        // Both calls assert a single-tasker marker at the exact coordinates; the second one only
        // checks that it exists.
        Marker rami = markerAt(map, 33.8938, 35.5018);
        markerAt(map, 34.4367, 35.8497);

        // Clicking a marker fills the info window with that tasker's row, and clicking the bare
        // map dismisses it.
        map.performMarkerClick(rami);
        assertEquals("Rami Haddad", name(map.getInfoWindowView()));
        map.performMapClick(new LatLng(33.0, 35.0));
        // Zooming out to level 6 over both points groups them, which shows as a marker with an
        // icon. Zooming back in to 15 on the first tasker brings back its single marker without an
        // icon.
        map.performCameraMove(new LatLng(34.1, 35.7), 6);
        waitFor(() -> map.getMarkers().stream().anyMatch(m -> m.getIcon() != null));
        map.performCameraMove(new LatLng(33.8938, 35.5018), 15);
        waitFor(() -> map.getMarkers().stream().anyMatch(m -> m.getIcon() == null && m.getPosition().latitude == 33.8938));

        // The marker is looked up again because the clustering rebuilt the markers; its info
        // window then opens the profile.
        map.performInfoWindowClick(markerAt(map, 33.8938, 35.5018));
        ProfileActivity profile = follow(category, ProfileActivity.class);
        waitFor(() -> texts(profile.getWindow().getDecorView()).contains("Rami Haddad"));
    }

    @Test
    public void theMapOfTheSearchTabShowsTheResultsAndAnInfoWindowOpensTheProfile() {
        MainActivity main = main();
        tab(main, 1);
        View tab = fragment(main, FragmentSearch.class).getView();
        waitFor(() -> texts(tab).contains("Rami Haddad"));
        search(tab.findViewById(R.id.search_button), "Khoury");
        // The search narrows the results before the map is opened, so the map shows only the
        // matching taskers.
        waitFor(() -> !texts(tab).contains("Rami Haddad") && texts(tab).contains("Lina Khoury"));
        tap(tab, "Map");

        MapActivity mapScreen = follow(main, MapActivity.class);
        View root = mapScreen.getWindow().getDecorView();
        waitFor(() -> !map(root).getMarkers().isEmpty());
        GoogleMap map = map(root);
        Marker lina = markerAt(map, 33.8886, 35.4955);
        map.performMarkerClick(lina);
        assertEquals("Lina Khoury", name(map.getInfoWindowView()));
        map.performInfoWindowClick(lina);
        ProfileActivity profile = follow(mapScreen, ProfileActivity.class);
        waitFor(() -> texts(profile.getWindow().getDecorView()).contains("Lina Khoury"));
    }

    // ---- 5. profiles -----------------------------------------------------------------------------

    @Test
    public void theProfileLinkOpensTheProfileWithItsPhotosAndSkillsAndShareSendsTheLink() {
        logIn("finding.link@example.com", "Lea");
        ResponseJobWithCategoryIdProfile rami = tasker("Haddad");
        long id = rami.getProfile().getUserId();
        // The app declares a handler for this link, so the package manager resolves it to
        // ProfileActivity and the profile opens from the link's id.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/profile?id=" + id));
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(ProfileActivity.class.getName(), target.activityInfo.name);

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, link).setup().get();
        View root = profile.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("Rami Haddad"));
        assertTrue(texts(root).contains("Licensed plumber and electrician, 12 years on the job."));
        ViewPager photos = root.findViewById(R.id.pager);
        // The photo pager fills once the profile has loaded; the indicator row has one dot per
        // photo.
        waitFor(() -> photos.getAdapter().getCount() == 3);
        assertEquals(3, ((ViewGroup) root.findViewById(R.id.llindicators)).getChildCount());
        // The photo shown now is found through the profile fragment's child fragments. Its click
        // listener is set only after loading, and tapping it opens a popup window that was not
        // shown before.
        View photo = current(fragment(profile, FragmentBaseProfile.class).getChildFragmentManager(), FragmentImage.class).getView().findViewById(R.id.image);
        waitFor(photo::hasOnClickListeners);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        photo.performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // Share is tapped only once the profile's category result has arrived, since the shared
        // text includes the category.
        waitFor(() -> fragment(profile, FragmentBaseProfile.class).mResultCat != null);
        tap(root, "Share");
        // Share starts a chooser; the text to send sits on the intent wrapped in the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Check out Rami Haddad, Plumbing on Jobify.\nhttp://app.example/profile?id=" + id,
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aProfileTurnedOnItsSideStillShowsOneProfile() {
        ResponseJobWithCategoryIdProfile lina = tasker("Khoury");
        Intent open = ProfileActivity.getIntent(RuntimeEnvironment.getApplication(), lina, lina, 0, 0, null, true);
        Bundle state = new Bundle();
        // The first instance runs through pause, save state, stop and destroy, as a rotation does,
        // and the saved bundle seeds the second. Exactly one profile fragment afterwards means the
        // restored fragment is not joined by a second new one.
        Robolectric.buildActivity(ProfileActivity.class, open).setup().pause().saveInstanceState(state).stop().destroy();
        ProfileActivity turned = Robolectric.buildActivity(ProfileActivity.class, open).setup(state).get();
        waitFor(() -> texts(turned.getWindow().getDecorView()).contains("Lina Khoury"));
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FragmentBaseProfile).count());
    }

    @Test
    public void aHomeTalentOpensTheStoriesAndTheLastPhotoMovesOnToTheNextProfile() {
        MainActivity main = main();
        View home = fragment(main, FragmentNewHomePage.class).getView();
        waitFor(() -> texts(home).contains("Rami"));
        // Tapping a home talent opens the stories screen at the first profile.
        tap(home, "Rami");

        HomeProfilesActivity stories = follow(main, HomeProfilesActivity.class);
        ViewPager pager = stories.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        FragmentBaseProfile first = current(stories.getSupportFragmentManager(), FragmentBaseProfile.class);
        waitFor(() -> first.mViewPager.getAdapter().getCount() == 3);
        assertTrue(texts(first.getView()).contains("Rami Haddad"));
        // The first profile has three photos: the first two next taps step through them, and the
        // third, on the last photo, moves the outer pager to the next profile.
        for (int i = 0; i < 3; i++) {
            current(first.getChildFragmentManager(), FragmentImageProfile.class).getView().findViewById(R.id.next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, pager.getCurrentItem());
        FragmentBaseProfile second = current(stories.getSupportFragmentManager(), FragmentBaseProfile.class);
        assertFalse(texts(second.getView()).contains("Rami Haddad"));
    }

    @Test
    public void theHomeStoriesKeepTheirPhotosWhenTheScreenTurns() {
        MainActivity main = main();
        View home = fragment(main, FragmentNewHomePage.class).getView();
        waitFor(() -> texts(home).contains("Rami"));
        tap(home, "Rami");
        ActivityController<HomeProfilesActivity> stories = Robolectric.buildActivity(HomeProfilesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Waits until the first profile's three photos have loaded before recreating the activity.
        waitFor(() -> current(stories.get().getSupportFragmentManager(), FragmentBaseProfile.class).mViewPager.getAdapter().getCount() == 3);

        // recreate rebuilds the activity as a configuration change does; the rebuilt first profile
        // still has its three photos and its name.
        stories.recreate();
        FragmentBaseProfile first = current(stories.get().getSupportFragmentManager(), FragmentBaseProfile.class);
        assertEquals(3, first.mViewPager.getAdapter().getCount());
        assertTrue(texts(first.getView()).contains("Rami Haddad"));
    }

    @Test
    public void aListRowOpensTheProfilesOfTheListAndPagesFromProfileToProfile() {
        MainActivity main = main();
        tab(main, 1);
        View tab = fragment(main, FragmentSearch.class).getView();
        waitFor(() -> texts(tab).contains("Lina Khoury"));
        // A row of the search list opens SkillsProfileActivity at that row's position, kept in
        // start.
        tap(tab, "Lina Khoury");

        SkillsProfileActivity profiles = follow(main, SkillsProfileActivity.class);
        ViewPager pager = profiles.findViewById(R.id.pager);
        int start = pager.getCurrentItem();
        FragmentBaseProfile lina = current(profiles.getSupportFragmentManager(), FragmentBaseProfile.class);
        assertTrue(texts(lina.getView()).contains("Lina Khoury"));
        // This profile has two photos, so one next tap stays on the same profile and the second
        // moves to the next one.
        waitFor(() -> lina.mViewPager.getAdapter().getCount() == 2);
        current(lina.getChildFragmentManager(), FragmentImageProfile.class).getView().findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(start, pager.getCurrentItem());
        current(lina.getChildFragmentManager(), FragmentImageProfile.class).getView().findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(start + 1, pager.getCurrentItem());
        // The profiles passed in the "allStories" extra fix the order, so the profile at start + 1
        // is the one the pager should show now.
        @SuppressWarnings("unchecked")
        List<ResponseJobWithCategoryIdProfile> list = (List<ResponseJobWithCategoryIdProfile>) profiles.getIntent().getSerializableExtra("allStories");
        assertTrue(texts(current(profiles.getSupportFragmentManager(), FragmentBaseProfile.class).getView())
                .contains(list.get(start + 1).getProfile().getFullName()));
    }

    @Test
    public void theChatHeaderOpensTheOtherPartysProfile() {
        logIn("finding.chat@example.com", "Dana");
        ResponseJobWithCategoryIdProfile nour = tasker("Aoun");
        ResponseMessageUser sent = call(Jobify.sendNewConversation(nour.getProfile().getUserId(), "Hello", nour.getSkillId()));
        ResponseConversation conversation = call(Jobify.getConversation(sent.getChatId()));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                ConversationActivity.getIntent(RuntimeEnvironment.getApplication(), conversation, false)).setup().get();

        // Tapping the conversation header starts the other party's profile after a request, so the
        // test waits for a started intent before following it.
        chat.findViewById(R.id.header).performClick();
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        ProfileActivity profile = follow(chat, ProfileActivity.class);
        waitFor(() -> texts(profile.getWindow().getDecorView()).contains("Nour Aoun"));
    }

    // ---- 6. favourites ---------------------------------------------------------------------------

    @Test
    public void theHeartOfARowSetsTheFavouriteAndTheProfileOfAnotherScreenShowsIt() {
        logIn("finding.heart@example.com", "Fadi");
        MainActivity main = main();
        View home = fragment(main, FragmentNewHomePage.class).getView();
        // The home is loaded before leaving it, so its talent cards are there when the test comes
        // back.
        waitFor(() -> texts(home).contains("Karim"));
        tab(main, 1);
        View tab = fragment(main, FragmentSearch.class).getView();
        waitFor(() -> texts(tab).contains("Rami Haddad"));
        ResponseJobWithCategoryIdProfile karim = tasker("Saleh");
        search(tab.findViewById(R.id.search_button), "Saleh");
        waitFor(() -> texts(tab).contains("Karim Saleh") && !texts(tab).contains("Rami Haddad"));
        // The heart marks the tasker as a favourite. The session records it under the user id, and
        // the server's favourites list includes it.
        row(tab, "Karim Saleh").findViewById(R.id.imagefavorite).performClick();
        waitFor(() -> Boolean.TRUE.equals(Session.get().getUpdatedFavorites().get(karim.getProfile().getUserId())));
        assertTrue(favourites().contains(karim.getProfile().getUserId()));

        tab(main, 2);
        tap(home, "Karim");
        HomeProfilesActivity stories = follow(main, HomeProfilesActivity.class);
        FragmentBaseProfile profile = current(stories.getSupportFragmentManager(), FragmentBaseProfile.class);
        // Another screen, the stories opened from the home, shows the tasker's likes one higher.
        assertEquals(String.valueOf(karim.getProfile().getLikes() + 1), ((TextView) profile.getView().findViewById(R.id.textlikes)).getText().toString());
    }

    @Test
    public void settingsFavouritesListsThemAProfilesHeartClearsOneAndTheMenuRemovesAnother() {
        logIn("finding.favs@example.com", "Rana");
        long maya = tasker("Nassar").getProfile().getUserId();
        long omar = tasker("Fares").getProfile().getUserId();
        // Both taskers are made favourites through direct calls before the settings tab (index 4)
        // opens the favourites screen.
        call(Jobify.setFavorite(maya, true));
        call(Jobify.setFavorite(omar, true));
        MainActivity main = main();
        tab(main, 4);
        tap(fragment(main, FragmentSettings.class).getView(), "Favorites");

        FavoritesActivity favourites = follow(main, FavoritesActivity.class);
        View root = favourites.getWindow().getDecorView();
        waitFor(() -> texts(root).containsAll(List.of("Maya Nassar", "Omar Fares")));
        tap(root, "Omar Fares");
        Intent opened = shadowOf(favourites).getNextStartedActivity();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, opened).setup().get();
        waitFor(() -> texts(profile.getWindow().getDecorView()).contains("Omar Fares"));
        TextView likes = profile.findViewById(R.id.textlikes);
        int liked = Integer.parseInt(likes.getText().toString());
        // Tapping the heart on the profile unlikes: the count drops by one and the server's
        // favourites lose the tasker.
        profile.findViewById(R.id.likes_image).performClick();
        waitFor(() -> likes.getText().toString().equals(String.valueOf(liked - 1)));
        assertFalse(favourites().contains(omar));
        // The profile's result is passed back to the favourites screen by hand, as Android would
        // on finish; that result is what drops the row.
        profile.finish();
        shadowOf(favourites).receiveResult(opened, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        waitFor(() -> !texts(root).contains("Omar Fares"));

        row(root, "Maya Nassar").findViewById(R.id.menu).performClick();
        // Removing the remaining favourite through the row menu makes the favourites screen
        // finish.
        choose(R.id.action_favorite);
        waitFor(favourites::isFinishing);
        assertFalse(favourites().contains(maya));
    }

    @Test
    public void favouritesShowTheRatingsTheServerAsksForAlsoAfterTheScreenTurns() {
        logIn("finding.favrating@example.com", "Rima");
        call(Jobify.setFavorite(tasker("Nassar").getProfile().getUserId(), true));
        ActivityController<FavoritesActivity> favourites = Robolectric.buildActivity(FavoritesActivity.class).setup();
        waitFor(() -> texts(favourites.get().getWindow().getDecorView()).contains("Maya Nassar"));
        // The server's favourites answer asks for ratings, and the row's rating view is visible
        // both before and after the activity is recreated.
        assertTrue(call(Jobify.getFavorites(1)).isShowRating());
        assertEquals(View.VISIBLE, row(favourites.get().getWindow().getDecorView(), "Maya Nassar").findViewById(R.id.rating).getVisibility());

        favourites.recreate();
        waitFor(() -> texts(favourites.get().getWindow().getDecorView()).contains("Maya Nassar"));
        assertEquals(View.VISIBLE, row(favourites.get().getWindow().getDecorView(), "Maya Nassar").findViewById(R.id.rating).getVisibility());
    }

    // ---- 7. report and block ---------------------------------------------------------------------

    @Test
    public void aRowsMenuReportsAndAProfilesMenuBlocksTheTasker() {
        ResponseSession me = logIn("finding.report@example.com", "Rita");
        long myId = me.getProfile().getUserId();
        MainActivity main = main();
        tab(main, 1);
        View tab = fragment(main, FragmentSearch.class).getView();
        waitFor(() -> texts(tab).contains("Rami Haddad"));
        search(tab.findViewById(R.id.search_button), "Nassar");
        waitFor(() -> texts(tab).contains("Maya Nassar") && !texts(tab).contains("Rami Haddad"));
        ResponseJobWithCategoryIdProfile maya = tasker("Nassar");
        row(tab, "Maya Nassar").findViewById(R.id.menu).performClick();
        choose(R.id.action_report);
        // The report is checked in the server's records by reporter and reported user, not on
        // screen.
        waitFor(() -> server().reports().stream().anyMatch(r -> r.reporterId() == myId && r.userId() == maya.getProfile().getUserId()));

        tap(tab, "Maya Nassar");
        SkillsProfileActivity profiles = follow(main, SkillsProfileActivity.class);
        FragmentBaseProfile profile = current(profiles.getSupportFragmentManager(), FragmentBaseProfile.class);
        // The profile's own menu is a different one from the row's; its block action is recorded
        // by the server for this user and the tasker.
        profile.getView().findViewById(R.id.menu).performClick();
        choose(R.id.action_block);
        waitFor(() -> server().blocks().stream().anyMatch(b -> b.userId() == myId && b.blockedUserId() == maya.getProfile().getUserId()));
    }

    // ---- rules the jobs rest on ------------------------------------------------------------------

    @Test
    public void aCategoryWithoutTaskersShowsTheServersEmptyTextWithItsLabel() {
        logIn("finding.empty@example.com", "Emma");
        // Blocking every tasker on the category's first page leaves this user's list of that
        // category empty, so the server's empty text shows.
        ResponseJobsWithLastPage<ResponseJobWithCategoryIdProfile> dj = call(Jobify.getTaskersForCategory(402, 1, ""));
        for (ResponseJobWithCategoryIdProfile s : dj.getSkills()) {
            call(Jobify.block(s.getProfile().getUserId()));
        }
        CategoryActivity category = openCategory("Events", "DJ & Music");
        View root = category.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("There are no taskers in DJ & Music yet."));
    }

    @Test
    public void aSearchWithoutTextGivesTheCodesMessageAndOneWithoutMatchTheServersMessage() {
        CategoryActivity category = openCategory("Lessons", "Languages");
        // A category search of only spaces is refused with a toast, and no activity is started.
        search(category.findViewById(R.id.search_button), " ");
        assertEquals("Please fill in the missing information.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(category).getNextStartedActivity());

        MainActivity main = main();
        tab(main, 1);
        View tab = fragment(main, FragmentSearch.class).getView();
        waitFor(() -> texts(tab).contains("Rami Haddad"));
        // Resetting clears the earlier toast, so the next check can only pass if the search tab
        // shows its own.
        ShadowToast.reset();
        search(tab.findViewById(R.id.search_button), "   ");
        assertEquals("Please fill in the missing information.", ShadowToast.getTextOfLatestToast());

        // A search without matches shows the server's message in an alert. After OK, the same text
        // stays in the tab, and the map refuses to open with no results.
        search(tab.findViewById(R.id.search_button), "zzzz");
        waitFor(() -> alert() != null);
        AlertDialog dialog = alert();
        assertEquals("No taskers match \"zzzz\".", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> texts(tab).contains("No taskers match \"zzzz\"."));
        tap(tab, "Map");
        assertEquals("There are no profiles to show on the map.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGuestGetsTheLoginPromptForFavouritesAndTheMenuAndContinueLeadsToLogin() {
        // No login here, so the session is a guest's. The heart and the row menu each show the
        // login prompt instead of acting.
        MainActivity main = main();
        tab(main, 1);
        View tab = fragment(main, FragmentSearch.class).getView();
        waitFor(() -> texts(tab).contains("Rami Haddad"));
        row(tab, "Rami Haddad").findViewById(R.id.imagefavorite).performClick();
        assertLoginPrompt();
        row(tab, "Rami Haddad").findViewById(R.id.menu).performClick();
        assertLoginPrompt();

        tap(tab, "Rami Haddad");
        Intent opened = shadowOf(main).getNextStartedActivity();
        SkillsProfileActivity profiles = Robolectric.buildActivity(SkillsProfileActivity.class, opened).setup().get();
        // On a guest's profile the like button prompts too. Continuing finishes the profiles
        // screen, and its result, passed back to the main screen, turns the pager to item 0.
        current(profiles.getSupportFragmentManager(), FragmentBaseProfile.class).getView().findViewById(R.id.likes_image).performClick();
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(profiles.isFinishing());
        shadowOf(main).receiveResult(opened, shadowOf(profiles).getResultCode(), shadowOf(profiles).getResultIntent());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

        tab(main, 4);
        tap(fragment(main, FragmentSettings.class).getView(), "Favorites");
        // The settings' favourites entry also prompts, and no activity is started.
        assertLoginPrompt();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aLinkToAnUnknownProfileSaysItIsNotFound() {
        // The id matches no profile, so the server's answer is shown in an alert, and its OK
        // button closes the profile screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/profile?id=999999"));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, link).setup().get();
        waitFor(() -> alert() != null);
        AlertDialog dialog = alert();
        assertEquals("This profile is no longer available.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(profile.isFinishing());
    }

    // ---- helpers --------------------------------------------------------------------------------

    private static MainActivity main() {
        // An empty intent, as a plain launch gives, so the main screen opens on its default tab.
        return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    }

    /** Starts the activity the app asked for, as Android would. */
    @SuppressWarnings("unchecked")
    private static <A extends Activity> A follow(Activity from, Class<A> type) {
        // Asserts the app started exactly this activity, then builds it from that intent so it
        // sees the extras the app passed.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return (A) Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Returns the first fragment of the type, whether it has a view or not, and fails the test if
     * there is none.
     */
    private static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Depth-first search for the first shown TextView whose text equals the given one exactly;
     * views that are not shown are skipped.
     */
    private static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text: the nearest view around it that reacts to a tap. */
    private static void tap(View root, String text) {
        // Fails with every shown text when the text is missing, so a wrong label is easy to spot
        // in the failure message.
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("not shown: " + text + " in " + texts(root));
        }
        // A label often has no listener of its own, so the click goes to the nearest ancestor that
        // has one, such as the row around it.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The user scrolls the list to its end, where the next page loads. */
    private static void scrollToEnd(RecyclerView recycler) {
        // Robolectric does not lay views out on its own, so after scrolling to the last item the
        // list is measured and laid out at a fixed 480 by 800 pixels, which binds the rows at the
        // end.
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
    }

    private static void search(EditText box, String text) {
        // The search runs on the keyboard's search action, as the key would send it, not on each
        // typed change.
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * waitFor for screens with the ever-turning "feature me" ring: Robolectric's idle() never ends
     * while an animation restarts itself, so tasks due now are run a bounded number at a time.
     */
    private static void await(BooleanSupplier condition) {
        // Gives up after 20 seconds. Each round runs at most 200 due tasks, stopping early once
        // the looper is idle, then sleeps 20 ms so other threads' answers can arrive.
        long end = System.currentTimeMillis() + 20000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!condition.getAsBoolean()) {
            for (int i = 0; i < 200 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The index is the position of the item in the navigation bar, e.g. 1 for the search tab and 4
     * for settings.
     */
    private static void tab(MainActivity main, int index) {
        ((LinearLayout) main.findViewById(R.id.llnavigation)).getChildAt(index).performClick();
    }

    /** Signs up count taskers offering a talent in the category and leaves the app logged out. */
    private static void taskers(String prefix, int count, int category) {
        // Each tasker i gets the address prefix + i and the first name prefix + i, and its skill
        // differs from the others only by the value 10 + i.
        for (int i = 0; i < count; i++) {
            logIn(prefix + i + "@example.com", prefix + i);
            call(Jobify.addNewSkill(category, "", "", 10 + i, 1, 1, false, 33.9, 35.5));
        }
        // Invalidating the session leaves the test logged out after the last tasker.
        Session.get().invalidateSession();
    }

    /**
     * The user scrolls down the list until the last page is in, and ends at its bottom; returns the
     * number of pages loaded.
     */
    private static int scrollThrough(RecyclerView recycler) {
        LoadMoreAdapter<?> adapter = (LoadMoreAdapter<?>) recycler.getAdapter();
        // Keeps going while the adapter counts more items than the objects it holds, the state
        // this helper reads as pages left to load. Each round waits until a page arrives or the
        // counts meet.
        while (adapter.getItemCount() > adapter.getObjects().size()) {
            int loaded = adapter.getObjects().size();
            scrollToEnd(recycler);
            waitFor(() -> adapter.getObjects().size() > loaded || adapter.getItemCount() == adapter.getObjects().size());
        }
        // A last scroll leaves the list at its bottom, so the final page's last row is a laid-out
        // child.
        scrollToEnd(recycler);
        return adapter.getmCurrentPage();
    }

    /** Each of the list's taskers' talents is shown once. */
    private static void assertNoRepeats(RecyclerView recycler) {
        // Collects the skill id of every loaded object; the set has fewer ids than the list as
        // soon as one appears twice.
        List<Long> ids = new ArrayList<>();
        for (Object o : ((LoadMoreAdapter<?>) recycler.getAdapter()).getObjects()) {
            ids.add(((ResponseJobWithCategoryIdProfile) o).getSkillId());
        }
        assertEquals(ids.size(), new HashSet<>(ids).size());
    }

    private static CategoryActivity openCategory(String root, String sub) {
        MainActivity main = main();
        View home = fragment(main, FragmentNewHomePage.class).getView();
        // Waits for the home to show the root category, opens it, then taps the sub-category. The
        // idle runs what the tap posted before the caller reads the screen.
        waitFor(() -> texts(home).contains(root));
        tap(home, root);
        CategoryActivity category = follow(main, CategoryActivity.class);
        tap(category.getWindow().getDecorView(), sub);
        shadowOf(Looper.getMainLooper()).idle();
        return category;
    }

    /** The fragment of the given type that its pager shows now. */
    private static <F extends Fragment> F current(FragmentManager manager, Class<F> type) {
        for (Fragment f : manager.getFragments()) {
            // A ViewPager fragment adapter makes only the page it shows now menu-visible, so that
            // flag picks the current page among the retained ones.
            if (type.isInstance(f) && f.isMenuVisible()) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no current " + type.getSimpleName());
    }

    /** The list row that shows the text. */
    private static View row(View root, String text) {
        View v = find(root, text);
        // Climbs from the text to the child whose parent is the RecyclerView, which is the whole
        // row.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The user picks the item of the popup menu just shown. */
    private static void choose(int item) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Runs the menu's click listener directly with the item, as a tap on it would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /** The alert dialog shown now, or null. */
    private static AlertDialog alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was dismissed stays the latest one, so it only counts while it is showing.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static void assertLoginPrompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Log in or sign up to do this.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Dismissing it means a later check only passes if a new prompt is shown.
        dialog.dismiss();
    }

    /** The tasker's name on a row or info window. */
    private static String name(View item) {
        // Rows and map info windows use the same name view, so one helper reads both.
        return ((TextView) item.findViewById(R.id.textname)).getText().toString();
    }

    private static GoogleMap map(View root) {
        return ((MapView) root.findViewById(R.id.map)).getMap();
    }

    private static Marker markerAt(GoogleMap map, double latitude, double longitude) {
        for (Marker m : map.getMarkers()) {
            // Only markers without an icon are matched, since the map test treats those as single
            // taskers and those with an icon as clusters; the coordinates must match exactly.
            if (m.getIcon() == null && m.getPosition().latitude == latitude && m.getPosition().longitude == longitude) {
                return m;
            }
        }
        throw new AssertionError("no marker at " + latitude + "," + longitude + " in " + map.getMarkers());
    }

    /** The first tasker the server finds for the text, as the app lists it. */
    private static ResponseJobWithCategoryIdProfile tasker(String text) {
        // The first result of a server search for the text, used as the tasker whose user or skill
        // id the test needs.
        return call(Jobify.getSearchResults(-1, 1, "", 0.0, 0.0, text)).getSkills().get(0);
    }

    private static List<Long> favourites() {
        List<Long> ids = new ArrayList<>();
        // The user ids on the first page of the server's favourites.
        for (ResponseJobWithCategoryIdProfile s : call(Jobify.getFavorites(1)).getSkills()) {
            ids.add(s.getProfile().getUserId());
        }
        return ids;
    }
}
