package com.garsator.jobify.activity;

import com.garsator.jobify.widget.ProfilePagerAdapter;

/**
 * Pages through the profiles of a category or search result list ("allStories"), one
 * SkillProfileFragment per profile, starting at the "pos" extra, default 0. Paging, closing past
 * the last profile and the "profile" result for the caller (FragmentSkills, FragmentSearch) are
 * HomeProfilesActivity's.
 */
public class SkillsProfileActivity extends HomeProfilesActivity {

    @Override
    protected int getPageType() {
        return ProfilePagerAdapter.TYPE_SKILL;
    }
}
