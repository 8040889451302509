/*
 * Shows one user's profile in FragmentProfile. The profile normally comes from an intent extra.
 * When the intent's data URI has an "id" query parameter, the profile is fetched from the server
 * and copied into the same object before the fragment is added. When the user is logged in, Back
 * and finish return that user's id and favourite flag to the caller.
 */
package com.garsator.jobify.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.amplitude.api.Amplitude;
import com.approteam.Jobify.R;
import com.garsator.android.utils.Utils;
import com.garsator.jobify.base.JobifyActivity;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.fragment.FragmentBaseProfile;
import com.garsator.jobify.fragment.FragmentProfile;
import com.garsator.jobify.response.ResponseCategoryInfo;
import com.garsator.jobify.response.ResponseJobBase;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;
import com.garsator.jobify.response.ResponseProfileWithRating;
import com.garsator.jobify.session.Session;

public class ProfileActivity extends JobifyActivity implements FragmentBaseProfile.OnFragmentInteractionListener {

    private static final String EXTRA_PROFILE = "profile";
    private static final String EXTRA_SKILL = "skill";
    private static final String EXTRA_RATING = "rating";
    private static final String EXTRA_COUNT = "count";
    private static final String EXTRA_SHOW_RATING = "showRating";
    private static final String EXTRA_CURRENT_CATEGORY = "category";
    /**
     * Starts as an empty object so later getProfile calls have something to call on; the intent
     * extra replaces it when present.
     */
    private ResponseJobWithCategoryIdProfile profile = new ResponseJobWithCategoryIdProfile();

    /**
     * Taken from the intent and overwritten by the fetched count in the link case.
     */
    int mCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        mCount = getIntent().getIntExtra(EXTRA_COUNT, 0);
        if(getIntent().hasExtra(EXTRA_PROFILE)) profile = (ResponseJobWithCategoryIdProfile) getIntent().getSerializableExtra(EXTRA_PROFILE);
        Uri d = data.getData();
        // Link case: the fragment is added only after the fetch, so it receives the filled
        // profile.
        if(d != null && d.getQueryParameter("id") != null) {
            String uid = d.getQueryParameter("id");
            Jobify.getProfile(Long.valueOf(uid))
                    .setListener(new RequestListener<ResponseProfileWithRating>(this) {
                        @Override
                        public void onForeground(ResponseProfileWithRating responseProfile) {
                            super.onForeground(responseProfile);
                            if (responseProfile != null) {
                                // Creates the inner profile when no extra supplied one.
                                if(profile.getProfile() == null)profile.setProfile(new ResponseProfileWithRating());
                                // Copies the link's id and the listed fields one by one; fields
                                // not listed, such as the favourite flag, keep their previous
                                // values.
                                profile.getProfile().setUserId(Long.valueOf(uid));
                                profile.getProfile().setFirstName(responseProfile.getFirstName());
                                profile.getProfile().setLastName(responseProfile.getLastName());
                                profile.getProfile().setMiddleName(responseProfile.getMiddleName());
                                profile.getProfile().setBriefIntro(responseProfile.getBriefIntro());
                                profile.getProfile().setDateOfBirth(responseProfile.getDateOfBirth());
                                profile.getProfile().setProfilePicture(responseProfile.getProfilePicture());
                                profile.getProfile().setLikes(responseProfile.getLikes());
                                profile.getProfile().setViews(responseProfile.getViews());
                                profile.getProfile().setDateLastAccess(responseProfile.getDateLastAccess());
                                mCount = responseProfile.getCount();
                                getFragment();
                            } else {
                                // A null response shows a not-found dialog instead of adding the
                                // fragment.
                                Utils.showDialogProfileNotFound(ProfileActivity.this, ProfileActivity.this);
                            }
                        }
                    }).run();

        }else getFragment();
        // The event name joins first name and user id, for example "LISTING_PROFILE_Ann_42"; it is
        // logged only on first creation.
        if(savedInstanceState == null && profile != null && profile.getProfile() != null) {
            Amplitude.getInstance().logEvent("LISTING_PROFILE_" + profile.getProfile().getFirstName() + "_" + profile.getProfile().getUserId());
        }
    }

    @Override
    public void goProfile() {
        Intent i = new Intent();
        // Marks the result with a "profile" flag so the caller can tell this exit apart.
        i.putExtra("profile", true);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_container;
    }

    /**
     * The fragment is added rather than replaced, into the container from activity_container,
     * unless the container already holds the one restored after a recreation. Ratings are shown
     * unless the caller passed false.
     */
    public void getFragment() {
        // Adds rather than replaces, and skips when the container already holds a fragment, so
        // recreation does not stack a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null) return;
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, FragmentProfile.newInstance(getIntent().getBooleanExtra(EXTRA_SHOW_RATING, true), profile)).commit();
    }

    /**
     * Builds the launching intent; onCreate here reads back only the profile, the count and the
     * show-rating flag.
     */
    public static Intent getIntent(Context c, ResponseJobWithCategoryIdProfile profile, ResponseJobBase skill, int count, double rating, ResponseCategoryInfo cat, boolean showRating){
        Intent i = new Intent(c, ProfileActivity.class);
        i.putExtra("type", 2);
        i.putExtra(EXTRA_SKILL, skill);
        i.putExtra(EXTRA_PROFILE, profile);
        i.putExtra(EXTRA_RATING, rating);
        i.putExtra(EXTRA_COUNT, count);
        i.putExtra(EXTRA_SHOW_RATING, showRating);
        i.putExtra(EXTRA_CURRENT_CATEGORY, cat);
        return i;
    }

    @Override
    public void scrollToPrevious() {

    }

    @Override
    public void scrollToNext() {

    }

    @Override
    public void onBackPressed() {
        // Set before super so the result is in place when the activity closes.
        if(Session.get().isLoggedIn()) setResult();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        if(Session.get().isLoggedIn()) setResult();
        super.finish();
    }

    /**
     * Stores the user id under the same key as the incoming profile extra, and sets no result when
     * there is no inner profile.
     */
    private void setResult(){
        Intent i = new Intent();
        if(profile != null && profile.getProfile() != null) {
            i.putExtra(EXTRA_PROFILE, profile.getProfile().getUserId());
            i.putExtra("favorite", profile.getProfile().isFavorite());
            setResult(RESULT_OK, i);
        }
    }
}
