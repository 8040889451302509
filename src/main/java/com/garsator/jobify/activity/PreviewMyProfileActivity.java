/*
 * Shows a profile preview in a fragment container and answers that fragment's questions from the
 * launching intent. The static getIntent packs the profile, rating, rating count, category and a
 * show-rating flag into extras; onCreate reads rating, count and profile into fields, while the
 * show-rating flag and category are read from the intent each time they are asked for. The
 * fragment gets its data through the listener getters, not through arguments.
 */
package com.garsator.jobify.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.amplitude.api.Amplitude;
import com.garsator.jobify.base.ContainerActivity;
import com.garsator.jobify.fragment.FragmentImage;
import com.garsator.jobify.fragment.FragmentPreviewMyProfile;
import com.garsator.jobify.response.ResponseCategoryInfo;
import com.garsator.jobify.response.ResponseJobBase;
import com.garsator.jobify.response.ResponseProfileNew;

public class PreviewMyProfileActivity extends ContainerActivity
        implements FragmentImage.OnFragmentInteractionListener,
        FragmentPreviewMyProfile.OnFragmentInteractionListener{

    private static final String EXTRA_RATING = "rating";
    private static final String EXTRA_PROFILE = "profile";
    private static final String EXTRA_COUNT = "count";
    private static final String EXTRA_SHOW_RATING = "showRating";
    private double mRating;
    private ResponseJobBase mSkill;
    private static final String EXTRA_SKILL = "skill";
    int mCount;
    private ResponseProfileNew profile;
    private static final String EXTRA_CURRENT_CATEGORY = "category";
    private boolean mMaximized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The rating extra is read only when the "type" extra is 1, 2 or 4; otherwise mRating
        // stays 0. The factory below always sets type 1.
        if (getIntent().getIntExtra("type",-1) == 1 || getIntent().getIntExtra("type",-1) == 2 || getIntent().getIntExtra("type",-1) == 4) {
            mRating = getIntent().getDoubleExtra(EXTRA_RATING, 0);
        }
        mCount = getIntent().getIntExtra(EXTRA_COUNT,0);
        // The profile must be present, since the analytics event below reads its first name and
        // user id.
        profile = (ResponseProfileNew) getIntent().getSerializableExtra(EXTRA_PROFILE);

        //track profile view
        if(savedInstanceState == null){
            // The event name is built from the profile, so each profiled user gets a separate
            // event name.
            Amplitude.getInstance().logEvent("LISTING_PROFILE_" + profile.getFirstName() + "_" + profile.getUserId());
        }
    }

    @Override
    public Fragment getFragment() {
        // The flag defaults to true when the intent does not carry it.
        return FragmentPreviewMyProfile.newInstance(getIntent().getBooleanExtra(EXTRA_SHOW_RATING, true));
    }

    /**
     * The matching way to start this screen; it sets type 1 so onCreate reads the rating.
     */
    public static Intent getIntent(Context context, ResponseProfileNew profile, int count, double rating, ResponseCategoryInfo cat, boolean showRating){
        Intent intent= new Intent(context, PreviewMyProfileActivity.class);
        intent.putExtra("type",1);
        intent.putExtra(EXTRA_RATING, rating);
        intent.putExtra(EXTRA_COUNT, count);
        intent.putExtra(EXTRA_PROFILE, profile);
        intent.putExtra(EXTRA_SHOW_RATING, showRating);
        // The category may be null here; getCurrentCategory then returns null as well.
        intent.putExtra(EXTRA_CURRENT_CATEGORY, cat);
        return intent;
    }

    @Override
    public ResponseJobBase getSkill() {
        return this.mSkill;
    }

    @Override
    public double getRating() {
        return mRating;
    }

    @Override
    public int Ratingcount() {
        return mCount;
    }
    @Override
    public ResponseProfileNew getProfile() {
        return profile;
    }
    @Override
    public ResponseCategoryInfo getCurrentCategory() {
        // Returns null both when the extra is absent and when it was put as null.
        return getIntent().hasExtra(EXTRA_CURRENT_CATEGORY) ? (ResponseCategoryInfo) getIntent().getSerializableExtra(EXTRA_CURRENT_CATEGORY) : null;
    }
}
