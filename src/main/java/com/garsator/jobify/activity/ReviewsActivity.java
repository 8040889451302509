/*
 * Hosts FragmentReviews in a ContainerActivity and hands it the profile through getProfileFinal,
 * the listener method the fragment calls. Callers build the launching intent with getIntent so the
 * profile is under the expected key.
 */
package com.garsator.jobify.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.garsator.jobify.base.ContainerActivity;
import com.garsator.jobify.fragment.FragmentReviews;
import com.garsator.jobify.response.ResponseProfileFinal;

/**
 * Shows the reviews of the profile the intent carries.
 */
public class ReviewsActivity extends ContainerActivity implements FragmentReviews.OnFragmentInteractionListener {

    ResponseProfileFinal profile;
    /**
     * The same key is written by getIntent and read in onCreate. A missing extra leaves profile
     * null.
     */
    private static final String EXTRA_PROFILE_FINAL = "profile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profile = (ResponseProfileFinal) getIntent().getSerializableExtra(EXTRA_PROFILE_FINAL);
    }

    @Override
    public Fragment getFragment() {
        return FragmentReviews.newInstance();
    }

    public static Intent getIntent(final Context context, final ResponseProfileFinal profile) {
        final Intent intent = new Intent(context, ReviewsActivity.class);
        intent.putExtra(EXTRA_PROFILE_FINAL, profile);
        return intent;
    }

    @Override
    public ResponseProfileFinal getProfileFinal() {
        return profile;
    }
}
