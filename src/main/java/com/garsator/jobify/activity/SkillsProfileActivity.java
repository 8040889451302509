package com.garsator.jobify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.approteam.Jobify.R;
import com.garsator.jobify.base.JobifyActivity;
import com.garsator.jobify.fragment.FragmentBaseProfile;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;
import com.garsator.jobify.widget.ProfilePagerAdapter;

import java.util.List;

/**
 * Pages through the profiles of a category or search result list ("allStories"), one
 * SkillProfileFragment per profile, starting at the "pos" extra, default 0.
 */
public class SkillsProfileActivity extends JobifyActivity implements FragmentBaseProfile.OnFragmentInteractionListener {

    ViewPager pager;
    List<ResponseJobWithCategoryIdProfile> list;
    int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = (ViewPager) findViewById(R.id.pager);
        list = (List<ResponseJobWithCategoryIdProfile>) getIntent().getSerializableExtra("allStories");
        pos = getIntent().getIntExtra("pos", 0);

        pager.setAdapter(new ProfilePagerAdapter(getSupportFragmentManager(), list, ProfilePagerAdapter.TYPE_SKILL));

        // Same scaling as HomeProfilesActivity: the centred page is full size, its neighbours
        // shrink to half size.
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float v) {
                float r = Math.abs(v);
                float a = Math.abs(r - 1);
                a = a / 2;
                a = a + 0.5f;
                view.setScaleX(a);
                view.setScaleY(a);
            }
        });

        pager.setCurrentItem(pos);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.story_activity;
    }

    @Override
    public void scrollToNext() {
        int i = pager.getCurrentItem();
        // Moving past the last profile closes the activity.
        if (i < list.size() - 1)
            pager.setCurrentItem(i + 1, true);
        else
            finish();
    }

    @Override
    public void scrollToPrevious() {
        int i = pager.getCurrentItem();
        if (i - 1 >= 0) {
            pager.setCurrentItem(i - 1, true);
        }
    }

    /**
     * Asks the caller (FragmentSkills, FragmentSearch) to open the user's own profile page.
     */
    @Override
    public void goProfile() {
        Intent intent = new Intent();
        intent.putExtra("profile", true);
        setResult(RESULT_OK, intent);
        finish();
    }
}
