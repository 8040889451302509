/*
 * Shows a paged list of skill profiles for one category, or for a search query within that
 * category, in a RecyclerView. A LoadMoreAdapter wraps a SkillsAdapter and calls back into
 * onLoadMore with a start page. That callback sends the search request when a query argument
 * exists and the category request otherwise, puts clones of the returned rows into the adapter,
 * and keeps the originals in profileList for the story viewer. Each server page also sets the
 * feature flag and product id, which decide whether a placeholder row with skill id -200 heads the
 * first page; both values survive state restore. Row callbacks send favorite, block and report
 * requests, or ask anonymous users to log in through the host activity, which must implement
 * OnFragmentInteractionListener.
 */
package com.garsator.jobify.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garsator.android.cache.Cacher;
import com.garsator.android.cache.Policy;
import com.garsator.android.comm.Request;
import com.garsator.jobify.activity.NewSkillActivity;
import com.garsator.jobify.activity.PurchaseActivity;
import com.garsator.jobify.activity.SearchActivity;
import com.garsator.jobify.activity.SkillsProfileActivity;
import com.garsator.jobify.adapter.LoadMoreAdapter;
import com.garsator.jobify.adapter.SkillsAdapter;
import com.garsator.jobify.base.JobifyActivity;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;
import com.garsator.jobify.response.ResponseJobs;
import com.garsator.jobify.response.ResponseJobsWithLastPage;
import com.garsator.jobify.session.Session;
import com.garsator.jobify.utils.DialogDelegate;
import com.garsator.jobify.widget.EditTextBackEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FragmentSkills extends FragmentCategoryAware  implements  SkillsAdapter.Listener, EditTextBackEvent.EditTextImeBackListener {

    /**
     * Intent extra key for the category object passed to NewSkillActivity from the no-results
     * image.
     */
    private static final String EXTRA_CATEGORY = "category";
    /**
     * Argument and saved-state key for the empty-category text; only the first and third factories
     * set it, so in search mode mEmpty stays null.
     */
    private static final String EXTRA_EMPTY_CATEGORY = "empty";
    /**
     * Passed to SkillsAdapter.setColor; only the three-argument factory sets it, so the other
     * instances pass null.
     */
    private static final String ARG_COLOR = "color";
    /**
     * Its presence switches the fragment into search mode: the title and map button are hidden and
     * pages come from getSearchResults instead of getTaskersForCategory.
     */
    private static final String ARG_QUERY = "query";
    /**
     * Host activity, set in onAttach and cleared in onDetach; used for the map, the profile screen
     * and the empty text.
     */
    private FragmentSkills.OnFragmentInteractionListener mListener;
    private RecyclerView mRecycler;
    /**
     * Rows on screen are clones of server rows, plus the -200 placeholder at index 0 when
     * featuring is allowed; onMap and the favorite sync in onActivityResult read them from here.
     */
    private LoadMoreAdapter<ResponseJobWithCategoryIdProfile> mAdapter;
    String mEmpty;
    private TextView mFeatureMe;
    private ImageView mNoResultsView;
    EditTextBackEvent mSearch;
    SkillsAdapter mSkillsAdapter;
    /**
     * Set from every loaded page and read by setAdapter, so an adapter rebuilt after a purchase
     * starts with the latest server value.
     */
    boolean canBeFeatured=false;
    TextView mText;
    private RelativeLayout mNoResultsLayout;
    /**
     * Pixel size of the large profile image, used as both width and height for the Glide thumbnail
     * preloads.
     */
    private int preloadSize;
    /**
     * Read only when setAdapter builds a SkillsAdapter, so a page's value reaches the rows only
     * through an adapter built later, as after a purchase.
     */
    private boolean isshowRating;
    /**
     * Product id from the latest page; sent to PurchaseActivity and compared with the id that
     * comes back in the purchase result.
     */
    private int productId;


    /**
     * Category mode with the text to show when the category has no profiles.
     */
    public static FragmentSkills newInstance(int categoryId, String empty) {
        FragmentSkills skills = new FragmentSkills();
        final Bundle args = bundle(categoryId);
        args.putString(EXTRA_EMPTY_CATEGORY, empty);
        skills.setArguments(args);
        return skills;
    }
    /**
     * Search mode: the query is sent with every page request for the given category.
     */
    public static FragmentSkills newInstance(String query, int category) {
        FragmentSkills skills = new FragmentSkills();
        final Bundle args = bundle(category);
        args.putString(ARG_QUERY, query);
        skills.setArguments(args);
        return skills;
    }
    /**
     * Category mode with an accent colour for the rows; declared to return Fragment, so callers
     * need a cast for FragmentSkills members.
     */
    public static Fragment newInstance(int categoryId, String emptyCategory, String color) {
        FragmentSkills skills = new FragmentSkills();
        final Bundle args = bundle(categoryId);
        args.putString(EXTRA_EMPTY_CATEGORY, emptyCategory);
        args.putString(ARG_COLOR, color);
        skills.setArguments(args);
        return skills;
    }


    @Override
    protected int getContentView(final Bundle savedInstanceState) {
        return R.layout.fragment_skills;
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The search factory never stores the empty text, so the key is checked before reading.
        if (getArguments().containsKey(EXTRA_EMPTY_CATEGORY)) {
            mEmpty = getArguments().getString(EXTRA_EMPTY_CATEGORY);
        }
        // The adapter restores its rows, the "feature me" placeholder among them, without asking
        // the server again, so the page's feature flag and product come back from here too.
        if (savedInstanceState != null) {
            canBeFeatured = savedInstanceState.getBoolean("canBeFeatured");
            productId = savedInstanceState.getInt("productId");
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read once the view exists, because resources come from the view's context.
        preloadSize = view.getContext().getResources().getDimensionPixelSize(R.dimen.size_profile_image_large);
        mFeatureMe = view.findViewById(R.id.feature_me);

        // In category mode the map button hands the host the category id and whatever rows are
        // loaded at click time, the placeholder row included when present.
        if (getArguments().containsKey(ARG_QUERY)) {
            view.findViewById(R.id.texttitle).setVisibility(View.GONE);
            view.findViewById(R.id.buttonmap).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.buttonmap).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mListener.onMap(getCategory().getCategoryInfo().getId(), mAdapter.getObjects());
                }
            });

            ((TextView) view.findViewById(R.id.texttitle)).setText(getCategory().getCategoryInfo().getLabel());
            ((TextView) view.findViewById(R.id.texttitle)).setTextColor(Color.parseColor("#" + getCategory().getCategoryInfo().getBackground()));
        }
        mNoResultsLayout = view.findViewById(R.id.viewnoresults);
        mSearch = view.findViewById(R.id.search_button);
        mText  = view.findViewById(R.id.text);
        mRecycler = view.findViewById(R.id.recycler);
        mNoResultsView = view.findViewById(R.id.image);
        mRecycler.setLayoutManager(new LinearLayoutManager(mRecycler.getContext()));

        // A fragment whose view is rebuilt while the instance lives on keeps its adapter and
        // loaded rows; only a new instance builds one, restoring rows from savedInstanceState when
        // given.
        if(mAdapter==null){
        setAdapter(savedInstanceState);
        }
        mRecycler.setAdapter(mAdapter);

        //Search field listeners
        if(view.findViewById(R.id.search_button)!=null){
            ((EditTextBackEvent) view.findViewById(R.id.search_button)).setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
                @Override
                public void onImeBack(EditTextBackEvent ctrl) {
                    // Leaving the keyboard with back leaves a single space, which the action
                    // handler below trims to empty.
                    ctrl.setText(" ");
                }
            });

            ((EditTextBackEvent) view.findViewById(R.id.search_button)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                    // A blank or whitespace-only query shows a toast and returns false, so the
                    // editor's default action still runs; otherwise the text is sent untrimmed,
                    // e.g. " plumber " goes to SearchActivity as typed, with the current category
                    // id.
                    if (!v.getText().toString().trim().isEmpty()) {
                        startActivity(SearchActivity.getIntent(getActivity(), v.getText().toString(), getCategoryId()));
                        return true;
                    } else {
                        Toast.makeText(getActivity(), R.string.fill_missing_data, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter writes its own rows into the bundle; the two keys below must match the ones
        // read back in onCreate.
        mAdapter.onSaveInstanceState(outState);
        outState.putString(EXTRA_EMPTY_CATEGORY, mEmpty);
        outState.putBoolean("canBeFeatured", canBeFeatured);
        outState.putInt("productId", productId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that doesn't implement the interface fails at once with a
        // RuntimeException naming that context.
        if (context instanceof FragmentSkills.OnFragmentInteractionListener) {
            mListener = (FragmentSkills.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    /**
     * Builds the story list from profileList, which holds the server originals rather than the
     * adapter's clones.
     */
    @Override
    public void onSkillClick(final ResponseJobWithCategoryIdProfile skill,int position) {



        //Opens all loaded profiles as stories, starting at the clicked one
        Intent intent = new Intent(getActivity(), SkillsProfileActivity.class);

        List<ResponseJobWithCategoryIdProfile> all = new ArrayList<ResponseJobWithCategoryIdProfile>(profileList);
        for (int i = 0; i < all.size(); i++) {
            // Rows without a profile, such as the -200 placeholder, are dropped; i steps back
            // after each removal so the element that shifts into slot i is checked too, e.g. [A,
            // x, B] removes x at 1, resets i to 0, then checks B at 1.
            if (all.get(i).getProfile() == null) {
                all.remove(i);
                i = i - 1;
            } else {
                Log.v("HAJAR","onSkillClick all.get(i).getProfile() = "+ all.get(i).toString());
            }
        }






// pos ends as the last index whose user id matches the clicked profile's, and stays 0 when none
// does.
int pos=0;
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getProfile().getUserId()==skill.getProfile().getUserId()) {
pos=i;


            }}

        Log.v("HAJAR", "FragmentSkills skill id = " + getCategory().getCategoryInfo().getId());
        intent.putExtra("mSkillId", skill.getSkillId());
        intent.putExtra("allStories", (Serializable) all);
        intent.putExtra("pos", pos);
        // Request code 2 is handled in onActivityResult, where a true "profile" extra closes the
        // host with RESULT_OK.
        startActivityForResult(intent, 2);





    }

    /**
     * Shows the base class's login prompt and opens the profile screen through the host only when
     * the dialog wasn't cancelled.
     */
    private void dialogProfile() {
        super.dialogProfile(new DialogDelegate() {
            @Override
            public void onClick(boolean cancel) {
                if (cancel == false) {
                    mListener.goProfile();
                }
            }
        });
    }

    /**
     * Anonymous users get the login prompt; logged-in users toggle the favorite.
     */
    @Override
    public void onHeartClicked(ResponseJobWithCategoryIdProfile skill) {

        if (!Session.get().isLoggedIn()) {
            dialogProfile();
            return;
        } else {
            favorite(skill);
        }








    }
/**
 * Sends the negated current state and flips the local flag only in onForeground, so a failed
 * request leaves the row as it was; the new state is recorded in Session's updated-favorites map
 * by user id, which onActivityResult reads to sync rows.
 */
private void favorite(final ResponseJobWithCategoryIdProfile skill){
    Jobify.setFavorite(skill.getProfile().getUserId(), !skill.getProfile().isFavorite())
            .setListener(new RequestListener<Void>((JobifyActivity) getActivity(), new RequestListener.Options().showLoader(false)) {
                @Override
                public void onForeground(Void result) {
                    super.onForeground(result);

                    skill.getProfile().setFavorite(!skill.getProfile().isFavorite());
                    Session.get().getUpdatedFavorites().remove(skill.getProfile().getUserId());
                    Session.get().getUpdatedFavorites().put(skill.getProfile().getUserId()
                            , skill.getProfile().isFavorite());
                    mAdapter.notifyDataSetChanged();
                }
            })
            .run();
}

    /**
     * Anonymous users get the login prompt instead of the menu.
     */
    @Override
    public void onMenu(final ResponseJobWithCategoryIdProfile skill, View v, View anchor) {

        if (!Session.get().isLoggedIn()) {
            dialogProfile();
            return;
        }
        PopupMenu popup = new PopupMenu(v.getContext(), anchor);
        // The layout is picked by the current favorite state, then the favorite item is taken out
        // of either layout, so favorites change only through the heart.
        popup.getMenuInflater().inflate(skill.getProfile().isFavorite() ? R.menu.popup_profile_remove : R.menu.popup_profile, popup.getMenu());
        popup.getMenu().removeItem(R.id.action_favorite);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                // Block and report return true to mark the click handled and send their requests
                // with the default loader options, unlike favorite, which hides the loader.
                switch (item.getItemId()) {
                    case R.id.action_favorite:


                        favorite(skill);

                        return false;
                    case R.id.action_block:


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
                    default:
                        return false;
                }
            }
        });


        popup.show();


    }

    /**
     * Logged-in users go to PurchaseActivity with the product from the latest page under request
     * code 111; others get the login prompt, which opens the profile screen unless cancelled.
     */
    @Override
    public void onFeatureMeHere() {
        if(Session.get().isLoggedIn()){
            Intent intent=new Intent(getActivity(),PurchaseActivity.class);
            intent.putExtra("productId",productId);
            startActivityForResult(intent,111);
        }else{
            dialogProfile(new DialogDelegate() {
                @Override
                public void onClick(boolean cancel) {
                    if (cancel == false) {
                        mListener.goProfile();
                    }
                }
            });
        }
    }

    @Override
    public void onImeBack(EditTextBackEvent ctrl) {
        ctrl.setText(" ");

    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() == null) {
            return;
        }
        if(mSearch!=null) {


            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                        if (mSearch.getText().toString().isEmpty()) {


                            getActivity().finish();
                        } else {
                            mSearch.setText("");
                        }

                        return true;
                    } else {
                        return false;
                    }
                }

            });
        }
    }

    /**
     * Originals of every loaded page in load order, without the placeholder; onSkillClick turns it
     * into the story list.
     */
    List<ResponseJobWithCategoryIdProfile> profileList = new ArrayList<ResponseJobWithCategoryIdProfile>();



    /**
     * Builds the row adapter with the current rating and feature flags and a LoadMoreAdapter that
     * asks onLoadMore for each page; a null bundle starts an empty list that loads from the first
     * page.
     */
    private void setAdapter(final Bundle savedInstanceState) {
        mSkillsAdapter = new SkillsAdapter(this,isshowRating,true,false,canBeFeatured);
        mSkillsAdapter.setColor(getArguments().getString(ARG_COLOR));
        mAdapter = new LoadMoreAdapter<ResponseJobWithCategoryIdProfile>(savedInstanceState, mSkillsAdapter, new LoadMoreAdapter.LoaderMore<ResponseJobWithCategoryIdProfile>() {
            @Override
            public void onLoadMore(final LoadMoreAdapter<ResponseJobWithCategoryIdProfile> adapter, final int start, final ArrayList<ResponseJobWithCategoryIdProfile> results) {

                // start is the page number the adapter asks for; 1 marks the first page, which
                // both branches treat specially.
                if (getArguments().containsKey(ARG_QUERY)) {
                    Jobify.getSearchResults(getCategoryId(), start, "", Session.get()
                            .getLatitude(), Session.get().getLongitude(), getArguments().getString(ARG_QUERY))
                            .setListener(new RequestListener<ResponseJobsWithLastPage<ResponseJobWithCategoryIdProfile>>(FragmentSkills.this,




                                    new RequestListener.Options().showLoader(false)) {

                                @Override
                                public void onForeground(final ResponseJobsWithLastPage<ResponseJobWithCategoryIdProfile> result) {
                                    super.onForeground(result);
                                    // A page may come without a skills list; it counts as an
                                    // empty page.
                                    if (result.getSkills() == null)
                                        result.setSkills(new ArrayList<ResponseJobWithCategoryIdProfile>());
                                    // Each profile thumbnail is fetched into Glide's memory and
                                    // disk caches at preloadSize square before the rows bind.
                                    for (int i = 0; i < result.getSkills().size(); i++) {
                                        Glide.with(getActivity())
                                                .load(Jobify.getThumbnail(result.getSkills().get(i).getProfile().getProfilePicture()))
                                                .apply(new RequestOptions()
                                                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                                                .preload(preloadSize, preloadSize);
                                    }
                                    // The page's flags replace earlier ones, and the row adapter
                                    // gets the new feature flag before the rows are added.
                                    isshowRating=result.isShowRating();
                                    canBeFeatured=result.isCanBeFeatured();
                                    productId=result.getProductId();
                                    mSkillsAdapter.setCanBeFeatured(result.isCanBeFeatured());
                                    // An empty first page of search results closes the host
                                    // activity instead of showing an empty list.
                                    if ((result.getSkills() == null || result.getSkills().size() == 0) && start == 1) {
                                        getActivity().finish();
                                    }else{
                                        profileList.addAll(result.getSkills());
                                        // The adapter gets clones while profileList keeps the
                                        // server objects.
                                        ArrayList<ResponseJobWithCategoryIdProfile> listclone=new ArrayList<>();
                                        for (int i = 0; i < result.getSkills().size(); i++) {
                                            listclone.add(result.getSkills().get(i).clone());

                                        }
                                        // Only the first page gets the placeholder; a later page
                                        // that forbids featuring takes an existing one out of the
                                        // adapter rows, e.g. page 1 with featuring gives [-200, a,
                                        // b], and page 2 without it leaves [a, b] before its rows
                                        // are added.
                                        if(canBeFeatured&&start==1){
                                            ResponseJobWithCategoryIdProfile model = new ResponseJobWithCategoryIdProfile();
                                            model.setSkillId(-200);
                                            listclone.add(0,model); }else{
                                            if(!canBeFeatured &&!mAdapter.getObjects().isEmpty()){
                                                if(mAdapter.getObjects().get(0).getSkillId()==-200){
                                                    mAdapter.getObjects().remove(0);
                                                }
                                            }
                                        }




                                        // The third argument tells the adapter whether more pages
                                        // remain, so it stops asking once the last page arrives.
                                        adapter.onDoneLoad(listclone, start, !result.isLastPage());
                                    }



                                }

                                @Override
                                public void onError(final Request request, Exception e) {
                                    super.onError(request, e);
                                    // A failed first page hides this request's loader and closes
                                    // the host, since nothing would be shown; later pages only
                                    // mark the load as failed.
                                    if (start == 1&&getActivity()!=null) {
                                        hideLoader(request.getUrl());
                                        getActivity().finish();
                                    }

                                    adapter.onFailLoad();




                                }

                                @Override
                                public void handleError() {
                                    super.handleError();
                                    // Same first-page rule as onError, without hiding the loader.
                                    if (start == 1&&getActivity()!=null) {
                                        getActivity().finish();
                                    }

                                    adapter.onFailLoad();




                                }
                            })
                            .run();
                } else {
                    // Category mode: an empty first page shows the no-results layout instead of
                    // closing the host.
                    Jobify.getTaskersForCategory(getCategory().getCategoryInfo().getId(), start, "")
                            .setListener(new RequestListener<ResponseJobsWithLastPage<ResponseJobWithCategoryIdProfile>>(FragmentSkills.this,
                                    new RequestListener.Options().showLoader(false)) {
                                @Override
                                public void onForeground(final ResponseJobsWithLastPage<ResponseJobWithCategoryIdProfile> result) {
                                    super.onForeground(result);

                                    canBeFeatured=result.isCanBeFeatured();
                                    productId=result.getProductId();
                                    Log.v("HAJAR","CAN BE FEATURED = "+canBeFeatured);

                                    isshowRating=result.isShowRating();

                                    // Unlike search mode, the skills list is used without a null
                                    // check.
                                    for (int i = 0; i < result.getSkills().size(); i++) {
                                        Glide.with(getActivity())
                                                .load(Jobify.getThumbnail(result.getSkills().get(i).getProfile().getProfilePicture()))
                                                .apply(new RequestOptions()
                                                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                                                .preload(preloadSize, preloadSize);
                                    }
                                    if (result.getSkills().size() == 0&&start == 1) {
                                        mNoResultsLayout.setVisibility(View.VISIBLE);

                                        if (mListener.getEmpty() != null) {
                                            // The host's empty text gets the category label in
                                            // place of each '#', e.g. "No # yet" with label
                                            // "Plumbing" becomes "No Plumbing yet".
                                            mText.setText(mListener.getEmpty().replace("#", getCategory().getCategoryInfo().getLabel()));
                                        }
                                        mRecycler.setVisibility(View.GONE);
                                    } else{
                                        profileList.addAll(result.getSkills());
                                        ArrayList<ResponseJobWithCategoryIdProfile> listclone=new ArrayList<>();
                                        for (int i = 0; i < result.getSkills().size(); i++) {
                                            listclone.add(result.getSkills().get(i).clone());

                                        }
                                        if(canBeFeatured&&start==1){
                                            ResponseJobWithCategoryIdProfile model = new ResponseJobWithCategoryIdProfile();
                                            model.setSkillId(-200);
                                            listclone.add(0,model); }else{
                                            if(!canBeFeatured &&!mAdapter.getObjects().isEmpty()){
                                                if(mAdapter.getObjects().get(0).getSkillId()==-200){
                                                    mAdapter.getObjects().remove(0);
                                                }
                                            }
                                        }

                                        // The row adapter is updated after the placeholder
                                        // decision so the new rows use the same flag.
                                        mSkillsAdapter.setCanBeFeatured(canBeFeatured);

                                        adapter.onDoneLoad(listclone, start, !result.isLastPage());
                                        // A later non-empty page also hides the no-results layout
                                        // and shows the list again.
                                        mNoResultsLayout.setVisibility(View.GONE);
                                        mRecycler.setVisibility(View.VISIBLE);
                                    }
                                    // Set again on every loaded page, replacing the previous
                                    // listener: users who already have three or more skills in the
                                    // cached "mytalents" list get a limit dialog, and others go to
                                    // NewSkillActivity for this category.
                                    mNoResultsView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // AlwaysUseCache reads the cached response without
                                            // asking the server.
                                            ResponseJobs items = Cacher.get().getSerializable("mytalents", Policy.Factory.AlwaysUseCache());

                                            if (items.getSkills().size() >= 3) {
                                                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
                                                dialog.setTitle("Sorry!");
                                                dialog.setMessage(getString(R.string.max_num_tasks));
                                                dialog.setNegativeButton("ok", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface di, int which) {
                                                        di.dismiss();

                                                    }
                                                });
                                                dialog.show();

                                            } else {
                                                Intent intent = new Intent(getActivity(), NewSkillActivity.class);
                                                intent.putExtra(EXTRA_CATEGORY, getCategory());
                                                getActivity().startActivity(intent);
                                            }
                                        }
                                    });


                                }

                                @Override
                                public void onError(final Request request, Exception e) {
                                    super.onError(request, e);
                                    // The adapter is told about the failure before a failed first
                                    // page closes the host.
                                    adapter.onFailLoad();

                                    if (start == 1&&getActivity()!=null) {
                                        getActivity().finish();
                                    }

                                }

                                @Override
                                public void handleError() {
                                    super.handleError();

                                    // Unlike search mode, this path never closes the host, even on
                                    // the first page.
                                    adapter.onFailLoad();
                                }
                            })
                            .run();
                }

            }
        }, "skills", true);


    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent response) {
        super.onActivityResult(requestCode, resultCode, response);
        // A purchase result counts unless "purchased" is explicitly false, and only for the
        // product this page offered: with productId 7, a result carrying 7 rebuilds the adapter
        // from an empty state so page 1 reloads with fresh feature flags, while a missing id reads
        // as -1 and doesn't match.
        if(requestCode==111&&response!=null){
            if(response.getBooleanExtra("purchased",true)&&response.getIntExtra("productId",-1)==productId){
                setAdapter(null);
                mRecycler.setAdapter(mAdapter);
            }
        }
        // On every result, rows with a profile take the state recorded in Session's updated
        // favorites, e.g. from the story viewer, and the list redraws when one changes.
        if(mAdapter!=null&&mAdapter.getObjects()!=null){
            for (ResponseJobWithCategoryIdProfile model:mAdapter.getObjects()) {
                if(model.getProfile()!=null){
                    if(Session.get().getUpdatedFavorites().get(model.getProfile().getUserId())!= null){
                        boolean isFavorite=Session.get().getUpdatedFavorites().get(model.getProfile().getUserId());
                        if(isFavorite != model.getProfile().isFavorite()){
                            model.getProfile().setFavorite(isFavorite);
                            mAdapter.notifyDataSetChanged();
                        }}
                }
            }
        }
        // When the story viewer reports a profile change, the host closes and passes RESULT_OK
        // with the same flag to its own caller.
        if(requestCode==2&&response!=null&&response.getBooleanExtra("profile",false)){
            Intent intent=new Intent();
            intent.putExtra("profile",true);
            getActivity().setResult(Activity.RESULT_OK,intent);
            getActivity().finish();
        }

    }
    /**
     * Host callbacks beyond the base ones: the map view for the loaded rows, the profile screen
     * after the login prompt, and the text template for an empty category.
     */
    public interface OnFragmentInteractionListener extends FragmentCategoryAware.OnFragmentInteractionListener {


        void onMap(int id, ArrayList<ResponseJobWithCategoryIdProfile> objects);

        void goProfile();

        String getEmpty();
    }
}
