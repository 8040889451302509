/*
 * Shows FragmentEditProfile for the signed-in user. When previewProfile is called, it fetches that
 * user's full profile and opens it in ProfileActivity. getIntent(Context) sets the signup flag to
 * false, and getFragment passes the flag on, defaulting to false when it is missing.
 * PROFILE_DETAILS is logged on first creation only.
 */
package com.garsator.jobify.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.amplitude.api.Amplitude;
import com.garsator.jobify.base.ContainerActivity;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.fragment.FragmentEditProfile;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;
import com.garsator.jobify.response.ResponseProfileWithRating;
import com.garsator.jobify.session.Session;

public class EditProfileActivity extends ContainerActivity implements FragmentEditProfile.OnFragmentInteractionListener {

    private static final String EXTRA_SIGNUP = "signup";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is null only on first creation, so a recreated screen does not log
        // the event again.
        if (savedInstanceState == null)
            Amplitude.getInstance().logEvent("PROFILE_DETAILS");
    }

    @Override
    public Fragment getFragment() {
        return FragmentEditProfile.newInstance(getIntent().getBooleanExtra(EXTRA_SIGNUP, false));
    }

    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, EditProfileActivity.class);
        intent.putExtra(EXTRA_SIGNUP, false);
        return intent;

    }

    @Override
    public void previewProfile() {
        // Requests the profile by the session's user id and wraps the reply in a new
        // ResponseJobWithCategoryIdProfile that has only its profile set. It then opens
        // ProfileActivity with that profile's count and rating, null for the other two optional
        // arguments and true for the last flag, using request code 0.
        Jobify.getProfile(Session.get().getProfile().getUserId()).setListener(new RequestListener<ResponseProfileWithRating>(this) {
            @Override
            public void onForeground(ResponseProfileWithRating responseProfileWithRating) {
                super.onForeground(responseProfileWithRating);

                Amplitude.getInstance().logEvent("PROFILE_DETAILS_PREVIEW");

                ResponseJobWithCategoryIdProfile profile = new ResponseJobWithCategoryIdProfile();
                profile.setProfile(responseProfileWithRating);

                startActivityForResult(ProfileActivity.getIntent(EditProfileActivity.this, profile, null, profile.getProfile().getCount(),
                        profile.getProfile().getRating(), null, true), 0);
            }
        }).run();
    }
}
