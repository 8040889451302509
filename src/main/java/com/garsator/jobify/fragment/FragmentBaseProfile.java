/*
 * Shows one user's profile: a swipeable pager of that user's photos with dot indicators, a heart
 * icon with a like count, a view count and last-seen text, and buttons to request, share or open a
 * report/block menu. The profile field must be set before onViewCreated, which reads it without
 * null checks. It first applies the session's record of favorite changes to the like state, then
 * starts two background requests: skills, which the share text needs, and photos, which fill
 * mImages and refresh the pager. The adapter and mImages are fields, so a rebuilt view reuses
 * them. Actions that need a login open a dialog instead, and a false answer from it calls the
 * host's goProfile().
 */
package com.garsator.jobify.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amplitude.api.Amplitude;
import com.approteam.Jobify.R;
import com.bumptech.glide.Glide;
import com.garsator.android.cache.Cacher;
import com.garsator.android.utils.Utils;
import com.garsator.jobify.activity.RequestActivity;
import com.garsator.jobify.base.JobifyActivity;
import com.garsator.jobify.base.JobifyFragment;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.response.ResponseImageWithDetails;
import com.garsator.jobify.response.ResponseImages;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;
import com.garsator.jobify.response.ResponseJobWithCategoryInfo;
import com.garsator.jobify.response.ResponseJobs;
import com.garsator.jobify.session.Session;
import com.garsator.jobify.utils.DialogDelegate;
import com.garsator.jobify.widget.NonScrollableViewPagerIndicator;

import java.util.ArrayList;

/**
 * The host activity must implement OnFragmentInteractionListener, and the report, block and
 * favorite requests cast it to JobifyActivity.
 */
public class FragmentBaseProfile extends JobifyFragment {


    /**
     * Argument key read in onCreate into showRating; a missing key counts as false.
     */
    public static String EXTRA_SHOW_RATING = "showRating";
    /**
     * Argument key read in onCreate into preview; while preview is true, the share button does
     * nothing.
     */
    public static String EXTRA_PREVIEW = "preview";
    public OnFragmentInteractionListener mListener;
    public NonScrollableViewPagerIndicator mViewPager;
    /**
     * Photo URLs shown by the pager. While null, the pager shows a single page with the profile
     * picture. The photos request fills it with the profile picture first, unless that picture is
     * dropped.
     */
    public ArrayList<String> mImages;
    public Button mButton;
    /**
     * Skills response. Share stays inactive until this holds at least one skill.
     */
    public ResponseJobs<ResponseJobWithCategoryInfo> mResultCat;
    public ResponseJobWithCategoryIdProfile profile;
    /**
     * Created only while null, so the same adapter and its pages are reused when the view is
     * rebuilt.
     */
    public FragmentStatePagerAdapter mAdapter;
    public LinearLayout mIndicators;
    public boolean preview = false;
    /**
     * When false, onViewCreated skips the photos request and the pager keeps only the profile
     * picture.
     */
    private boolean get = true;
    /**
     * Chooses FragmentImageProfile over FragmentImage for each page. It only affects pages created
     * after it is set.
     */
    private boolean withTap = false;

    /**
     * Last position selected in the pager.
     */
    int page = 0;
    public TextView likes;
    public ImageView likesImage;
    /**
     * Local like count. It starts from the server value and moves by one when the favorite state
     * changes.
     */
    public int likesCount;
    public boolean showRating;

