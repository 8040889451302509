/*
 * Plays a list of users' stories in a swipeable pager that opens once every owner's photos have
 * been fetched. onCreate reads the stories and start position from the intent, sends one photo
 * request per story, and builds the pager adapter from the map of answers when the count of
 * answers matches the list. PullDownLayout callbacks pause the current story while pulled, resume
 * it if the pull is dropped and close the screen when it completes. FragmentStory callbacks step
 * forward or back a page, closing the screen past either end.
 */
package com.garsator.jobify.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.approteam.Jobify.R;
import com.garsator.jobify.base.JobifyActivity;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.fragment.FragmentStory;
import com.garsator.jobify.response.ResponseImageWithDetails;
import com.garsator.jobify.response.ResponseImages;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;
import com.garsator.jobify.widget.FragmentPagerAdapter;
import com.garsator.jobify.widget.PullDownLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoryActivity extends JobifyActivity implements FragmentStory.FragmentStoryListener, PullDownLayout.Callback{


    ViewPager pager;
    /**
     * Start page from the "pos" extra, applied only once the adapter exists.
     */
    int pos = 0;

    RelativeLayout baseLayout;


    List<ResponseJobWithCategoryIdProfile> list = new ArrayList<>();

    /**
     * Used only to count answers; the pages read their photos from map.
     */
    List<List<ResponseImageWithDetails>> imgs = new ArrayList<>();
    /**
     * Keyed by owner id, so two stories from one owner share one entry and the later answer wins;
     * imgs still counts both, so the pager is still built.
     */
    HashMap<Long, List<ResponseImageWithDetails>> map = new HashMap<>();


    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_AppCompat_Dialog);

        baseLayout = findViewById(R.id.base_popup_layout);

        pager = findViewById(R.id.pager);

        pos = getIntent().getIntExtra("pos", 0);

        // With an empty list no request is sent and the pager never gets an adapter.
        list = (List<ResponseJobWithCategoryIdProfile>) getIntent().getSerializableExtra("allStories");

        // Sends one photos request per story owner. Each result is stored in map under that
        // owner's user id. A failed request closes the screen, as the pager is built only once
        // every answer is in.
        for(int i=0; i<list.size(); i++){
            final int ind = i;
            Jobify.getMyPhotos(1,list.get(i).getProfile().getUserId() )
                    .setListener(new RequestListener<ResponseImages>(this, new RequestListener.Options().exitOnFail(true).exitOnException(true)) {

                        @Override
                        public void onForeground(ResponseImages response) {
                            super.onForeground(response);
                            Log.v("MOH", "onForeground");
                            map.put(list.get(ind).getProfile().getUserId(), response.getImages());
                            imgs.add(response.getImages());
                            // The adapter is built once, when the last of the answers has come in,
                            // and is handed the map.
                            if(imgs.size() == list.size()) {
                                pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                                        list, map));
                                // Keeps every story page alive; with one story this is 0, which
                                // ViewPager raises to its minimum of 1.
                                pager.setOffscreenPageLimit(list.size()-1);
                                // The pager starts at the story the "pos" extra names.
                                pager.setCurrentItem(pos);
                            }
                        }
                    }).run();
        }




        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // Pages shrink as they slide away: position 0 gives scale 1, position 0.5 gives
                // 0.75 and position ±1 gives 0.5.
                float normalizedposition = Math.abs(Math.abs(position) - 1);
                page.setScaleX(normalizedposition / 2 + 0.5f);
                page.setScaleY(normalizedposition / 2 + 0.5f);
            }
        });
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.story_activity;
    }


    @Override
    public void onPullStart() {
        // Before the last photo answer there is no adapter, and no story to pause.
        if (pager.getAdapter() == null) return;
        int currentpos = pager.getCurrentItem();
        FragmentStory page =
                (FragmentStory) pager.getAdapter().instantiateItem(pager, currentpos);

        Log.v("hajar", "current = " + currentpos + " page = " + page);

        page.pauseStory();
    }

    @Override
    public void onPull(float percent) {

    }

    @Override
    public void onPullCancel() {
        // Same guard as onPullStart, for a pull dropped before the pager is built.
        if (pager.getAdapter() == null) return;
        int currentpos = pager.getCurrentItem();
        FragmentStory page =
                (FragmentStory) pager.getAdapter().instantiateItem(pager, currentpos);

        Log.v("hajar", "current = " + currentpos + " page = " + page);

        page.resumeStory();
    }

    private void updateFragResume(int currentpos){
        // Expects the adapter to be set, as it has no null check.
        FragmentStory page =
                (FragmentStory) pager.getAdapter().instantiateItem(pager, currentpos);

        Log.v("hajar", "current = " + currentpos + " page = " + page);

        page.resumeStory();
    }
    private void updateFragPause(int currentpos){
        FragmentStory page =
                (FragmentStory) pager.getAdapter().instantiateItem(pager, currentpos);

        Log.v("hajar", "current = " + currentpos + " page = " + page);

        page.resumeStory();
    }
    @Override
    public void onPullComplete() {
        // Closes through the activity transition so any shared-element return animation runs
        // first.
        supportFinishAfterTransition();

    }

    @Override
    public void complete() {

        int currentpos = pager.getCurrentItem();

        Log.v("hajar", "complete current = " + pos);

        // With 3 stories and page 2 showing, 2 >= 2 so the screen closes; on page 1 it moves to
        // page 2.
        if (currentpos >= pager.getAdapter().getCount() - 1) {
            finish();
        } else {
            pager.setCurrentItem(currentpos+1);
            Log.v("hajar", "complete current = " + pager.getCurrentItem());
        }

    }

    @Override
    public void onBack() {
        // From the first page this gives -1, which closes the screen instead of moving.
        int currentpos = pager.getCurrentItem()-1;

        if(currentpos<0){
            finish();
        }else {
            pager.setCurrentItem(currentpos);
            Log.v("hajar", "complete current = " + pager.getCurrentItem());
        }
    }
}
