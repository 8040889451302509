/*
 * Shows a user profile: a swipeable photo pager with dot indicators, the name and intro, and, when
 * the showRating argument is set, the request, share, overflow-menu and rating controls. The host
 * activity must implement OnFragmentInteractionListener. onAttach enforces this, and every
 * profile, skill, category and rating value is read through it. onViewCreated starts two requests.
 * The skills result is cached and kept in mResultCat for the share text. The page-1 photos fill
 * mImages and refresh the pager. mImages survives recreation through the saved-state bundle, and
 * updateTabs redraws the indicators whenever the adapter or the current page changes.
 */
package com.garsator.jobify.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.core.app.ShareCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.approteam.Jobify.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garsator.android.cache.Cacher;
import com.garsator.jobify.activity.RequestActivity;
import com.garsator.jobify.activity.ReviewsActivity;
import com.garsator.jobify.adapter.LoadMoreAdapter;
import com.garsator.jobify.base.JobifyActivity;
import com.garsator.jobify.base.JobifyFragment;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.response.ResponseCategoryInfo;
import com.garsator.jobify.response.ResponseImageWithDetails;
import com.garsator.jobify.response.ResponseImages;
import com.garsator.jobify.response.ResponseJobBase;
import com.garsator.jobify.response.ResponseJobWithCategoryInfo;
import com.garsator.jobify.response.ResponseJobs;
import com.garsator.jobify.response.ResponseProfileFinal;
import com.garsator.jobify.response.ResponseRatingsUser;
import com.garsator.jobify.session.Session;

import java.util.ArrayList;

public class FragmentProfileNew extends JobifyFragment{

    private View mInfo;
    private View mMain;
    private Button mButton;
    private Button mButtonReviews;

    private View[] mTalents;

    /**
     * Bundle key under which newInstance stores the flag and onCreate reads it back into
     * showRating.
     */
    private static String EXTRA_SHOW_RATING = "showRating";

    private ViewPager mViewPager;

    private FragmentStatePagerAdapter mAdapter;

    /**
     * Photo URLs in page order. While this is null the adapter shows one page holding the profile
     * picture. It is filled by the photos request or restored from saved state.
     */
    private ArrayList<String> mImages;

    private LinearLayout mIndicators;

    /**
     * When false, onViewCreated hides the request button, share, menu, rating bar and review
     * count.
     */
    private boolean showRating;
    private LoadMoreAdapter<ResponseRatingsUser> mRatingAdapter;
    /**
     * Latest skills result, set in the request's onForeground. The share handler checks for null
     * and for an empty list before reading its first skill.
     */
    ResponseJobs<ResponseJobWithCategoryInfo> mResultCat;
    private RecyclerView mRecycler;

    /**
     * The flag travels in the arguments Bundle rather than a field, so the framework hands it back
     * when it recreates the fragment.
     */
    public static FragmentProfileNew newInstance(boolean show) {
        FragmentProfileNew fragment = new FragmentProfileNew();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_SHOW_RATING, show);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Implemented by the host activity; onAttach rejects any other context. getRating's value is
     * halved before it reaches the rating bar, and Ratingcount chooses between the no-reviews,
     * singular and plural texts.
     */
    public interface OnFragmentInteractionListener {
        ResponseProfileFinal getProfile();
        ResponseJobBase getSkill();

        ResponseCategoryInfo getCurrentCategory();
        int Ratingcount();
        double getRating() ;

    }

