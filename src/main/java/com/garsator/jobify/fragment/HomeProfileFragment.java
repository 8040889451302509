/*
 * Shows one profile's photos in the base class's swipe-locked pager and plays them as a slideshow
 * while the fragment is visible. A Handler posts the runnable every 2 seconds, and after the last
 * photo it asks the host to scroll to the next profile. The profile and its position come from the
 * arguments set by newInstance. On a fresh creation the photos are fetched once and merged into
 * mImages and loadedImages, and both lists are saved and restored with the instance state.
 * Visibility changes and onPause cancel or restart the loop. Taps, next() and previous() step
 * through the photos, then hand off to the host at either end.
 */
package com.garsator.jobify.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.approteam.Jobify.R;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.response.ResponseImageWithDetails;
import com.garsator.jobify.response.ResponseImages;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;

import java.util.ArrayList;

public class HomeProfileFragment extends FragmentBaseProfile implements FragmentImageProfile.OnFragmentInteractionListener {
    private static final String ARG_PROFILE = "profile";
    /**
     * Photo URLs from the fetch, in response order; when this list is empty and non-null,
     * setUserVisibleHint starts no slideshow.
     */
    private ArrayList<String> loadedImages = new ArrayList<>();
    /**
     * Index this fragment was created with; previous() reads 0 as the first profile and then does
     * not ask the host to scroll back.
     */
    int position = 0;

