/*
 * Shows a profile preview: a swipeable photo pager with dot indicators, an optional rating summary
 * that opens the reviews screen, the name and brief intro, and a request button. The host activity
 * must implement OnFragmentInteractionListener, which supplies the profile, rating and review
 * count. The image list starts null, so the pager shows just the profile picture; on first
 * creation a photos request fills the list, and the list is saved and restored across recreation.
 * updateTabs keeps the indicator dots in step with the pager's page count and current page.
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
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.approteam.Jobify.R;
import com.garsator.jobify.activity.ReviewsActivity;
import com.garsator.jobify.adapter.LoadMoreAdapter;
import com.garsator.jobify.base.JobifyFragment;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.response.ResponseCategoryInfo;
import com.garsator.jobify.response.ResponseImageWithDetails;
import com.garsator.jobify.response.ResponseImages;
import com.garsator.jobify.response.ResponseJobBase;
import com.garsator.jobify.response.ResponseProfileNew;
import com.garsator.jobify.response.ResponseRatingsUser;
import com.garsator.jobify.session.Session;

import java.util.ArrayList;

public class FragmentPreviewMyProfile extends JobifyFragment {

    /**
     * Bundle key under which newInstance stores the rating flag and onCreate reads it back.
     */
    private static String EXTRA_SHOW_RATING = "showRating";
    private FragmentStatePagerAdapter mAdapter;
    /**
     * Null until the photos request answers or saved state restores it; while null the pager shows
     * a single profile-picture page.
     */
    private ArrayList<String> mImages;
    private ViewPager mViewPager;
    private RecyclerView mRecycler;
    private LinearLayout mIndicators;
    private OnFragmentInteractionListener mListener;
    private LoadMoreAdapter<ResponseRatingsUser> mRatingAdapter;
    private boolean showRating;
    private View mInfo;
    private Button mButtonReviews, mButton;
    private View mMain;
    private View[] mTalents;

    public FragmentPreviewMyProfile() {
    }

    /**
     * The flag goes into the arguments bundle, not a field, so it is still there when the system
     * recreates the fragment.
     */
    public static FragmentPreviewMyProfile newInstance(boolean showRating) {
        FragmentPreviewMyProfile fragment = new FragmentPreviewMyProfile();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_SHOW_RATING, showRating);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showRating = getArguments().getBoolean(EXTRA_SHOW_RATING);
        }
        // Restores the list written in onSaveInstanceState, so onViewCreated can skip the photos
        // request.
        if (savedInstanceState != null) {
            mImages = savedInstanceState.getStringArrayList("mImages");
        }
    }

    @Override
    protected int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_preview_my_profile;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mInfo = view.findViewById(R.id.llinfo);
        mViewPager = view.findViewById(R.id.pager);
        mIndicators = view.findViewById(R.id.llindicators);
        mButtonReviews = view.findViewById(R.id.buttonreviews);
        // ViewPager calls adapter-change listeners from setAdapter, so the setAdapter call further
        // down already builds the indicators.
        mViewPager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(
                    @NonNull ViewPager viewPager,
                    @Nullable PagerAdapter oldAdapter,
                    @Nullable PagerAdapter newAdapter
            ) {
                updateTabs();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs();
            }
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
        // The adapter is built once per fragment instance and reused if the view is rebuilt, so
        // the pager keeps the same page source.
        if (mAdapter == null) {
            mAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // With no list yet, the single page shows the profile picture with the flag
                    // true; otherwise each page shows its own URL, and the flag is true only where
                    // that URL equals the profile picture.
                    return mImages == null ?
                            FragmentImage.newInstance(mListener.getProfile().getProfilePicture(), true)
                            : FragmentImage.newInstance(mImages.get(position), mImages.get(position).
                            equals(mListener.getProfile().getProfilePicture()));
                }
                @Override
                public int getCount() {
                    return mImages == null ? 1 : mImages.size();
                }

                @Override
                public int getItemPosition(@NonNull Object object) {
                    // POSITION_NONE makes the pager throw away and rebuild every page on
                    // notifyDataSetChanged, so the single placeholder page is replaced once the
                    // list arrives.
                    return POSITION_NONE;
                }
            };
        }
        mViewPager.setAdapter(mAdapter);
        if (showRating) {
            if (mListener.Ratingcount() > 0) {
                mButtonReviews.setVisibility(View.GONE);
                view.findViewById(R.id.rating).setVisibility(View.VISIBLE);
                view.findViewById(R.id.textreviews).setVisibility(View.VISIBLE);
                ((AppCompatRatingBar) view.findViewById(R.id.rating)).setRating((float) (mListener.getRating() / 2.));
                // More than one review uses the plural string with "#" replaced by the count, so 3
                // gives "3" in place of "#"; exactly one uses the singular string.
                if (mListener.Ratingcount() > 1) {
                    ((TextView) view.findViewById(R.id.textreviews)).setText(getString(R.string.num_reviews).replace("#", String.valueOf(mListener.Ratingcount())));
                } else {
                    ((TextView) view.findViewById(R.id.textreviews)).setText(getString(R.string.num_review));
                }
                view.findViewById(R.id.rating).setClickable(true);
                view.findViewById(R.id.rating).setFocusable(true);
                // The result comes back through onActivityResult, which checks only the result
                // code, not this request code of 0.
                view.findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityForResult(ReviewsActivity.getIntent(getContext(), mListener.getProfile()), 0);
                    }
                });
            } else {
                ((TextView) view.findViewById(R.id.textreviews)).setText(getString(R.string.no_reviews));
                view.findViewById(R.id.rating).setClickable(false);
                view.findViewById(R.id.rating).setFocusable(false);
            }
        } else {
            // With showRating false, both the bar and the review text are hidden, whatever the
            // review count.
            view.findViewById(R.id.rating).setVisibility(View.GONE);
            view.findViewById(R.id.textreviews).setVisibility(View.GONE);
        }
        mRecycler = view.findViewById(R.id.recycler);

        // Fetch only on first creation, not for a view rebuilt while mImages is still held; after
        // recreation, mImages comes back from the saved state read in onCreate.
        if (savedInstanceState == null && mImages == null) {
            Jobify.getMyPhotos(1, mListener.getProfile().getUserId()).setListener(new RequestListener<ResponseImages>(this) {
                @Override
                public void onForeground(ResponseImages response) {
                    super.onForeground(response);
                    // Puts the profile picture in first, so it becomes page 0 ahead of the fetched
                    // photos.
                    if (mImages == null) {
                        mImages = new ArrayList<>();
                        mImages.add(mListener.getProfile().getProfilePicture());
                    }
                    // When the profile picture URL contains "default" and the response holds more
                    // than one image, the seeded picture is dropped and only fetched photos
                    // remain.
                    if (response.getImages().size() > 1 && mListener.getProfile().getProfilePicture().contains("default")) {
                        mImages.clear();
                    }
                    // Skips any fetched image equal to the profile picture, so it is not listed
                    // twice. With picture P and response [P, A, B], the list ends as [P, A, B].
                    for (ResponseImageWithDetails image : response.getImages()) {
                        if (!image.getImage().equals(mListener.getProfile().getProfilePicture())) {
                            mImages.add(image.getImage());
                        }
                    }
                    // The page count has changed, so updateTabs rebuilds the dots to match the new
                    // count.
                    mAdapter.notifyDataSetChanged();
                    updateTabs();
                }
            }).run();
        }
        ((TextView) view.findViewById(R.id.name)).setText(mListener.getProfile().getFullName());
        ((TextView) view.findViewById(R.id.brief_intro)).setText(mListener.getProfile().getBriefIntro());

        mButton = view.findViewById(R.id.buttonrequest);
        // Viewing one's own profile, identified by the session's user id, leaves the request
        // button disabled.
        if(mListener.getProfile().getUserId() == Session.get().getProfile().getUserId()){
            mButton.setEnabled(false);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the list even when it is null; a null list restores as null, and onViewCreated
        // then skips the request only if saved state exists.
        outState.putStringArrayList("mImages", mImages);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context becomes the data source; any other context fails fast with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void onImageClick() {
    }

    /**
     * When the dot count differs from the page count, the dots are rebuilt; with zero or one page
     * none are drawn, and the method returns before sizing. Otherwise the current page's dot gets
     * the "on" size and is marked selected, and the rest get the "off" size. With 3 pages on page
     * 1, dot 1 is large and dots 0 and 2 are small.
     */
    private void updateTabs() {
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_xsmall);
        int indicatorSizeOff = getResources().getDimensionPixelSize(R.dimen.size_images_indicator_off);
        int indicatorSizeOn = getResources().getDimensionPixelSize(R.dimen.size_images_indicator_on);
        if (mAdapter.getCount() != mIndicators.getChildCount()) {
            LinearLayout.LayoutParams linearLayoutParams;
            mIndicators.removeAllViews();
            if (mAdapter.getCount() <= 1)
                return;
            for (int i = 0; i < mAdapter.getCount(); ++i) {
                View view = new View(mIndicators.getContext());
                view.setBackgroundResource(R.drawable.bg_circle);
                linearLayoutParams = new LinearLayout.LayoutParams(indicatorSizeOff, indicatorSizeOff);
                linearLayoutParams.leftMargin = linearLayoutParams.rightMargin = padding;
                mIndicators.addView(view, linearLayoutParams);
            }
        }
        for (int i = 0; i < mIndicators.getChildCount(); ++i) {
            if (i != mViewPager.getCurrentItem()) {
                mIndicators.getChildAt(i).getLayoutParams().width = indicatorSizeOff;
                mIndicators.getChildAt(i).getLayoutParams().height = indicatorSizeOff;
                mIndicators.getChildAt(i).setSelected(false);
            } else {
                mIndicators.getChildAt(i).getLayoutParams().width = indicatorSizeOn;
                mIndicators.getChildAt(i).getLayoutParams().height = indicatorSizeOn;
                mIndicators.getChildAt(i).setSelected(true);
            }
        }
        // The dots' layout params were changed in place, so a new layout pass is needed for the
        // new sizes to take effect.
        mIndicators.requestLayout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result from any started activity marks the request button as already
        // requested and disables it.
        if(resultCode == Activity.RESULT_OK){
            mButton.setText(R.string.already_requested);
            mButton.setEnabled(false);
        }

    }

    /**
     * Splits the weight of two LinearLayout children so the pair always sums to 100. The weight
     * getter and setter pair let callers read and drive the split from one value.
     */
    public static class ViewWeightAnimationWrapper {
        private View view;
        private View otherView;

        public ViewWeightAnimationWrapper(View view, View otherView) {
            // Both views must carry LinearLayout params, because setWeight casts them; otherwise
            // construction throws IllegalArgumentException.
            if (!(view.getLayoutParams() instanceof LinearLayout.LayoutParams) || !(otherView.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
                throw new IllegalArgumentException("The view should have LinearLayout as parent");
            }
            this.view = view;
            this.otherView = otherView;
        }

        /**
         * setWeight(30) gives the first view 30 and the other 70. Asking the first view's parent
         * to lay out again applies the change.
         */
        public void setWeight(float weight) {
            ((LinearLayout.LayoutParams) view.getLayoutParams()).weight = weight;
            ((LinearLayout.LayoutParams) otherView.getLayoutParams()).weight = 100.0f - weight;
            view.getParent().requestLayout();
        }

        /**
         * Returns only the first view's weight; the other view's weight is 100 minus this value.
         */
        public float getWeight() {
            return ((LinearLayout.LayoutParams) view.getLayoutParams()).weight;
        }
    }

    /**
     * Implemented by the host activity; onAttach requires it, and onViewCreated reads it
     * throughout.
     */
    public interface OnFragmentInteractionListener {

        /**
         * Supplies the pictures, name, intro and user id, and is passed to the reviews screen.
         */
        ResponseProfileNew getProfile();

        double getRating();

        /**
         * The review count decides whether the rating bar shows and whether the review text is
         * singular or plural.
         */
        int Ratingcount();

        ResponseJobBase getSkill();

        ResponseCategoryInfo getCurrentCategory();
    }
}
