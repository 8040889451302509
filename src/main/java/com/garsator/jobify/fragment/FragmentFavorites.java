/*
 * Shows the user's favourite profiles as a paged list: a LoadMoreAdapter wrapping a SkillsAdapter
 * asks Jobify.getFavorites for each page and gets the rows back through onDoneLoad. The server's
 * rating flag from each page is copied into the skills adapter and saved with the adapter state. A
 * favourite removed from the row menu, or unfavourited on the profile screen opened from a row,
 * drops its row. The activity finishes when the first page is empty or fails, or when a removal
 * leaves the list empty.
 */
package com.garsator.jobify.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.garsator.android.comm.Request;
import com.garsator.jobify.activity.ProfileActivity;
import com.garsator.jobify.adapter.LoadMoreAdapter;
import com.garsator.jobify.adapter.SkillsAdapter;
import com.garsator.jobify.base.JobifyActivity;
import com.garsator.jobify.base.JobifyFragment;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;
import com.garsator.jobify.response.ResponseJobsWithLastPage;
import com.garsator.jobify.session.Session;

import java.util.ArrayList;

public class FragmentFavorites extends JobifyFragment implements SkillsAdapter.Listener {
    private LoadMoreAdapter<ResponseJobWithCategoryIdProfile> mAdapter;
    private SkillsAdapter mSkillsAdapter;
    /**
     * Whether rows show ratings; set from each loaded page and kept in the saved state.
     */
    private boolean isshowRating;

    public static FragmentFavorites newInstance() {
        FragmentFavorites fragment = new FragmentFavorites();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter restores its rows from the saved state without asking the server again, so
        // the rating flag of the pages it holds comes back from there too.
        if (savedInstanceState != null)
            isshowRating = savedInstanceState.getBoolean("showRating");
    }

    @Override
    protected int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_favorites;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView title = view.findViewById(R.id.texttitle);
        title.setText(getString(R.string.favorites));
        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // Built once per fragment instance; when only the view is recreated, the same adapter with
        // its rows is attached again.
        if (mAdapter == null) {
            // mSkillsAdapter is kept in a field so that each loaded page can update its rating
            // flag.
            mAdapter = new LoadMoreAdapter<>(savedInstanceState, mSkillsAdapter = new SkillsAdapter(this,isshowRating,false,false,false), new LoadMoreAdapter.LoaderMore<ResponseJobWithCategoryIdProfile>() {
                @Override
                public void onLoadMore(final LoadMoreAdapter<ResponseJobWithCategoryIdProfile> adapter, final int page, final ArrayList<ResponseJobWithCategoryIdProfile> prevResults) {
                    Jobify.getFavorites(page)
                            .setListener(new RequestListener<ResponseJobsWithLastPage<ResponseJobWithCategoryIdProfile>>(FragmentFavorites.this) {
                                @Override
                                public void onForeground(ResponseJobsWithLastPage<ResponseJobWithCategoryIdProfile> result) {
                                    super.onForeground(result);
                                    // The last loaded page decides the flag for every row shown.
                                    isshowRating = result.isShowRating();
                                    mSkillsAdapter.setShowRating(isshowRating);
                                    // An empty or missing first page means there are no
                                    // favourites, so the screen closes; otherwise the adapter is
                                    // told whether more pages follow.
                                    if ((result.getSkills() == null || result.getSkills().size() == 0) && page == 1) {
                                        getActivity().finish();
                                    } else {
                                        adapter.onDoneLoad(result.getSkills(), page, !result.isLastPage());
                                    }

                                }

                                @Override
                                public void onError(Request request, Exception e) {
                                    super.onError(request, e);
                                    // A failing first page closes the screen; the adapter is told
                                    // of the failure on every page.
                                    if (page == 1) {
                                        getActivity().finish();
                                    }
                                    adapter.onFailLoad();
                                }

                                @Override
                                public void handleError() {
                                    // Takes the same path as onError.
                                    super.handleError();
                                    if (page == 1) {
                                        getActivity().finish();
                                    }
                                    adapter.onFailLoad();
                                }
                            })
                            .run();
                }
            }, "skills", true);
        }
        recyclerView.setAdapter(mAdapter);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter's rows and the rating flag go into the same bundle, read back by the adapter
        // and by onCreate.
        mAdapter.onSaveInstanceState(outState);
        outState.putBoolean("showRating", isshowRating);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSkillClick(ResponseJobWithCategoryIdProfile skill, int position) {
        // Started for a result so that onActivityResult can drop a profile unfavourited on that
        // screen; the request code is not checked there.
        startActivityForResult(ProfileActivity.getIntent(getContext(), skill, skill, skill.getProfile().getCount(), skill.getProfile().getRating(), null, true), 0);

    }