    private OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showRating = getArguments().getBoolean(EXTRA_SHOW_RATING);
        }
        // With a saved state, onViewCreated does not fetch photos again, so this restored list is
        // the only photo source. A list that was saved as null comes back null, and the pager then
        // shows the profile picture alone.
        if(savedInstanceState != null)
            mImages = savedInstanceState.getStringArrayList("mImages");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Share starts hidden. It is shown again only under showRating, both in the branch below
        // and when the skills request returns.
        view.findViewById(R.id.share).setVisibility(View.GONE);
        mInfo = view.findViewById(R.id.llinfo);
        mViewPager = view.findViewById(R.id.pager);
        mIndicators = view.findViewById(R.id.llindicators);
        mButtonReviews = view.findViewById(R.id.buttonreviews);

        // Both listeners keep the dots in step with the pager. A new adapter can change the page
        // count, and selecting a page moves the highlighted dot.
        mViewPager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
                updateTabs();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs();
            }
        });

        // Runs without a loader and calls mListener right away, so the listener must already be
        // attached. onBackground caches the result under "myskills", and onForeground keeps it in
        // mResultCat.
        Jobify.getMySkills(mListener.getProfile().getUserId())
                .setListener(new RequestListener<ResponseJobs<ResponseJobWithCategoryInfo>>(this, new RequestListener.Options().showLoader(false)) {
                    @Override
                    public void onBackground(ResponseJobs<ResponseJobWithCategoryInfo> result) {
                        super.onBackground(result);
                        Cacher.get().setSerializable("myskills", result);
                    }

                    @Override
                    public void onForeground(ResponseJobs<ResponseJobWithCategoryInfo> result) {
                        super.onForeground(result);
                        mResultCat = result;
                        // Re-shows share once skills exist, but only when rating controls are
                        // allowed.
                        if(showRating) {
                            view.findViewById(R.id.share).setVisibility(View.VISIBLE);
                        }
                    }
                }).run();



        // Chooser title depends on whether this is the viewer's own profile. In the share text,
        // "*" becomes the first skill's category label and "@" becomes the full name. It reads
        // mResultCat, which the skills request sets, so a tap shares nothing until that request
        // has returned at least one skill.
        view.findViewById(R.id.share).setOnClickListener(v -> {
            // The tap is logged with Amplitude before the guard, so taps that end up sharing
            // nothing are still counted.
            Amplitude.getInstance().logEvent("SHARE_PROFILE");

            if (mResultCat == null || mResultCat.getSkills() == null || mResultCat.getSkills().isEmpty())
                return;
            // For another user's profile, "*" in the chooser title becomes their first name. The
            // text gets a newline and a profile link built from the user id.
            startActivity(ShareCompat.IntentBuilder.from(getActivity())
                    .setChooserTitle(mListener.getProfile().getUserId() == Session.get().getProfile().getUserId() ?
                            v.getContext().getString(
                            R.string.share_your_profile)
                            : v.getContext().getString(R.string.share_profile).replace("*", mListener.getProfile().getFirstName()))
                    .setType("text/plain")
                    .setSubject(v.getContext().getString(R.string.app_name)).setText(
                            v.getContext().getString(R.string.share_text)
                                    .replace("*", mResultCat.getSkills().get(0).getCategory().getLabel())
                                    .replace("@", mListener.getProfile().getFullName()) + "\n" +
                                    "http://sharelink.example/profile?id=" + mListener.getProfile().getUserId()
                    ).createChooserIntent());
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The adapter is built once per fragment instance and reused when the view is recreated.
        // Its methods read mImages and mListener each time they are called, not when the adapter
        // is built.
        if (mAdapter == null) {
            mAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // With no list there is one page showing the profile picture. Otherwise each
                    // page gets its URL, and the flag is true only for the page whose URL equals
                    // the profile picture.
                    return (mImages == null ? FragmentImage.newInstance(mListener.getProfile().getProfilePicture(), true) :
                             FragmentImage.newInstance(mImages.get(position),
                                    mImages.get(position).equals(mListener.getProfile().getProfilePicture())));
                }

                @Override
                public int getCount() {
                    return (mImages == null ? 1 : mImages.size());
                }

                @Override
                public int getItemPosition(@NonNull Object object) {
                    // POSITION_NONE makes notifyDataSetChanged rebuild every page. This matters
                    // because the photo list can be cleared and refilled, changing which URL sits
                    // at each position.
                    return POSITION_NONE;
                }
            };
        }
        mViewPager.setAdapter(mAdapter);
        mButton = view.findViewById(R.id.buttonrequest);
        if(showRating) {
            mButton.setVisibility(View.VISIBLE);
            view.findViewById(R.id.share).setVisibility(View.VISIBLE);
            view.findViewById(R.id.menu).setVisibility(View.VISIBLE);
            // With ratings, the reviews button is hidden, the bar and count are shown, and tapping
            // the rate view opens ReviewsActivity. A count of 1 uses the singular string; a count
            // of 3 turns "#" in the plural string into "3".
            if (mListener.Ratingcount() > 0) {
                mButtonReviews.setVisibility(View.GONE);
                view.findViewById(R.id.rating).setVisibility(View.VISIBLE);
                view.findViewById(R.id.textreviews).setVisibility(View.VISIBLE);
                ((AppCompatRatingBar) view.findViewById(R.id.rating)).setRating((float)(mListener.getRating()/2));
                if (mListener.Ratingcount() > 1) {
                    ((TextView) view.findViewById(R.id.textreviews)).setText(getString(R.string.num_reviews).replace("#", String.valueOf(mListener.Ratingcount())));
                } else {
                    ((TextView) view.findViewById(R.id.textreviews)).setText(getString(R.string.num_review));
                }
                view.findViewById(R.id.rating).setClickable(true);
                view.findViewById(R.id.rating).setFocusable(true);
                view.findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Request code 0; the result comes back through onActivityResult.
                        startActivityForResult(ReviewsActivity.getIntent(getContext(), mListener.getProfile()), 0);
                    }
                });
            } else {
                ((TextView) view.findViewById(R.id.textreviews)).setText(getString(R.string.no_reviews));
                // With no ratings the bar shows the no-reviews text and is not interactive.
                view.findViewById(R.id.rating).setClickable(false);
                view.findViewById(R.id.rating).setFocusable(false);
            }
        }else{
            // Without showRating only the photos, name and intro remain visible.
            mButton.setVisibility(View.GONE);
            view.findViewById(R.id.menu).setVisibility(View.GONE);
            view.findViewById(R.id.share).setVisibility(View.GONE);
            view.findViewById(R.id.rating).setVisibility(View.GONE);
            view.findViewById(R.id.textreviews).setVisibility(View.GONE);
        }
        mRecycler = view.findViewById(R.id.recycler);
        // Page 1 of the profile's photos, fetched only on a fresh start, not for a view rebuilt
        // while mImages is still held.
        if(savedInstanceState == null && mImages == null) {
            Jobify.getMyPhotos(1, mListener.getProfile().getUserId())
                    .setListener(new RequestListener<ResponseImages>(this, new RequestListener.Options().showLoader(false)) {
                        @Override
                        public void onForeground(ResponseImages result) {
                            super.onForeground(result);
                            // mImages is seeded with the profile picture so that picture stays the
                            // first page. The loop below skips that URL, so it is not added twice.
                            // For example, picture P with photos [P, A] gives [P, A]. A default
                            // picture with photos [A, B] is cleared first, giving [A, B].
                            if (mImages == null) {
                                mImages = new ArrayList<>();
                                mImages.add(mListener.getProfile().getProfilePicture());
                            }
                            // drop the default profile picture when the profile has 2 or more photos
                            if(result.getImages().size() > 1 && mListener.getProfile().getProfilePicture().contains("default"))
                                mImages.clear();

                            for (ResponseImageWithDetails image : result.getImages()) {
                                if( !image.getImage().equals(mListener.getProfile().getProfilePicture())) {
                                    // Glide preloads each extra photo at 500x500 with every disk
                                    // cache strategy, so swiping to it can load from cache.
                                    Glide.with(getActivity()).load(image.getImage()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).preload(500, 500);
                                    mImages.add(image.getImage());
                                }
                            }
                            // The page count has changed, so the pages are rebuilt (see
                            // POSITION_NONE) and updateTabs then rebuilds the dot row to match the
                            // new count.
                            mAdapter.notifyDataSetChanged();
                            updateTabs();
                        }
                    }).run();
        }

        ((TextView)view.findViewById(R.id.name)).setText(mListener.getProfile().getFullName());
        ((TextView)view.findViewById(R.id.brief_intro)).setText(mListener.getProfile().getBriefIntro());

        // On your own profile the request button is disabled and the menu cannot be tapped;
        // otherwise the request button opens RequestActivity.
        if(mListener.getProfile().getUserId() == Session.get().getProfile().getUserId()){
            mButton.setEnabled(false);
            view.findViewById(R.id.menu).setClickable(false);
            view.findViewById(R.id.menu).setEnabled(false);
        }else {
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Amplitude.getInstance().logEvent("CATEGORIES_REQUEST");

                    boolean payAfter = true;
                    if(mListener.getSkill() != null && mListener.getSkill().getPaymentType() != 1)
                        payAfter = false;

                    Log.v("shush:", "skill "+mListener.getProfile().toString());

                    // A RESULT_OK from RequestActivity reaches onActivityResult, which marks the
                    // button as already requested.
                    startActivityForResult(RequestActivity.getIntent(getContext(), mListener.getProfile()), 0);


                }
            });
        }

        view.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(view.getContext(), view);
                // Inflates popup_profile_remove when the profile is already a favorite, and
                // popup_profile otherwise.
                popup.getMenuInflater().inflate(mListener.getProfile().isFavorite() ? R.menu.popup_profile_remove:R.menu.popup_profile, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.action_favorite:
                                // Sends the inverse of the current flag. The local flags change
                                // only in onForeground. Session is updated before the profile
                                // because both lines read the profile's unflipped isFavorite; in
                                // the other order Session would get the original value back.
                                Jobify.setFavorite(mListener.getProfile().getUserId(), !mListener.getProfile().isFavorite()).setListener(new RequestListener<Void>((JobifyActivity) getActivity()) {
                                    @Override
                                    public void onForeground(Void result) {
                                        super.onForeground(result);
                                        Session.get().setFavorite(!mListener.getProfile().isFavorite());
                                        mListener.getProfile().setFavorite(!mListener.getProfile().isFavorite());
                                    }
                                }).run();
                                break;
                            case R.id.action_report:
                                // Sends 0 as the category id when the host has no current
                                // category.
                                Jobify.report(mListener.getProfile().getUserId(), mListener.getCurrentCategory() == null ? 0 : mListener.getCurrentCategory().getId()).setListener(new RequestListener<Void>((JobifyActivity) getActivity()) {
                                    @Override
                                    public void onForeground(Void result) {
                                        super.onForeground(result);

                                    }
                                }).run();

                                return true;
                            case R.id.action_block:
                                Jobify.block(mListener.getProfile().getUserId()).setListener(new RequestListener<Void>((JobifyActivity) getActivity()) {
                                    @Override
                                    public void onForeground(Void result) {
                                        super.onForeground(result);

                                    }
                                }).run();

                                return true;
                        }
                        return false;
                    }
                });
                popup.show();
            }
        });

    }

    public void onImageClick() {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Pairs with onCreate's restore under the same "mImages" key.
        outState.putStringArrayList( "mImages", mImages);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Fails fast at attach time, so every later mListener call can assume the host
            // implements the interface.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after it detaches.
        mListener = null;
    }

    /**
     * Rebuilds the dot row only when the page count differs from the number of dots, then sizes
     * each dot. The current page gets the on size and the selected state, and all other dots get
     * the off size. With one page or none the row is left empty, so the sizing loop does nothing.
     * For example, 3 photos on page 1 give dots 0 and 2 at the off size and dot 1 at the on size.
     */
    private void updateTabs() {
        int paddingSizeXSmall = getResources().getDimensionPixelSize(R.dimen.padding_xsmall);
        int sizeImagesOff = getResources().getDimensionPixelSize(R.dimen.size_images_indicator_off);
        int sizeImagesOn = getResources().getDimensionPixelSize(R.dimen.size_images_indicator_on);
        if (mAdapter.getCount() != mIndicators.getChildCount()) {
            mIndicators.removeAllViews();
            if(mAdapter.getCount() <=1) return;
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = new View(mIndicators.getContext());
                child.setBackgroundResource(R.drawable.bg_circle);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeImagesOff, sizeImagesOff);
                params.leftMargin = paddingSizeXSmall;
                params.rightMargin = paddingSizeXSmall;
                mIndicators.addView(child, params);
            }
        }

        for (int i = 0; i < mIndicators.getChildCount(); i++) {
            if (i != mViewPager.getCurrentItem()) {
                mIndicators.getChildAt(i).getLayoutParams().width = sizeImagesOff;
                mIndicators.getChildAt(i).getLayoutParams().height = sizeImagesOff;
                mIndicators.getChildAt(i).setSelected(false);
            } else {
                mIndicators.getChildAt(i).getLayoutParams().width = sizeImagesOn;
                mIndicators.getChildAt(i).getLayoutParams().height = sizeImagesOn;
                mIndicators.getChildAt(i).setSelected(true);
            }
        }
        // The loop edits layout params in place, which does not re-measure by itself, so this
        // request is what applies the new sizes.
        mIndicators.requestLayout();

    }

    /**
     * Layout resource supplied to the JobifyFragment base class.
     */
    @Override
    protected int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_profile_new;
    }

    /**
     * Splits LinearLayout weight between two sibling views so the two weights always sum to 100,
     * for example setWeight(30) gives 30 and 70. getWeight and setWeight follow the getter/setter
     * naming that reflective property animation such as ObjectAnimator with property "weight"
     * relies on.
     */
    public static class ViewWeightAnimationWrapper {
        private View view, secondView;

        public ViewWeightAnimationWrapper(View view, View secondView) {
            // Both views must have LinearLayout params, because setWeight and getWeight cast them.
            // The check fails at construction rather than later inside a setter.
            if (!(view.getLayoutParams() instanceof LinearLayout.LayoutParams) || !(secondView.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
                throw new IllegalArgumentException("The view should have LinearLayout as parent");
            }
            this.view = view;
            this.secondView = secondView;

        }

        public void setWeight(float w) {
            ((LinearLayout.LayoutParams) view.getLayoutParams()).weight = w;
            ((LinearLayout.LayoutParams) secondView.getLayoutParams()).weight = 100 - w;
            // Weights are read when the parent measures its children, so the parent is asked to
            // lay out again.
            view.getParent().requestLayout();
        }

        public float getWeight() {
            return ((LinearLayout.LayoutParams) view.getLayoutParams()).weight;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from a started activity marks the profile as already requested and blocks
        // a second request.
        if(resultCode == Activity.RESULT_OK){
            mButton.setText(R.string.already_requested);
            mButton.setEnabled(false);
        }
    }
}