    public HomeProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the profile as a Serializable argument and the index under "position". onCreate reads
     * both back, which gives profile a value before onViewCreated uses its user id.
     */
    public static HomeProfileFragment newInstance(ResponseJobWithCategoryIdProfile profile, int position) {
        HomeProfileFragment fragment = new HomeProfileFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PROFILE, profile);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setGetImage(false);
        setWithTap(true);
        if (getArguments() != null) {
            position = getArguments().getInt("position", 0);
            profile = (ResponseJobWithCategoryIdProfile) getArguments().getSerializable(ARG_PROFILE);
            Log.v("hajar", "profile " + profile.getProfile().getFirstName());
        }
        if (savedInstanceState != null) {
            mImages = savedInstanceState.getStringArrayList("mImages");
            // Keys match those written in onSaveInstanceState; getStringArrayList returns null for
            // a missing key, and a null loadedImages lets setUserVisibleHint start the loop.
            loadedImages = savedInstanceState.getStringArrayList("loadedImages");

        }
    }

    /**
     * Replaced on every visibility change, so the runnable reposts itself on whichever handler the
     * field holds when it runs.
     */
    Handler handler = new Handler();
    // Advances to the next image every 2 seconds; past the last one it moves on to the next profile
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // page counts ticks: with 3 images it becomes 1, 2, 3 on successive ticks. The tick
            // that finds 3 returns the pager to the first image, resets page and hands off to the
            // host, and this branch does not repost.
            if (page == mViewPager.getAdapter().getCount()) {
                mViewPager.setCurrentItem(0, true);
                page = 0;
                if (mListener != null) {
                    mListener.scrollToNext();
                }
            } else {
                // A hidden fragment neither advances nor reposts, which ends the loop until
                // setUserVisibleHint or the fetch posts it again.
                if (getUserVisibleHint()) {
                    page++;
                    mViewPager.setCurrentItem(page, true);
                    handler.postDelayed(this, 2000);
                }
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pending advance is cancelled on the handler it was posted on, before that is replaced.
        handler.removeCallbacks(runnable);
        handler = new Handler();
        if (isVisibleToUser) {
            if (mViewPager != null) {
                mViewPager.setCurrentItem(0, true);
            }
            // No photos yet means no loop; the fetch's onForeground posts it once they arrive.
            if (loadedImages != null && loadedImages.size() == 0) {
                handler.removeCallbacks(runnable);

            } else {
                handler.postDelayed(runnable, 2000);
            }
        } else {
            // Resetting page makes the next visible period count again from the first image.
            page = 0;
            if (mViewPager != null) {
                mViewPager.setCurrentItem(0, true);
            }
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing leaves the same state as becoming hidden: first image, page 0, no pending tick.
        page = 0;
        if (mViewPager != null) {
            mViewPager.setCurrentItem(0, true);
        }
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With swiping locked, images change only through the runnable, a tap, next() or
        // previous().
        mViewPager.setSwipeLocked(true);
        // Covers a view rebuilt while visible with photos already loaded; with none loaded the
        // fetch starts the loop instead.
        if (getUserVisibleHint() && loadedImages.size() > 0) {
            handler.postDelayed(runnable, 2000);
        }
        // Photos are fetched only on a fresh creation; a restored fragment reuses the image lists
        // from its saved state, and a view rebuilt while the fragment lives the lists it holds.
        if (savedInstanceState == null && mImages == null) {
            // The options show no dialog or loader and do not exit on failure or exception; run()
            // at the end starts the request.
            Jobify.getMyPhotos(1, profile.getProfile().getUserId()).setListener(new RequestListener<ResponseImages>(this, new RequestListener.Options().showDialogForException(false).showLoader(false).exitOnFail(false).exitOnException(false)) {
                @Override
                public void onBackground(ResponseImages responseImages) {
                    super.onBackground(responseImages);
                    // Cancels any pending advance; onForeground posts a fresh tick after the lists
                    // are updated.
                    handler.removeCallbacks(runnable);
                }

                @Override
                public void onForeground(ResponseImages responseImages) {

                    super.onForeground(responseImages);
                    Log.v("DAYAN", "position = " + position + " onForeground get images");
                    // Seeds the list with the profile picture so it is the first image shown.
                    if (mImages == null) {
                        mImages = new ArrayList<>();
                        mImages.add(profile.getProfile().getProfilePicture());
                    }

                    // With more than one fetched photo, a profile picture whose URL contains
                    // "default" is dropped. Picture default.png with photos [b, c] gives mImages
                    // [b, c], while a single photo [b] gives [default.png, b].
                    if (responseImages.getImages().size() > 1) {
                        if (profile.getProfile().getProfilePicture().contains("default")) {
                            mImages.clear();
                        }
                    }
                    // Every URL goes into loadedImages, but mImages skips the one equal to the
                    // profile picture so the seeded entry is not doubled: picture a with photos
                    // [a, b] gives mImages [a, b].
                    for (ResponseImageWithDetails image : responseImages.getImages()) {
                        loadedImages.add(image.getImage());
                        if (!image.getImage().equals(profile.getProfile().getProfilePicture()))
                            mImages.add(image.getImage());
                    }
                    // The adapter learns of the new list before updateTabs compares its count with
                    // the indicator views.
                    mAdapter.notifyDataSetChanged();
                    updateTabs();
                    // Posted even when hidden; the runnable's visibility check keeps a hidden
                    // fragment from advancing.
                    handler.postDelayed(runnable, 2000);
                }
            }).run();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, as a restored fragment fetches no photos.
        outState.putStringArrayList("mImages", mImages);
        outState.putStringArrayList("loadedImages", loadedImages);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the base listener; any other context fails at once with a
        // RuntimeException.
        if (context instanceof FragmentBaseProfile.OnFragmentInteractionListener) {
            mListener = (FragmentBaseProfile.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The runnable checks this field for null before handing off to the host.
        mListener = null;
    }

    private void updateTabs() {
        // Returns before getResources() once the fragment is detached.
        if (isDetached()) {
            return;
        }
        final int margin = getResources().getDimensionPixelSize(R.dimen.padding_xsmall);
        final int offSize = getResources().getDimensionPixelSize(R.dimen.size_images_indicator_off);
        final int onSize = getResources().getDimensionPixelSize(R.dimen.size_images_indicator_on);
        // Indicator views are rebuilt only when their count differs from the adapter's; for 0 or 1
        // image the row is left empty.
        if (mAdapter.getCount() != mIndicators.getChildCount()) {
            mIndicators.removeAllViews();
            if (mAdapter.getCount() <= 1) {
                return;
            }
            // Each dot starts at the off size, with equal left and right margins.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                final View view = new View(mIndicators.getContext());
                view.setBackgroundResource(R.drawable.bg_circle);
                final LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(offSize, offSize);
                llp.leftMargin = margin;
                llp.rightMargin = margin;
                mIndicators.addView(view, llp);
            }
        }
        // The dot for the current item gets the on size and the selected state, and every other
        // dot the off size: with 3 dots on item 1, only the middle one is enlarged.
        for (int i = 0; i < mIndicators.getChildCount(); i++) {
            if (i != mViewPager.getCurrentItem()) {
                mIndicators.getChildAt(i).getLayoutParams().width = offSize;
                mIndicators.getChildAt(i).getLayoutParams().height = offSize;
                mIndicators.getChildAt(i).setSelected(false);
            } else {
                mIndicators.getChildAt(i).getLayoutParams().width = onSize;
                mIndicators.getChildAt(i).getLayoutParams().height = onSize;
                mIndicators.getChildAt(i).setSelected(true);
            }
        }
        // The layout params were changed in place, so a layout pass is requested to apply the new
        // sizes.
        mIndicators.requestLayout();
    }


    @Override
    public void onImageClick() {
        int currentItem = mViewPager.getCurrentItem();
        // Moves to the next image, or from the last one asks the host for the next profile; next()
        // follows the same rule.
        if (currentItem < mViewPager.getAdapter().getCount() - 1) {
            mViewPager.setCurrentItem(currentItem + 1);
        } else {
            mListener.scrollToNext();
        }
    }

    @Override
    public void next() {
        Log.v("lama", "next");
        int currentItem = mViewPager.getCurrentItem();
        if (currentItem < mViewPager.getAdapter().getCount() - 1) {
            mViewPager.setCurrentItem(currentItem + 1);
        } else {
            mListener.scrollToNext();
        }

    }

    @Override
    public void previous() {
        Log.v("lama", "previous");
        int currentItem = mViewPager.getCurrentItem();
        int previousItem = currentItem - 1;
        // At the first image the host is asked for the previous profile, unless this is the first
        // profile.
        if (previousItem >= 0) {
            mViewPager.setCurrentItem(previousItem);
        } else {
            if (position != 0) {
                mListener.scrollToPrevious();
            }
        }
    }
}
