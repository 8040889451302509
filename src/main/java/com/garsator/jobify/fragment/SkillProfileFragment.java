/*
 * Shows a profile in the same swipe-locked image pager as the home profile, using the layout
 * fragment_home_profile_new, but with no slideshow and no photo fetch. Images change only on a tap
 * or a next() or previous() call. These move forward through the images and then to the host's
 * next profile, or back to the first image and then to the host's previous profile unless position
 * is 0. Pausing returns the pager to the first image.
 */
package com.garsator.jobify.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.approteam.Jobify.R;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;

public class SkillProfileFragment extends FragmentBaseProfile implements FragmentImageProfile.OnFragmentInteractionListener {
    private static final String ARG_PROFILE = "profile";

    public SkillProfileFragment() {
        // Required empty public constructor
    }

    public static SkillProfileFragment newInstance(ResponseJobWithCategoryIdProfile profile, int position) {
        SkillProfileFragment fragment = new SkillProfileFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PROFILE, profile);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWithTap(true);
        if (getArguments() != null) {
            // A missing "position" falls back to 0, which previous() reads as the first profile.
            position = getArguments().getInt("position", 0);
            profile = (ResponseJobWithCategoryIdProfile) getArguments().getSerializable(ARG_PROFILE);
            Log.v("hajar", "profile " + profile.getProfile().getFirstName() + "("+profile.getLikes()+")");
        }
        if (savedInstanceState != null) {
            // Only mImages is read back from saved state, under the "mImages" key.
            mImages = savedInstanceState.getStringArrayList("mImages");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager.setSwipeLocked(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets page and the pager so the profile reopens on its first image.
        page = 0;
        if (mViewPager != null) {
            mViewPager.setCurrentItem(0, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Set in onCreate from the arguments; only previous() reads it.
     */
    int position = 0;

    @Override
    protected int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_home_profile_new;
    }

    @Override
    public void onImageClick() {
        int currentItem = mViewPager.getCurrentItem();
        // Advances within the images; from the last one the host is asked for the next profile.
        if (currentItem < mViewPager.getAdapter().getCount() - 1) {
            mViewPager.setCurrentItem(currentItem + 1);
        } else {
            mListener.scrollToNext();
        }
    }

    @Override
    public void next() {
        Log.v("lama","next");
        int currentItem = mViewPager.getCurrentItem();
        if (currentItem < mViewPager.getAdapter().getCount() - 1) {
            mViewPager.setCurrentItem(currentItem + 1);
        } else {
            mListener.scrollToNext();
        }

    }

    @Override
    public void previous() {
        Log.v("lama","previous");
        int currentItem = mViewPager.getCurrentItem();
        int previousItem = currentItem - 1;
        // Steps back one image; at the first, the host is asked for the previous profile unless
        // position is 0.
        if (previousItem >= 0) {
            mViewPager.setCurrentItem(previousItem);
        } else {
            if (position != 0) {
                mListener.scrollToPrevious();
            }
        }
    }
}
