package com.garsator.jobify.widget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.garsator.jobify.fragment.HomeProfileFragment;
import com.garsator.jobify.fragment.SkillProfileFragment;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;

import java.util.List;

/**
 * One profile page per list entry. TYPE_HOME pages are HomeProfileFragment (photos cycle by
 * themselves, then move on to the next profile); TYPE_SKILL pages are SkillProfileFragment
 * (photos change on taps only).
 */
public class ProfilePagerAdapter extends FragmentStatePagerAdapter {
    public static final int TYPE_HOME = 1;
    public static final int TYPE_SKILL = 2;

    private final List<ResponseJobWithCategoryIdProfile> mProfiles;
    private final int mType;

    /**
     * The pages rely on setUserVisibleHint to start and stop, so the adapter uses the behaviour
     * that still calls it.
     */
    @SuppressWarnings("deprecation")
    public ProfilePagerAdapter(FragmentManager fm, List<ResponseJobWithCategoryIdProfile> profiles, int type) {
        super(fm);
        mProfiles = profiles;
        mType = type;
    }

    @Override
    public Fragment getItem(int position) {
        if (mType == TYPE_HOME) {
            return HomeProfileFragment.newInstance(mProfiles.get(position), position);
        }
        return SkillProfileFragment.newInstance(mProfiles.get(position), position);
    }

    @Override
    public int getCount() {
        return mProfiles.size();
    }
}
