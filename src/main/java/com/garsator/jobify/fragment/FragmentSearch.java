/*
 * Shows a paged search of job and skill profiles and lets the user open, favorite, block or report
 * them. Submitting text in the search field, or clearing it, runs update(), which installs a fresh
 * LoadMoreAdapter with this fragment as its page loader. onLoadMore then fetches each page through
 * Jobify.getSearchResults, using the session coordinates and the current searchValue. Each page is
 * added to profileList, and clones of its items go to the adapter. onResume and favorite() keep
 * favorite flags in step through the session's updated-favorites map. The host activity must
 * implement OnFragmentInteractionListener, or onAttach throws.
 */
package com.garsator.jobify.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amplitude.api.Amplitude;
import com.approteam.Jobify.R;
import com.bumptech.glide.Glide;
import com.garsator.android.comm.Request;
import com.garsator.jobify.activity.SkillsProfileActivity;
import com.garsator.jobify.adapter.LoadMoreAdapter;
import com.garsator.jobify.adapter.SkillsAdapter;
import com.garsator.jobify.base.JobifyActivity;
import com.garsator.jobify.base.JobifyFragment;
import com.garsator.jobify.bean.Response;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;
import com.garsator.jobify.response.ResponseJobsWithLastPage;
import com.garsator.jobify.session.Session;
import com.garsator.jobify.utils.DialogDelegate;
import com.garsator.jobify.widget.EditTextBackEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the adapter's page loader and as the row listener for SkillsAdapter, and receives the
 * search field's IME back events.
 */
public class FragmentSearch extends JobifyFragment implements LoadMoreAdapter.LoaderMore<ResponseJobWithCategoryIdProfile>, SkillsAdapter.Listener, EditTextBackEvent.EditTextImeBackListener {

    /**
     * update() replaces this on each new search, so onLoadMore reports results to the adapter
     * passed to it rather than to this field.
     */
    private LoadMoreAdapter<ResponseJobWithCategoryIdProfile> mAdapter;
    RecyclerView mRecycler;
    /**
     * Copied into each new SkillsAdapter when it is built, so a value read from a page response
     * only takes effect on the next adapter that update() creates.
     */
    boolean showRating;
    OnFragmentInteractionListener mListener;
    TextView empty;
    /**
     * Holds every loaded result of the current search across pages. It decides whether the map
     * button has anything to show and is passed whole to the profile screen.
     */
    List<ResponseJobWithCategoryIdProfile> profileList;
    /**
     * Message from a successful response's dialog, shown in the empty view when page 1 has no
     * results; it keeps the last value it was given.
     */
    String noMatchedResult;
    public EditTextBackEvent mSearch;
    /**
     * Null means an unfiltered search; onLoadMore sends it as an empty string.
     */
    String searchValue;
    /**
     * Set when the view is created without both coordinates, so setUserVisibleHint can reload once
     * they arrive.
     */
    boolean locationMissing;

