package com.garsator.jobify.widget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garsator.jobify.fragment.FragmentStory;
import com.garsator.jobify.response.ResponseImageWithDetails;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;

import java.util.HashMap;
import java.util.List;

/**
 * One FragmentStory per profile, showing the photos found in the map under the profile's user
 * id. The map is read when a page is created, so entries added after the adapter still count.
 */
public class FragmentPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    private final List<ResponseJobWithCategoryIdProfile> mProfiles;
    private final HashMap<Long, List<ResponseImageWithDetails>> mImages;

    /**
     * FragmentStory starts and pauses its story on setUserVisibleHint, so the adapter uses the
     * behaviour that still calls it.
     */
    @SuppressWarnings("deprecation")
    public FragmentPagerAdapter(FragmentManager fm, List<ResponseJobWithCategoryIdProfile> profiles,
                                HashMap<Long, List<ResponseImageWithDetails>> images) {
        super(fm);
        mProfiles = profiles;
        mImages = images;
    }

    @Override
    public Fragment getItem(int position) {
        ResponseJobWithCategoryIdProfile profile = mProfiles.get(position);
        return FragmentStory.newInstance(profile, mImages.get(profile.getProfile().getUserId()));
    }

    @Override
    public int getCount() {
        return mProfiles.size();
    }
}