    @Override
    public void onMenu(final ResponseJobWithCategoryIdProfile skill, View view, View anchor) {
        PopupMenu menu = new PopupMenu(view.getContext(), anchor);
        // The menu offers removing or adding a favourite depending on the profile's current state.
        menu.getMenuInflater().inflate(skill.getProfile().isFavorite() ? R.menu.popup_profile_remove : R.menu.popup_profile, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_block:
                        Jobify.block(skill.getProfile().getUserId())
                                .setListener(new RequestListener<Void>((JobifyActivity) getActivity()) {
                                    @Override
                                    public void onForeground(Void result) {
                                        super.onForeground(result);
                                    }
                                })
                                .run();
                        // Block and report return true as handled and leave the list unchanged.
                        return true;
                    case R.id.action_report:
                        Jobify.report(skill.getProfile().getUserId(), skill.getSkillId())
                                .setListener(new RequestListener<Void>((JobifyActivity) getActivity()) {
                                    @Override
                                    public void onForeground(Void result) {
                                        super.onForeground(result);
                                    }
                                })
                                .run();
                        return true;
                    case R.id.action_favorite:
                        // Toggles the server state without the loader; the row only changes in
                        // onForeground.
                        Jobify.setFavorite(skill.getProfile().getUserId(), !skill.getProfile().isFavorite())
                                .setListener(new RequestListener<Void>((JobifyActivity) getActivity(),
                                        new RequestListener.Options().showLoader(false)) {
                                    @Override
                                    public void onForeground(Void result) {
                                        super.onForeground(result);
                                        // The flag is flipped in place on the shared profile
                                        // object.
                                        skill.getProfile().setFavorite(!skill.getProfile().isFavorite());
                                        for (int x = 0; x < mAdapter.getObjects().size(); x++) {
                                            // Compared by reference, so only this row object is
                                            // removed, whichever way the flag turned.
                                            if (mAdapter.getObjects().get(x) == skill) {
                                                mAdapter.removeItem(x);
                                                break;
                                            }
                                        }
                                        Session.get().getUpdatedFavorites().remove(skill.getProfile().getUserId());
                                        // The session map records the new state by user id, e.g.
                                        // false for a profile removed here.
                                        Session.get().getUpdatedFavorites().put(skill.getProfile().getUserId(), skill.getProfile().isFavorite());
                                        mAdapter.notifyDataSetChanged();
                                        if (mAdapter.getObjects().size() == 0) {
                                            // The screen closes once the last favourite is gone.
                                            getActivity().finish();
                                        }
                                    }
                                })
                                .run();
                        break;
                }
                return false;
            }
        });
        menu.show();
    }


    @Override
    public void onHeartClicked(ResponseJobWithCategoryIdProfile skill) {

    }

    @Override
    public void onFeatureMeHere() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.getExtras() != null && data.getExtras().containsKey("profile") && data.getExtras().containsKey("favorite")) {
            long profile = data.getExtras().getLong("profile");
            boolean favorite = data.getExtras().getBoolean("favorite");
            if (mAdapter != null && mAdapter.getObjects() != null) {
                for (int x = 0; x < mAdapter.getObjects().size(); x++) {
                    // Removes every row of that user, but only when the result says the user is no
                    // longer a favourite; x-- rechecks the row that slid into the freed index, so
                    // for rows A, B, A of user A the list ends as B.
                    if (mAdapter.getObjects().get(x).getProfile().getUserId() == (profile) && favorite == false) {
                        mAdapter.getObjects().remove(x);
                        x--;
                    }
                }
                mAdapter.notifyDataSetChanged();
                // A list emptied by the returned result closes the screen.
                if (mAdapter.getObjects().size() == 0) {
                    getActivity().finish();
                }
            }
        }
    }
}