    public void setWithTap(boolean withTap) {
        this.withTap = withTap;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showRating = getArguments().getBoolean(EXTRA_SHOW_RATING, false);
            preview = getArguments().getBoolean(EXTRA_PREVIEW, false);
        }
    }

    /**
     * Must be called before onViewCreated to have any effect on the photos request.
     */
    public void setGetImage(boolean get) {
        this.get = get;
    }

    @Override
    protected int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_profile_new;
    }

    /**
     * Glide loads the filled heart when the profile is a favorite and the outline heart otherwise.
     */
    private void updateColorFilter() {
        Glide
                .with(likesImage.getContext())
                .load(profile.getProfile().isFavorite() ? R.drawable.ic_favfilled : R.drawable.ic_favorites)
                .into(likesImage);

    }

    /**
     * Pager adapters set menu visibility to true on the page being shown, so this logs one
     * Amplitude event, tagged with the first name and user id, each time this profile becomes the
     * visible page.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            if (profile != null && profile.getProfile() != null) {
                Log.v("NORA", "profile = " + profile.getProfile().getFirstName());
                Amplitude.getInstance().logEvent("LISTING_PROFILE_" + profile.getProfile().getFirstName() + "_" + profile.getProfile().getUserId());
            }
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.share).setVisibility(View.GONE);
        likes = view.findViewById(R.id.textlikes);
        mViewPager = view.findViewById(R.id.pager);
        mIndicators = view.findViewById(R.id.llindicators);
        likesImage = view.findViewById(R.id.likes_image);

        // Rebuilds the dot indicators once the adapter is attached, since the page count is only
        // known then.
        mViewPager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
                updateTabs();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs();
                page = position;
            }


        });

        // A guest gets the login dialog. Tapping your own profile does nothing. Any other profile
        // toggles favorite.
        likesImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Session.get().getProfile() == null) {
                    dialogProfile();
                } else if (Session.get().getProfile().getUserId() != profile.getProfile().getUserId()) {
                    favorite();
                }
            }
        });

        likesCount = profile.getProfile().getLikes();

        // The session map holds favorite changes made on other screens, keyed by user id. For
        // example, a server count of 10 with isFavorite false and a stored true gives likesCount
        // 11 and favorite true.
        if (Session.get().getUpdatedFavorites().get(profile.getProfile().getUserId()) != null) {
            boolean newValue = Session.get().getUpdatedFavorites().get(profile.getProfile().getUserId());
            if (newValue != profile.getProfile().isFavorite()) {
                if (newValue)
                    this.likesCount++;
                else
                    this.likesCount--;

                profile.getProfile().setFavorite(newValue);
            }
        }
        updateColorFilter();

        // The response is cached under "myskills" on the background callback and kept in
        // mResultCat on the main-thread callback.
        Jobify
                .getMySkills(profile.getProfile().getUserId())
                .setListener(new RequestListener<ResponseJobs<ResponseJobWithCategoryInfo>>(this, new RequestListener.Options().showLoader(false)) {
                    @Override
                    public void onBackground(final ResponseJobs<ResponseJobWithCategoryInfo> data) {
                        super.onBackground(data);
                        Cacher.get().setSerializable("myskills", data);
                    }

                    @Override
                    public void onForeground(final ResponseJobs<ResponseJobWithCategoryInfo> data) {
                        super.onForeground(data);
                        mResultCat = data;

                        if (showRating) {
                            view.findViewById(R.id.share).setVisibility(View.VISIBLE);
                        }
                    }
                })
                .run();


        // For a logged-in user viewing a real (non-preview) profile that has skills, this opens a
        // share chooser. The title uses the "your profile" string for your own profile; otherwise
        // "*" is replaced with the first name. The text replaces "*" with the first skill's
        // category label and "@" with the full name, then adds a profile link carrying the user
        // id.
        view.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Amplitude.getInstance().logEvent("SHARE_PROFILE");
                if (!Session.get().isLoggedIn()) {
                    dialogProfile();
                } else if (!preview && mResultCat != null && mResultCat.getSkills() != null && !mResultCat.getSkills().isEmpty()) {
                    startActivity(ShareCompat.IntentBuilder.from(getActivity())
                            .setChooserTitle(profile.getProfile().getUserId() == Session.get().getProfile().getUserId() ? v.getContext().getString(R.string.share_your_profile) : v.getContext().getString(R.string.share_profile).replace("*", profile.getProfile().getFirstName()))
                            .setType("text/plain")
                            .setSubject(v.getContext().getString(R.string.app_name))
                            .setText(v.getContext().getString(R.string.share_text)
                                    .replace("*", mResultCat.getSkills().get(0).getCategory().getLabel())
                                    .replace("@", profile.getProfile().getFullName()) + "\n" + "http://app.example/profile?id=" + profile.getProfile().getUserId())
                            .createChooserIntent());
                }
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
        Log.v("LINA", "WITH TAP = " + withTap);

        if (mAdapter == null) {
            mAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // With mImages null, the single page shows the profile picture with the flag
                    // set to true. Otherwise the page shows the image at that position, and the
                    // flag is true only when that image equals the profile picture.
                    if (withTap)
                        return mImages == null
                                ? FragmentImageProfile.newInstance(profile.getProfile().getProfilePicture(), true)
                                : FragmentImageProfile.newInstance(mImages.get(position), mImages.get(position).equals(profile.getProfile().getProfilePicture()));
                    else
                        return mImages == null
                                ? FragmentImage.newInstance(profile.getProfile().getProfilePicture(), true)
                                : FragmentImage.newInstance(mImages.get(position), mImages.get(position).equals(profile.getProfile().getProfilePicture()));

                }

                @Override
                public int getCount() {
                    // While mImages is null, the count is 1 so the profile picture still shows
                    // before any photos arrive.
                    return mImages == null
                            ? 1
                            : mImages.size();
                }

                @Override
                public int getItemPosition(Object object) {
                    // Reporting every page as changed makes notifyDataSetChanged recreate all
                    // pages. Without this, the first page would keep its old content after the
                    // photos request rebuilds the list.
                    return PagerAdapter.POSITION_NONE;
                }
            };
        }

        mViewPager.setAdapter(mAdapter);

        mButton = view.findViewById(R.id.buttonrequest);
        mButton.setVisibility(View.VISIBLE);

        view.findViewById(R.id.share).setVisibility(View.VISIBLE);
        view.findViewById(R.id.menu).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.textviews)).setText(Utils.format(profile.getProfile().getViews()));

        updateLikesText();

        // The last-seen row is shown only for a non-empty last-access string.
        if (profile.getProfile().getDateLastAccess() != null && !profile.getProfile().getDateLastAccess().isEmpty()) {
            view.findViewById(R.id.seenll).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txtseen)).setText(profile.getProfile().getDateLastAccess());
        } else {
            view.findViewById(R.id.seenll).setVisibility(View.GONE);
        }

        // Photos are fetched only on first creation, not on restore nor for a view rebuilt while
        // mImages is still held, and only when get allows it.
        if (savedInstanceState == null && get && mImages == null) {
            Jobify
                    .getMyPhotos(1, profile.getProfile().getUserId())
                    .setListener(new RequestListener<ResponseImages>(this, new RequestListener.Options().showLoader(false)) {
                        @Override
                        public void onForeground(ResponseImages data) {
                            super.onForeground(data);
                            // Creating the list here puts the profile picture at index 0.
                            if (mImages == null) {
                                mImages = new ArrayList<String>();
                                mImages.add(profile.getProfile().getProfilePicture());
                            }
                            // When more than one image comes back and the profile picture path
                            // contains "default", that picture is dropped. For example, with three
                            // returned images, the list is emptied and those three images become
                            // the pages.
                            if (data.getImages().size() > 1 && profile.getProfile().getProfilePicture().contains("default"))
                                mImages.clear();
                            // Skips any image equal to the profile picture so it does not appear
                            // twice.
                            for (ResponseImageWithDetails image : data.getImages())
                                if (!image.getImage().equals(profile.getProfile().getProfilePicture()))
                                    mImages.add(image.getImage());


                            mAdapter.notifyDataSetChanged();
                            // Brings the dot count in line with the new page count.
                            updateTabs();
                        }
                    })
                    .run();
        }

        ((TextView) view.findViewById(R.id.name)).setText(profile.getProfile().getFullName());
        ((TextView) view.findViewById(R.id.brief_intro)).setText(profile.getProfile().getBriefIntro());

        // On your own profile, the request button and menu are disabled.
        if (Session.get().getProfile() != null && profile.getProfile().getUserId() == Session.get().getProfile().getUserId()) {
            mButton.setEnabled(false);
            view.findViewById(R.id.menu).setClickable(false);
            view.findViewById(R.id.menu).setEnabled(false);
        } else {
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Amplitude.getInstance().logEvent("CATEGORIES_REQUEST");
                    if (!Session.get().isLoggedIn()) {
                        dialogProfile();
                    } else {
                        Log.v("shush:", "skill " + profile.toString());
                        // Request code 0. onActivityResult marks the button as already requested
                        // when RESULT_OK comes back.
                        startActivityForResult(RequestActivity.getIntent(getContext(), profile.getProfile()), 0);
                    }
                }
            });
        }

        view.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Session.get().isLoggedIn()) {
                    dialogProfile();
                } else {
                    PopupMenu menu = new PopupMenu(v.getContext(), v);
                    // The popup variant depends on whether the profile is already a favorite, and
                    // the favorite entry is then hidden.
                    menu.getMenuInflater().inflate(profile.getProfile().isFavorite() ? R.menu.popup_profile_remove : R.menu.popup_profile, menu.getMenu());
                    menu.getMenu().findItem(R.id.action_favorite).setVisible(false);

                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {

                                case R.id.action_favorite:
                                    favorite();
                                    return false;
                                case R.id.action_report:
                                    // Reports the user id, passing 0 as the second argument. The
                                    // listener only runs the base foreground handling.
                                    Jobify
                                            .report(profile.getProfile().getUserId(), 0)
                                            .setListener(new RequestListener<Void>((JobifyActivity) getActivity()) {
                                                @Override
                                                public void onForeground(Void data) {
                                                    super.onForeground(data);
                                                }
                                            })
                                            .run();
                                    return true;
                                case R.id.action_block:
                                    Jobify
                                            .block(profile.getProfile().getUserId())
                                            .setListener(new RequestListener<Void>((JobifyActivity) getActivity()) {
                                                @Override
                                                public void onForeground(Void data) {
                                                    super.onForeground(data);
                                                }
                                            })
                                            .run();
                                    return true;
                            }

                            return false;
                        }
                    });

                    menu.show();
                }
            }
        });
    }

    /**
     * Delegates to the base dialog. A false answer sends the host to its profile screen through
     * mListener.
     */
    private void dialogProfile() {
        super.dialogProfile(new DialogDelegate() {
            @Override
            public void onClick(boolean accept) {
                if (!accept)
                    mListener.goProfile();
            }
        });
    }

    /**
     * Sends the inverse of the current favorite flag. The local flag, count and icon change only
     * after the request succeeds. The count is not allowed below zero, and the session map is
     * updated so other profile screens pick up the new state.
     */
    private void favorite() {
        Jobify
                .setFavorite(profile.getProfile().getUserId(), !profile.getProfile().isFavorite())
                .setListener(new RequestListener<Void>((JobifyActivity) getActivity(), new RequestListener.Options().showLoader(false)) {
                    @Override
                    public void onForeground(Void data) {
                        super.onForeground(data);
                        profile.getProfile().setFavorite(!profile.getProfile().isFavorite());
                        if (profile.getProfile().isFavorite()) {
                            likesCount++;
                        } else if (likesCount > 0) {
                            likesCount--;
                        }
                        updateLikesText();
                        Session.get().getUpdatedFavorites().remove(profile.getProfile().getUserId());
                        Session.get().getUpdatedFavorites().put(profile.getProfile().getUserId(), profile.getProfile().isFavorite());

                        updateColorFilter();
                    }
                })
                .run();

    }

    private void updateLikesText() {

        likes.setText(Utils.format(likesCount));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Recreates the dot views only when their number differs from the page count. With zero or one
     * page the strip is left empty. The dot at the current item gets sizeCircleOn and the selected
     * state, and the rest get sizeCircleOff. For example, with three pages and current item 1, dot
     * 1 is large and dots 0 and 2 are small.
     */
    private void updateTabs() {
        int spaceCircles = getResources().getDimensionPixelSize(R.dimen.padding_xsmall);
        int sizeCircleOff = getResources().getDimensionPixelSize(R.dimen.size_images_indicator_off);
        int sizeCircleOn = getResources().getDimensionPixelSize(R.dimen.size_images_indicator_on);

        if (mAdapter.getCount() != mIndicators.getChildCount()) {
            mIndicators.removeAllViews();

            if (mAdapter.getCount() <= 1)
                return;

            for (int i = 0; i < mAdapter.getCount(); i++) {
                View items = new View(mIndicators.getContext());
                items.setBackgroundResource(R.drawable.bg_circle);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeCircleOff, sizeCircleOff);
                params.leftMargin = spaceCircles;
                params.rightMargin = spaceCircles;
                mIndicators.addView(items, params);
            }
        }

        for (int i = 0; i < mIndicators.getChildCount(); i++) {
            if (i != mViewPager.getCurrentItem()) {
                mIndicators.getChildAt(i).getLayoutParams().width = sizeCircleOff;
                mIndicators.getChildAt(i).getLayoutParams().height = sizeCircleOff;
                mIndicators.getChildAt(i).setSelected(false);
            } else {
                mIndicators.getChildAt(i).getLayoutParams().width = sizeCircleOn;
                mIndicators.getChildAt(i).getLayoutParams().height = sizeCircleOn;
                mIndicators.getChildAt(i).setSelected(true);
            }
        }

        // The layout params were changed in place, so a new layout pass is needed for the sizes to
        // take effect.
        mIndicators.requestLayout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            mButton.setText(R.string.already_requested);
            mButton.setEnabled(false);
        }
    }


    /**
     * Of these methods, only goProfile is called in this fragment.
     */
    public interface OnFragmentInteractionListener {

        void scrollToPrevious();

        void scrollToNext();

        void goProfile();
    }
}
