/*
 * Builds a profile screen from a serialized job profile and two flags, which onCreate copies into
 * the showRating, preview and profile fields inherited from FragmentBaseProfile. The two factories
 * differ only in the value of the preview flag.
 */
package com.garsator.jobify.fragment;

import android.os.Bundle;

import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;

public class FragmentProfile extends FragmentBaseProfile {
    private static String EXTRA_SHOW_RATING = "showRating";
    private static String EXTRA_PREVIEW = "preview";
    private static String ARG_PROFILE = "profile";

    public FragmentProfile() {
        // Required empty public constructor
    }

    public static FragmentProfile newInstance(boolean showRating, ResponseJobWithCategoryIdProfile profile) {
        FragmentProfile fragment = new FragmentProfile();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_SHOW_RATING, showRating);
        args.putBoolean(EXTRA_PREVIEW, false);
        args.putSerializable(ARG_PROFILE, profile);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstance except that preview is set to true.
     */
    public static FragmentProfile newInstanceForPreview(boolean showRating, ResponseJobWithCategoryIdProfile profile) {
        FragmentProfile fragment = new FragmentProfile();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_SHOW_RATING, showRating);
        args.putBoolean(EXTRA_PREVIEW, true);
        args.putSerializable(ARG_PROFILE, profile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showRating = getArguments().getBoolean(EXTRA_SHOW_RATING);
            // Falls back to false when the key is absent.
            preview = getArguments().getBoolean(EXTRA_PREVIEW, false);
            profile = (ResponseJobWithCategoryIdProfile) getArguments().getSerializable(ARG_PROFILE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved; the arguments bundle comes back with the fragment and is read
        // again in onCreate.
        super.onSaveInstanceState(outState);
    }
}