    @Override
    protected int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_search;
    }

    public static FragmentSearch newInstance() {
        return new FragmentSearch();
    }

    public FragmentSearch() {
        profileList = new ArrayList<>();
    }

    @Override
    public void onViewCreated(View root, final Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        mSearch = root.findViewById(R.id.search_button);
        empty = root.findViewById(R.id.noresult);
        mSearch.requestFocus();
        mRecycler = root.findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(mRecycler.getContext()));
        // Either missing coordinate counts as missing location. The first load still runs, and
        // onLoadMore uses 0.0 for each absent value.
        if (Session.get().getLongitude() == null || Session.get().getLatitude() == null) {
            locationMissing = true;
        }
        root.findViewById(R.id.buttonmap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check uses profileList, but the listener gets the adapter's objects, which
                // are cloned copies of the same results.
                if (profileList.size() > 0)
                    mListener.onMap(mAdapter.getObjects());
                else
                    Toast.makeText(getContext(), R.string.no_profiles_to_show_on_map, Toast.LENGTH_SHORT).show();
            }
        });
        // The adapter is built only if this fragment instance has none yet; a later view creation
        // reattaches the existing one.
        if (mAdapter == null) {
            mAdapter = new LoadMoreAdapter<>(savedInstanceState, new SkillsAdapter(this, showRating,true,true,false), this, "search",
                    true);
        }
        mRecycler.setAdapter(mAdapter);
        //check if search edittext is empty --->  the recyclerview should be filled with all searches
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the field, or leaving only spaces, resets to the unfiltered search at
                // once, with no editor action needed.
                if(editable.toString().trim().isEmpty()) {
                    searchValue=null;
                    // savedInstanceState is the bundle captured when the view was created, and it
                    // is handed to the new adapter again here.
                    update(savedInstanceState);
                }
            }
        });
        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Any editor action passes through here, not only search. Whitespace-only input is
                // refused with a toast, and returning false leaves the action unconsumed.
                if (!textView.getText().toString().trim().isEmpty()){
                    // The untrimmed text is sent as the query; trimming is used only for the
                    // emptiness check.
                    searchValue = textView.getText().toString();
                    // Drops the old rows from the layout before the new adapter is installed.
                    mRecycler.removeAllViewsInLayout();
                    update(savedInstanceState);
                    return true;
                }
                Toast.makeText(getActivity(), R.string.fill_missing_data, Toast.LENGTH_SHORT).show();
                return false;
            }
        });
    }
    /**
     * Starts a fresh search: it logs the page view, shows the list, hides the empty view, empties
     * profileList and installs a new adapter with this fragment as loader, so paging restarts from
     * the first page.
     */
    private void update(Bundle savedInstanceState) {
        Amplitude.getInstance().logEvent("PAGE_SEARCH");
        mRecycler.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);
        if (profileList != null) {
            profileList.clear();
        }
        mAdapter = new LoadMoreAdapter<>(savedInstanceState, new SkillsAdapter(this, showRating,true,true,false), this, "search",
                true);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The map button, the profile result and the login dialog all call the host through
        // mListener, so the host activity has to implement this interface.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the reference so a detached fragment no longer points at its former activity.
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The adapter writes its state into this bundle, and onViewCreated hands the bundle back
        // to the adapter's constructor when the view is recreated.
        mAdapter.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean visible){
        super.setUserVisibleHint(visible);
        // This reload runs only if the view was created without coordinates and both are now
        // present. Clearing locationMissing stops it from repeating on later visits.
        if(visible && locationMissing && Session.get().getLongitude() != null && Session.get().getLatitude() != null) {
            mRecycler.removeAllViewsInLayout();
            searchValue=null;
            update(null);
            locationMissing = false;
        }
    }

    @Override
    public void onLoadMore(final LoadMoreAdapter<ResponseJobWithCategoryIdProfile> adapter, final int page, ArrayList<ResponseJobWithCategoryIdProfile> last) {
        // A missing coordinate becomes 0.0, so the request still goes out.
        double lat = Session.get().getLatitude() == null ? 0.0 : Session.get().getLatitude();
        double lng = Session.get().getLongitude() == null ? 0.0 : Session.get().getLongitude();
        // The page number comes from the adapter, and a null searchValue is sent as an empty
        // string.
        Jobify.getSearchResults(-1 ,page,"",lat,lng, searchValue == null ? "" : searchValue)
                .setListener(new RequestListener<ResponseJobsWithLastPage<ResponseJobWithCategoryIdProfile>>(this) {
                    @Override
                    public void onDone(Request request, Response<ResponseJobsWithLastPage<ResponseJobWithCategoryIdProfile>> response) {
                        super.onDone(request, response);
                        // The message is stored only when the response succeeded and carries a
                        // dialog message; otherwise the previous message stays.
                        if(response != null  && response.isSuccessful() && response.getDialog() != null && response.getDialog().getMessage() != null)
                            noMatchedResult = response.getDialog().getMessage();
                    }

                    @Override
                    public void onForeground(ResponseJobsWithLastPage<ResponseJobWithCategoryIdProfile> skills) {
                        super.onForeground(skills);
                        // Hides the keyboard once results arrive so the list can be seen.
                        hideKeyboard(getActivity());
                        // Rows of the current adapter keep the value their SkillsAdapter was built
                        // with; this update only reaches adapters built later.
                        showRating = skills.isShowRating();
                        Log.v("SEARCH_DEBUG", "showrating = "+ showRating);
                        // A page may come without a skills list; it counts as an empty page.
                        if (skills.getSkills() == null)
                            skills.setSkills(new ArrayList<ResponseJobWithCategoryIdProfile>());
                        // Only an empty first page switches to the empty view; an empty later page
                        // simply adds nothing.
                        if((skills.getSkills() == null || skills.getSkills().isEmpty()) && page == 1) {
                            empty.setVisibility(View.VISIBLE);
                            empty.setText(noMatchedResult);
                            mRecycler.setVisibility(View.GONE);
                        }
                        else {
                            // preload profile thumbnails
                            for (int i=0; i<skills.getSkills().size(); i++) {
                                // Fetches each result's profile picture, through the URL from
                                // Jobify.getThumbnail, into Glide's cache without showing it, so
                                // rows can load it from there.
                                Glide.with(getActivity()).load(Jobify.getThumbnail(skills.getSkills().get(i).getProfile().getProfilePicture())).
                                        downloadOnly(R.dimen.size_profile_image_large, R.dimen.size_profile_image_large);
                            }
                        }
                        // profileList builds up across pages and is only emptied in update(). The
                        // adapter appends each page, so it is handed this page only: 10 results on
                        // page 1 and 8 on page 2 means 18 items at page 2.
                        profileList.addAll(skills.getSkills());
                        // The adapter gets clones, so profileList and the adapter hold separate
                        // objects for the same results, and onResume updates only the adapter's
                        // copies.
                        ArrayList<ResponseJobWithCategoryIdProfile> cloned = new ArrayList<>();
                        for (int i=0; i<skills.getSkills().size(); i++)
                            cloned.add(skills.getSkills().get(i).clone());
                        // hasMore is the inverse of isLastPage: page 3 with isLastPage false lets
                        // the adapter ask for page 4.
                        adapter.onDoneLoad(cloned, page, !skills.isLastPage());
                    }
                    @Override
                    public void onError(Request request, Exception ex) {
                        super.onError(request, ex);
                        Log.v("SEARCH_TRACE", "onError here");
                        // The loader is hidden only for a first-page failure and only while the
                        // fragment still has an activity.
                        if (page == 1 && getActivity() != null) {
                            hideLoader(request.getUrl());
                        }
                        // Marks the load as failed on the adapter that asked for this page.
                        adapter.onFailLoad();
                    }
                    @Override
                    public void handleError() {
                        super.handleError();
                        Log.v("SEARCH_TRACE", "handleError here");
                        // An error on the first page closes the whole hosting activity.
                        if (page == 1 && getActivity() != null)
                            getActivity().finish();
                        adapter.onFailLoad();
                    }
                })
                .run();
    }

    @Override
    public void onSkillClick(ResponseJobWithCategoryIdProfile story, int position) {
        // The profile screen gets the full list of loaded results and the index of the tapped
        // profile.
        Intent intent = new Intent(getActivity(), SkillsProfileActivity.class);
        intent.putExtra("allStories",(Serializable) profileList);
        int pos = 0;
        // Matches by user id because the row holds a clone, not the object in profileList. The
        // first match wins, and if none matches, pos stays 0.
        for (int i=0; i<profileList.size(); i++) {
            if(profileList.get(i).getProfile().getUserId() == story.getProfile().getUserId()) {
                pos = i;
                break;
            }
        }
        intent.putExtra("pos",pos);
        // Request code 2 is the one checked in onActivityResult.
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 2) {
            // A result with the profile extra set to true sends the host to page 0; a missing
            // extra counts as false.
            if(data != null && data.getBooleanExtra("profile", false)) {
                mListener.goPage(0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies favorite changes recorded in the session map since the rows were loaded.
        // notifyDataSetChanged runs once for each row whose flag actually changes.
        if(mAdapter != null && mAdapter.getObjects() != null) {
            for (final ResponseJobWithCategoryIdProfile skill: mAdapter.getObjects()) {
                // Only users with an entry in the session map are checked; a null value means no
                // recorded change.
                if (skill.getProfile() != null && Session.get().getUpdatedFavorites().get(skill.getProfile().getUserId()) != null ) {
                    boolean fav = Session.get().getUpdatedFavorites().get(skill.getProfile().getUserId());
                    if(fav != skill.getProfile().isFavorite()){
                        skill.getProfile().setFavorite(fav);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }


    private void dialogProfile() {
        // Choosing the button reported as false sends the host to page 0; the other choice does
        // nothing here.
        super.dialogProfile(new DialogDelegate() {
            @Override
            public void onClick(boolean button) {
                if (!button) {
                    mListener.goPage(0);
                }
            }
        });
    }

    @Override
    public void onMenu(final ResponseJobWithCategoryIdProfile skill, View itemView, View anchor) {
        // Users who are not logged in get the profile dialog instead of the menu.
        if (!Session.get().isLoggedIn())
            dialogProfile();
        else {
            PopupMenu menu = new PopupMenu(itemView.getContext(), anchor);
            // The menu resource depends on the current favorite state, and the favorite entry is
            // then removed from the menu.
            menu.getMenuInflater().inflate(skill.getProfile().isFavorite() ? R.menu.popup_profile_remove : R.menu.popup_profile, menu.getMenu());
            menu.getMenu().removeItem(R.id.action_favorite);
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_block:
                            // Block and report only run their requests; the list itself is not
                            // changed when they succeed.
                            Jobify.block(skill.getProfile().getUserId())
                                    .setListener(new RequestListener<Void>((JobifyActivity) getActivity()) {
                                        @Override
                                        public void onForeground(Void result) {
                                            super.onForeground(result);
                                        }
                                    })
                                    .run();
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
                            favorite(skill);
                            return false;
                    }
                    return false;
                }
            });
            menu.show();
        }
    }

    private void favorite(final ResponseJobWithCategoryIdProfile skill) {
        // Sends the inverse of the current flag and flips the local flag only after the request
        // succeeds, so a failed request leaves the row unchanged.
        Jobify.setFavorite(skill.getProfile().getUserId(), !skill.getProfile().isFavorite())
                .setListener(new RequestListener<Void>((JobifyActivity) getActivity(),new RequestListener.Options().showLoader(false)) {
            @Override
            public void onForeground(Void result) {
                super.onForeground(result);
                skill.getProfile().setFavorite(!skill.getProfile().isFavorite());
                // The session entry is replaced with the new flag so later onResume passes apply
                // it.
                Session.get().getUpdatedFavorites().remove(skill.getProfile().getUserId());
                Session.get().getUpdatedFavorites().put(skill.getProfile().getUserId(), skill.getProfile().isFavorite());
                mAdapter.notifyDataSetChanged();
            }
        })
                .run();
    }

    @Override
    public void onHeartClicked(ResponseJobWithCategoryIdProfile skill) {
        // Uses the same login check as the menu before changing a favorite.
        if (!Session.get().isLoggedIn())
            dialogProfile();
        else
            favorite(skill);
    }

    @Override
    public void onFeatureMeHere() {

    }

    @Override
    public void onImeBack(EditTextBackEvent ctrl) {

    }

    /**
     * Callbacks to the host: goPage(0) is the only page requested here, and onMap receives the
     * adapter's current results.
     */
    public interface OnFragmentInteractionListener {
        void goPage(int page);
        void onMap(List<ResponseJobWithCategoryIdProfile> profiles);
    }
}
