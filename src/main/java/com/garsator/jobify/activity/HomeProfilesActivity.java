/*
 * Pages through the profiles passed as the "allStories" extra, starting at "pos", with one
 * ProfilePagerAdapter page per entry. The profile fragments drive navigation through scrollToNext,
 * scrollToPrevious and goProfile, and moving past the last page closes the activity. A page
 * transformer shrinks pages as they move off centre, and getPageType lets subclasses choose the
 * page kind.
 */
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

public class HomeProfilesActivity extends JobifyActivity implements FragmentBaseProfile.OnFragmentInteractionListener {
    ViewPager pager;
    List<ResponseJobWithCategoryIdProfile> list;
    int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = findViewById(R.id.pager);
        // An unchecked cast: the extra has to hold a serializable List of these profiles.
        list = (List<ResponseJobWithCategoryIdProfile>) getIntent().getSerializableExtra("allStories");
        pos = getIntent().getIntExtra("pos", 0);

        pager.setAdapter(new ProfilePagerAdapter(getSupportFragmentManager(), list, getPageType()));

        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float v) {
                // The scale is |(|v| − 1)| / 2 + 0.5. An offset of 0 gives 1.0, 0.5 gives 0.75,
                // and ±1 gives 0.5.
                float distance = Math.abs(v);
                float scale = Math.abs(distance - 1);
                scale = scale / 2;
                scale = scale + 0.5f;
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        });

        // Set after the adapter is attached, so that the position refers to an existing page.
        pager.setCurrentItem(pos);

    }


    /**
     * The kind of ProfilePagerAdapter page each profile gets.
     */
    protected int getPageType() {
        return ProfilePagerAdapter.TYPE_HOME;
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.story_activity;
    }

    @Override
    public void scrollToNext() {
        int i = pager.getCurrentItem();
        // With 3 items, index 1 moves to 2, while index 2 finishes the activity.
        if (i < list.size() - 1)
            pager.setCurrentItem(i + 1, true);
        else
            finish();
    }

    @Override
    public void scrollToPrevious() {
        int i = pager.getCurrentItem();
        // On the first page nothing happens.
        if (i - 1 >= 0) {
            pager.setCurrentItem(i - 1, true);
        }
    }

    @Override
    public void goProfile() {
        // Returns RESULT_OK with "profile" set to true and closes, leaving it to the caller to act
        // on the flag.
        Intent intent = new Intent();
        intent.putExtra("profile", true);
        setResult(RESULT_OK, intent);
        finish();
    }
}
