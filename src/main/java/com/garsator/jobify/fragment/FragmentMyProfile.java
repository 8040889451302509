/*
 * Shows the signed-in user's own profile: first name, a circular photo, a row of skill slots, and
 * a list that holds either a paged photo gallery or paged reviews. Skills are read from the
 * "mytalents" cache entry and then from the server. Adding or editing a skill goes through other
 * activities, and an OK result reloads the skills; deletion updates the cached list in place.
 * Photos picked through the media engine become bytes and are uploaded either as the profile
 * picture or as a gallery image, and the result is added to the gallery adapter. The list mode and
 * both adapters are restored from saved state, and every view-based helper relies on the fields
 * that onViewCreated fills.
 */
package com.garsator.jobify.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amplitude.api.Amplitude;
import com.approteam.Jobify.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garsator.android.cache.Cacher;
import com.garsator.android.cache.Policy;
import com.garsator.android.comm.Request;
import com.garsator.android.media.helper.MediaEngine;
import com.garsator.android.utils.ImageUtils;
import com.garsator.android.widget.CircularIconView;
import com.garsator.jobify.activity.EditProfileActivity;
import com.garsator.jobify.activity.EditSkillActivity;
import com.garsator.jobify.activity.NewSkillActivity;
import com.garsator.jobify.adapter.ImagesAdapter;
import com.garsator.jobify.adapter.LoadMoreAdapter;
import com.garsator.jobify.adapter.RatingsAdapter;
import com.garsator.jobify.base.JobifyActivity;
import com.garsator.jobify.base.JobifyFragment;
import com.garsator.jobify.bean.Response;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.response.ResponseDialog;
import com.garsator.jobify.response.ResponseImage;
import com.garsator.jobify.response.ResponseImageWithDetails;
import com.garsator.jobify.response.ResponseImages;
import com.garsator.jobify.response.ResponseJobWithCategoryInfo;
import com.garsator.jobify.response.ResponseJobs;
import com.garsator.jobify.response.ResponseRatings;
import com.garsator.jobify.response.ResponseRatingsUser;
import com.garsator.jobify.session.Session;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The adapter listeners and media engine callbacks below are how the gallery, the rating rows and
 * the photo picker report back to this fragment.
 */
public class FragmentMyProfile extends JobifyFragment implements ImagesAdapter.Listener, RatingsAdapter.Listener, MediaEngine.MediaChooseCallback {

    /**
     * Values for mMode, which refreshRecycler maps to a grid gallery or a linear review list.
     */
    private static final int MODE_GALLERY = 1;
    private static final int MODE_RATING = 2;
    /**
     * Request codes for startActivityForResult; onActivityResult checks them only after the upload
     * engine has passed on the result.
     */
    private static final int REQUEST_ADD_SKILL = 1;
    private static final int REQUEST_EDIT_PROFILE = 2;
    private static final int REQUEST_EDIT_SKILL = 3;
    /**
     * Both adapters are created once per fragment instance and kept, so a recreated view gets back
     * the rows that were already loaded.
     */
    private LoadMoreAdapter<ResponseImageWithDetails> mGalleryAdapter;
    private LoadMoreAdapter<ResponseRatingsUser> mRatingAdapter;
    private RecyclerView mRecycler;
    private View mButtonImages, mButtonReviews;
    private ImageView mImage;
    private TextView mName;
    /**
     * Which list the recycler shows; restored in onCreate and written in onSaveInstanceState under
     * "mMode".
     */
    private int mMode = MODE_GALLERY;
    /**
     * Only restored in onCreate and written in onSaveInstanceState in this class.
     */
    private boolean mUploadingProfilePicture = true;
    /**
     * The children of the talents row in layout order; updateTalents fills them from index 0, and
     * the tag of each child tells its listeners which skill it shows.
     */
    private View[] mTalents;
    /**
     * Filled from the "mytalents" cache each time the delete dialog opens; deleteSkill removes the
     * deleted entry from this object and writes it back to the cache.
     */
    ResponseJobs<ResponseJobWithCategoryInfo> skills;

    /**
     * The arguments bundle is always set and empty, so any code that reads the arguments gets a
     * bundle rather than null.
     */
    public static FragmentMyProfile newInstance(){
        FragmentMyProfile fragment = new FragmentMyProfile();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Picks or captures images and reports through onMediaResult and onMediaEnginePermissions;
     * built in onCreate.
     */
    private MediaEngine uploadEngine;

    /**
     * Restores the list mode before any view exists, so the first refreshRecycler call in
     * onViewCreated shows the list that was open before recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mMode = savedInstanceState.getInt("mMode");
            mUploadingProfilePicture = savedInstanceState.getBoolean("mUploadingProfilePicture");
        }
        // The engine is given the same saved bundle that onSaveInstanceState filled through
        // uploadEngine.onSaveInstanceState.
        uploadEngine = new MediaEngine.Builder(this, savedInstanceState).build();
    }

    /**
     * Wires the tabs, the profile photo and the skill slots, then fills the skills from cache or
     * network and loads the name and picture from the session profile.
     */
    @Override
    public void onViewCreated(final View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        // Must run before refreshRecycler below, which attaches mGalleryAdapter or mRatingAdapter
        // to the recycler.
        initAdaptersIfNeccessary(savedInstanceState);
        // This changes the host activity's window, not just this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mRecycler = contentView.findViewById(R.id.recycler);
        mButtonImages = contentView.findViewById(R.id.buttonimages);
        mButtonImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the tab that is already selected does nothing, so the recycler is not
                // rebuilt for nothing.
                if (mMode != MODE_GALLERY) {
                    mMode = MODE_GALLERY;
                    refreshRecycler();
                }
            }
        });
        mButtonReviews = contentView.findViewById(R.id.buttonreviews);
        // The reviews tab starts hidden; a restored mMode of MODE_RATING still shows the ratings
        // list through refreshRecycler.
        mButtonReviews.setVisibility(View.GONE);
        mButtonReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMode != MODE_RATING) {
                    mMode = MODE_RATING;
                    refreshRecycler();
                }
            }
        });
        refreshRecycler();

        mImage = contentView.findViewById(R.id.imageprofile);
        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes R.string.profile_picture as the request id; onMediaResult compares the
                // result id with that value to choose the profile picture upload path.
                uploadEngine.performImageAsk(R.string.profile_picture, R.string.profile_picture,
                        R.string.pp_new_photo, R.string.pp_choose_photo,
                        R.string.profile_picture_upload, R.mipmap.ic_launcher);
            }
        });

        // One listener serves every slot: a null tag marks the add slot set by prepareViewForAdd,
        // and a skill tag is set by perpareView.
        final View.OnClickListener skillClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResponseJobWithCategoryInfo skill = (ResponseJobWithCategoryInfo) v.getTag();
                if (skill == null) {
                    // Opens the new skill screen with a category cache key; an OK result comes
                    // back as REQUEST_ADD_SKILL and reloads the skills.
                    startActivityForResult(new Intent(getContext(), NewSkillActivity.class).putExtra("mCategoryCache", "categories-newskill"), REQUEST_ADD_SKILL);
                }
                else {
                    // Hands the edit screen the skill id, raw fees and payment type; an OK result
                    // reloads the skills through forceUpdateSkills.
                    startActivityForResult(EditSkillActivity.getIntent(getContext(), skill.getSkillId(), skill.getRawFees(), skill.getPaymentType()),
                            REQUEST_EDIT_SKILL);
                }
            }
        };
        final View.OnClickListener deleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The skill is read from the tag of the delete button's direct parent, so the
                // button must stay a direct child of the slot view that perpareView tags.
                ResponseJobWithCategoryInfo skill = (ResponseJobWithCategoryInfo) ((View) v.getParent()).getTag();
                showDialogDeleteTalent(skill);
            }
        };

        final ViewGroup llTalents = contentView.findViewById(R.id.lltalents);
        // The slot count is fixed by the layout; any skills beyond it are never shown, as
        // updateTalents skips them.
        mTalents = new View[llTalents.getChildCount()];
        for (int i = 0; i < llTalents.getChildCount(); i++) {
            mTalents[i] = llTalents.getChildAt(i);
            mTalents[i].setOnClickListener(skillClickListener);
            mTalents[i].findViewById(R.id.buttondelete).setOnClickListener(deleteClickListener);
            // Slots start invisible rather than gone, so the row keeps its size until
            // updateTalents shows them.
            mTalents[i].setVisibility(View.INVISIBLE);
        }
        // The listener is never removed, so it runs on every global layout pass and recomputes the
        // delete button margins from slot 0's icon each time.
        llTalents.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // delete button margin derived from the icon's half width
                double halfWidth = mTalents[0].findViewById(R.id.image).getWidth() / 2;
                // The half width is an int division before the double conversion, so odd widths
                // truncate. Example: a 101 px icon gives halfWidth 50; 50 × 0.2071… ≈ 10.36, and
                // the cast gives a 10 px margin.
                int pix = (int) (halfWidth * 0.2071067811865475);
                updateMargins(pix);
            }
        });

        // Cache first, then network: cached skills are drawn at once and a fresh request then
        // redraws them and replaces the cache entry. With no cache entry, forceUpdateSkills does
        // both steps.
        ResponseJobs<ResponseJobWithCategoryInfo> mySkills = (ResponseJobs<ResponseJobWithCategoryInfo>) Cacher.get().getSerializable("mytalents", Policy.Factory.AlwaysUseCache());
        if (mySkills == null) {
            forceUpdateSkills();
        } else {
            updateTalents(mySkills);
            Jobify.getMySkills(Session.get().getProfile().getUserId())
                    .setListener(new RequestListener<ResponseJobs<ResponseJobWithCategoryInfo>>(this) {
                        @Override
                        public void onBackground(ResponseJobs<ResponseJobWithCategoryInfo> response) {
                            super.onBackground(response);
                            // The fresh response replaces the cache entry before onForeground
                            // draws it.
                            Cacher.get().setSerializable("mytalents", response);
                        }

                        @Override
                        public void onForeground(ResponseJobs<ResponseJobWithCategoryInfo> response) {
                            super.onForeground(response);
                            // updateTalents removes entries from this response, and it is the same
                            // object that onBackground stored in the cache.
                            updateTalents(response);
                        }
                    }).run();
        }
        contentView.findViewById(R.id.edit_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An OK result only refreshes the name label from the session profile, in
                // onActivityResult.
                startActivityForResult(EditProfileActivity.getIntent(getContext()), REQUEST_EDIT_PROFILE);
            }
        });

        // Loads the session's profile picture thumbnail, cropped to a circle.
        Glide.with(contentView.getContext())
                .load(Jobify.getThumbnail(Session.get().getProfile().getProfilePicture()))
                .apply(RequestOptions.circleCropTransform())
                .into(mImage);
        mName = contentView.findViewById(R.id.textname);
        mName.setText(Session.get().getProfile().getFirstName());

    }

    /**
     * Asks for confirmation and then deletes the skill. When it is the user's last skill, the
     * server is asked first and may return a dialog that must be accepted before the deletion goes
     * ahead.
     */
    private void showDialogDeleteTalent(final ResponseJobWithCategoryInfo skill) {
        // Read from cache each time, so deleteSkill edits the current cached list and saves it
        // back.
        skills = (ResponseJobs<ResponseJobWithCategoryInfo>) Cacher.get().getSerializable("mytalents", Policy.Factory.AlwaysUseCache());

        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.delete_talent)
                .setMessage(R.string.delete_talent_msg)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Amplitude.getInstance().logEvent("PROFILE_TALENT_DELETE");
                        // A null skill, which is the tag of the add slot, makes the positive
                        // button do nothing apart from logging the event.
                        if (skill != null) {
                            // Only the last remaining skill needs the server check; with two or
                            // more the delete request is sent at once.
                            if (skills.getSkills().size() == 1) {
                                checkIfCanBeDeleted();
                            } else {
                                deleteSkill();
                            }
                        }
                    }

                    // The server answer decides the flow: a null ResponseDialog means the delete
                    // may go ahead now, and any other answer is shown with the server's own title,
                    // message and button labels.
                    private void checkIfCanBeDeleted() {
                        Jobify.checkIfCanDeleteTalent(skill.getSkillId())
                                .setListener(new RequestListener<ResponseDialog>(FragmentMyProfile.this) {
                                    @Override
                                    public void onForeground(ResponseDialog responseDialog) {
                                        super.onForeground(responseDialog);
                                        if(responseDialog == null){
                                            deleteSkill();
                                        }
                                        else {
                                            final AlertDialog dialog = new AlertDialog.Builder(FragmentMyProfile.this.getContext())
                                                    .setTitle(responseDialog.getTitle())
                                                    .setMessage(responseDialog.getMessage())
                                                    .setPositiveButton(responseDialog.getButtonYes(), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            deleteSkill();
                                                        }
                                                    })
                                                    .setNegativeButton(responseDialog.getButtonNo(), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .show();

                                            // The buttons only exist after show(), so they are
                                            // recolored after it.
                                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(dialog.getContext().getResources().getColor(R.color.blue));
                                            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(dialog.getContext().getResources().getColor(R.color.blue));
                                        }
                                    }
                                }).run();
                    }

                    // Sends the delete request and then updates the local copy without fetching
                    // the list again.
                    private void deleteSkill() {
                        Jobify.deleteSkill(skill.getSkillId())
                                .setListener(new RequestListener<Response>(FragmentMyProfile.this) {
                                    @Override
                                    public void onBackground(Response response) {
                                        super.onBackground(response);
                                        // Removes only the first entry whose skill id matches.
                                        // Example: for ids [4, 7, 9] and a deleted 7, the list
                                        // becomes [4, 9] and the loop stops.
                                        for (int i = 0; i < skills.getSkills().size(); i++) {
                                            if (skills.getSkills().get(i).getSkillId() == skill.getSkillId()) {
                                                skills.getSkills().remove(i);
                                                break;
                                            }
                                        }
                                        // The edited skills object is written back to "mytalents",
                                        // so the next cache read matches the server.
                                        Cacher.get().setSerializable("mytalents", skills);
                                    }

                                    @Override
                                    public void onForeground(Response response) {
                                        super.onForeground(response);
                                        // Redraws from the same skills object that onBackground
                                        // changed; the session flag asks for a home refresh.
                                        updateTalents(skills);
                                        Session.get().shouldUpdateHome(true);
                                    }
                                }).run();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .show();

        // Recolored after show(), because the dialog buttons are null before that.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(dialog.getContext().getResources().getColor(R.color.blue));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(dialog.getContext().getResources().getColor(R.color.blue));

    }

    /**
     * Confirms and deletes one gallery image on the server, then removes its row from the gallery
     * adapter.
     */
    private void showDialogDeletePicture(final ResponseImageWithDetails image) {
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.delete_photo)
                .setMessage(R.string.delete_photo_msg)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Jobify.deleteImage(image.getImage())
                                .setListener(new RequestListener<Response>((JobifyActivity) getActivity()) {
                                    // -1 means the image was not found, and onForeground then
                                    // leaves the adapter alone.
                                    int position = -1;

                                    @Override
                                    public void onBackground(Response response) {
                                        super.onBackground(response);
                                        // The search compares object identity, not image equality,
                                        // so only the exact object that the adapter passed to
                                        // onImageClick is found.
                                        final ArrayList<ResponseImageWithDetails> images = mGalleryAdapter.getObjects();
                                        for (int i = 0; i < images.size(); i++) {
                                            if (images.get(i) == image) {
                                                position = i;
                                                break;
                                            }
                                        }
                                    }

                                    @Override
                                    public void onForeground(Response response) {
                                        super.onForeground(response);
                                        // The row is removed by the index found earlier; if the
                                        // adapter's list changed in between, that index can point
                                        // at a different row.
                                        if (position != -1) {
                                            mGalleryAdapter.removeItem(position);
                                        }
                                    }
                                }).run();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(dialog.getContext().getResources().getColor(R.color.blue));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(dialog.getContext().getResources().getColor(R.color.blue));
    }

    /**
     * Fetches the skills from the server, stores them in "mytalents" and redraws the slots; used
     * when there is no cache entry and after an add or an edit returns OK.
     */
    private void forceUpdateSkills() {
        Jobify.getMySkills(Session.get().getProfile().getUserId())
                .setListener(new RequestListener<ResponseJobs<ResponseJobWithCategoryInfo>>(this) {
                    @Override
                    public void onBackground(ResponseJobs<ResponseJobWithCategoryInfo> response) {
                        super.onBackground(response);
                        Cacher.get().setSerializable("mytalents", response);
                    }

                    @Override
                    public void onForeground(ResponseJobs<ResponseJobWithCategoryInfo> response) {
                        super.onForeground(response);
                        updateTalents(response);
                    }
                }).run();
    }

    /**
     * Builds each adapter only while its field is null, so a second onViewCreated on the same
     * fragment instance keeps the loaded pages; savedInstanceState matters only for the first
     * build.
     */
    private void initAdaptersIfNeccessary(final Bundle savedInstanceState) {
        if (mGalleryAdapter == null) {
            // The LoaderMore callback is called with a page number and starts one photo request
            // for that page; every outcome must end in onDoneLoad or onFailLoad so the adapter can
            // finish that load.
            mGalleryAdapter = new LoadMoreAdapter<ResponseImageWithDetails>(savedInstanceState,
                    new ImagesAdapter(this),
                    new LoadMoreAdapter.LoaderMore<ResponseImageWithDetails>() {
                        @Override
                        public void onLoadMore(final LoadMoreAdapter<ResponseImageWithDetails> adapter, final int page, final ArrayList<ResponseImageWithDetails> currentObjects) {
                            Amplitude.getInstance().logEvent("PROFILE_IMAGES");
                            Jobify.getMyPhotos(page, Session.get().getProfile().getUserId())
                                    .setListener(new RequestListener<ResponseImages>(FragmentMyProfile.this) {
                                        @Override
                                        public void onForeground(ResponseImages response) {
                                            super.onForeground(response);
                                            // The third argument is true while more pages remain;
                                            // for example, a response whose isLastPage is false
                                            // tells the adapter it may ask for page + 1.
                                            adapter.onDoneLoad(response.getImages(), page, !response.isLastPage());
                                        }

                                        @Override
                                        public void onError(Request request, Exception error) {
                                            super.onError(request, error);
                                            // Both error hooks report failure, so a transport
                                            // error and an error reported through handleError each
                                            // end the pending load.
                                            adapter.onFailLoad();
                                        }

                                        @Override
                                        public void handleError() {
                                            super.handleError();
                                            adapter.onFailLoad();
                                        }
                                    }).run();
                        }
                    }, "galleries", true);
        }
        if (mRatingAdapter == null) {
            // Same paging contract as the gallery, but the request has its loader turned off
            // through RequestListener.Options.
            mRatingAdapter = new LoadMoreAdapter<ResponseRatingsUser>(savedInstanceState, new RatingsAdapter(this, getContext()), new LoadMoreAdapter.LoaderMore<ResponseRatingsUser>() {
                @Override
                public void onLoadMore(final LoadMoreAdapter<ResponseRatingsUser> adapter, final int page, ArrayList<ResponseRatingsUser> currentObjects) {
                    Amplitude.getInstance().logEvent("PROFILE_REVIEWS");
                    Jobify.getUserReviews(page, Session.get().getProfile().getUserId())
                            .setListener(new RequestListener<ResponseRatings>(FragmentMyProfile.this, new RequestListener.Options().showLoader(false)) {
                                // Built in onBackground and handed to the adapter in onForeground.
                                List<ResponseRatingsUser> ratings;

                                @Override
                                public void onBackground(ResponseRatings response) {
                                    super.onBackground(response);
                                    ratings = new ArrayList<>();
                                    // Each review task adds its first user to the list. Example: a
                                    // page of 3 tasks gives 3 rating rows, each taken from get(0)
                                    // of that task's users; a task with no users throws here.
                                    for (int i = 0; i < response.getTasks().size(); i++) {
                                        ratings.add(response.getTasks().get(i).getUsers().get(0));
                                    }

                                }

                                @Override
                                public void onForeground(ResponseRatings response) {
                                    super.onForeground(response);
                                    // The response flag used here is isLastpage, spelled
                                    // differently from the gallery's isLastPage.
                                    adapter.onDoneLoad(ratings, page, !response.isLastpage());
                                }

                                @Override
                                public void onError(Request request, Exception error) {
                                    super.onError(request, error);
                                    adapter.onFailLoad();
                                }

                                @Override
                                public void handleError() {
                                    super.handleError();
                                    adapter.onFailLoad();
                                }
                            }).run();
                }
            }, "ratings", true);
        }
    }

    /**
     * Saves the engine state first, then the upload flag, both adapters and the mode, and ends
     * with the superclass call.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        uploadEngine.onSaveInstanceState(outState);
        outState.putBoolean("mUploadingProfilePicture", mUploadingProfilePicture);
        // Both adapters are read without a null check, and they are only set once onViewCreated
        // has run.
        mGalleryAdapter.onSaveInstanceState(outState);
        mRatingAdapter.onSaveInstanceState(outState);
        outState.putInt("mMode", mMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getContentView(Bundle arguments) {
        // Layout that onViewCreated searches for the recycler, the tab buttons, the image, the
        // name and the talents row.
        return R.layout.fragment_myprofile;
    }

    /**
     * Syncs the tab selection with mMode and swaps the adapter: a 3 column grid for photos, a
     * vertical list for reviews. A mode other than the two constants only updates the tab state.
     */
    private void refreshRecycler() {
        mButtonImages.setSelected(mMode == MODE_GALLERY);
        mButtonReviews.setSelected(mMode == MODE_RATING);
        if (mMode == MODE_GALLERY) {
            // A new layout manager is made on every switch rather than keeping one per mode.
            mRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
            mRecycler.setAdapter(mGalleryAdapter);
        } else if (mMode == MODE_RATING) {
            mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            mRecycler.setAdapter(mRatingAdapter);
        }
    }

    /**
     * Sets the same bottom and right margin on the delete button of every slot; the buttons'
     * layout params must be RelativeLayout params, or the cast throws.
     */
    private void updateMargins(int margin) {
        for (int i = 0; i < mTalents.length; i++) {
            ((RelativeLayout.LayoutParams) mTalents[i].findViewById(R.id.buttondelete).getLayoutParams()).bottomMargin = margin;
            ((RelativeLayout.LayoutParams) mTalents[i].findViewById(R.id.buttondelete).getLayoutParams()).rightMargin = margin;
        }
    }

    /**
     * Keeps only the skills whose status is 1, then fills the slots in order: one slot per skill,
     * then one add slot if room is left, and the rest invisible.
     */
    private void updateTalents(final ResponseJobs<ResponseJobWithCategoryInfo> response) {
        // Walks backwards so removing an entry does not shift the indexes still to be visited.
        // This removal changes the caller's object, which may be the cached one.
        for (int i = response.getSkills().size() - 1; i >= 0; i--) {
            if (response.getSkills().get(i).getStatus() != 1) {
                response.getSkills().remove(i);
            }
        }
        // Everything is made visible first, and only the slots after the add slot are hidden again
        // below.
        for (int i = 0; i < mTalents.length; i++) {
            mTalents[i].setVisibility(View.VISIBLE);
        }
        int i = 0;
        // Example with 4 slots: 2 kept skills fill slots 0 and 1, slot 2 becomes the add slot and
        // slot 3 goes invisible; 4 skills fill every slot and leave no add slot.
        for (; i < response.getSkills().size(); i++) {
            // Skills past the last slot are skipped, but i keeps counting up to the list size, so
            // i >= mTalents.length after the loop and no add slot is shown.
            if (i >= mTalents.length)
                continue;
            ResponseJobWithCategoryInfo skill = response.getSkills().get(i);
            perpareView(mTalents[i], skill);
        }
        // At most one add slot; i is moved past it so the last loop hides only the slots after it.
        if (i < mTalents.length) {
            prepareViewForAdd(mTalents[i]);
            i++;
        }
        for (; i < mTalents.length; i++) {
            // Invisible, not gone, so the hidden slots still take up their space in the row.
            mTalents[i].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Turns a slot into the add button: a null tag sends taps to the new skill screen, and the
     * delete button is hidden.
     */
    private void prepareViewForAdd(View itemView) {
        itemView.findViewById(R.id.buttondelete).setVisibility(View.GONE);
        itemView.setTag(null);
        ((TextView) itemView.findViewById(R.id.text1)).setText(getString(R.string.add_talent));
        ((CircularIconView) itemView.findViewById(R.id.image)).setBackgroundColor(Color.rgb(255, 255, 255));
        ((CircularIconView) itemView.findViewById(R.id.image)).setState(true);
        ((CircularIconView) itemView.findViewById(R.id.image)).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_plus));
        ((TextView) itemView.findViewById(R.id.text2)).setText("");
    }

    /**
     * Shows one skill in a slot and tags the slot with it, so both click listeners can find the
     * skill.
     */
    private void perpareView(View itemView, ResponseJobWithCategoryInfo skill) {
        itemView.findViewById(R.id.buttondelete).setVisibility(View.VISIBLE);
        // The category background is parsed as "#" plus the server value, and Color.parseColor
        // throws IllegalArgumentException if the result is not a valid color string.
        itemView.setTag(skill);
        ((TextView) itemView.findViewById(R.id.text1)).setText(skill.getCategory().getLabel());
        ((CircularIconView) itemView.findViewById(R.id.image)).setState(true);
        ((CircularIconView) itemView.findViewById(R.id.image)).setBackgroundColor(Color.parseColor("#" + skill.getCategory().getBackground()));

        // Payment type 1 adds the per session suffix to the fees; any other value adds the per
        // hour suffix.
        int paymentType = skill.getPaymentType();

        Glide.with(itemView.getContext())
                .load(skill.getCategory().getIcon())
                .into(((ImageView) itemView.findViewById(R.id.image)));
        if (paymentType == 1) {
            ((TextView) itemView.findViewById(R.id.text2)).setText(skill.getFees().concat(getContext().getString(R.string.per_session)));
        } else {
            ((TextView) itemView.findViewById(R.id.text2)).setText(skill.getFees().concat(getContext().getString(R.string.per_hour)));
        }

    }

    /**
     * Opens a popup on the tapped image with two actions: make it the profile picture, or confirm
     * and delete it.
     */
    @Override
    public void onImageClick(final ResponseImageWithDetails image, View viewSelected) {
        final PopupMenu popup = new PopupMenu(viewSelected.getContext(), viewSelected);
        popup.getMenuInflater().inflate(R.menu.popup_profile_image, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_setpp:
                        // The server returns the new profile image; onBackground saves it on the
                        // session, and onForeground reloads the header thumbnail from that session
                        // value.
                        Jobify.makeProfileImage(image.getImage())
                                .setListener(new RequestListener<ResponseImage>((JobifyActivity) getActivity()) {
                                    @Override
                                    public void onBackground(ResponseImage response) {
                                        super.onBackground(response);
                                        Session.get().setProfilePicture(response.getImage());
                                    }

                                    @Override
                                    public void onForeground(ResponseImage response) {
                                        super.onForeground(response);
                                        Glide.with(viewSelected.getContext())
                                                .load(Jobify.getThumbnail(Session.get().getProfile().getProfilePicture()))
                                                .apply(RequestOptions.circleCropTransform())
                                                .into(mImage);
                                    }
                                }).run();
                        // Returning true marks the menu item as handled; an unknown item id
                        // returns false.
                        return true;
                    case R.id.action_delete:
                        showDialogDeletePicture(image);
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();
    }

    /**
     * Starts a pick or capture for the gallery. It passes R.string.gallery where the profile photo
     * passes R.string.profile_picture, so onMediaResult sends the result down its gallery branch.
     */
    @Override
    public void onNewImage() {
        uploadEngine.performImageAsk(R.string.gallery, R.string.gallery, R.string.pp_new_photo,
                R.string.pp_choose_photo, R.string.gallery_upload, R.mipmap.ic_launcher);
    }

    /**
     * Uploads a shared image Uri to the gallery. Unlike updateAdapter, its onForeground only logs
     * and does not add the response to mGalleryAdapter.
     */
    void handleSendImage(Uri imageUri) {
        if (imageUri != null) {
            try {
                // The Uri path is looked up twice, once for the verbose log and once for the file
                // to convert.
                Log.v("alex", "imageUri.getPath()  = " + getRealPathFromURI(getContext(), imageUri));
                ImageUtils.convertFileToBytesAsync(new File(getRealPathFromURI(getContext(), imageUri)), new ImageUtils.ConvertFileToBytesListener() {
                    @Override
                    public void onStart() {
                        ((JobifyActivity) getActivity()).showLoader();
                    }

                    @Override
                    public void onSuccess(byte[] imagebytes) {
                        Jobify.uploadMyPicture(imagebytes)
                                .setListener(new RequestListener<ResponseImageWithDetails>((JobifyActivity) getActivity()) {
                                    @Override
                                    public void onForeground(ResponseImageWithDetails response) {
                                        super.onForeground(response);
                                        Log.v("alex", "onforeground");
                                    }
                                }).run();
                    }

                    @Override
                    public void onError() {
                        // The activity may already be gone when conversion fails, so the loader is
                        // only hidden if it is still there.
                        if (getActivity() != null) {
                            ((JobifyActivity) getActivity()).hideLoader();
                        }
                    }
                });
            } catch (Exception e) {
                // Exceptions thrown while starting the conversion are printed and shown as a short
                // toast; errors during the conversion arrive in onError instead.
                e.printStackTrace();
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the MediaStore DATA column of the first row. Any exception, including a null cursor,
     * yields an empty string, as does a path outside shared storage, since the app that provides
     * the Uri may name any file, the app's own private ones too. The cursor is always closed.
     */
    private String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {

            // Asks the content resolver for just the MediaStore DATA column of the Uri.
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            // Canonicalizing resolves ".." and links before the prefix test. Example: if the
            // external root is /storage/emulated/0, /storage/emulated/0/DCIM/a.jpg passes, while
            // /storage/emulated/0extra/a.jpg fails, since the root is compared with a separator
            // added.
            File file = new File(cursor.getString(column_index)).getCanonicalFile();
            return file.getPath().startsWith(Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator) ? file.getPath() : "";
        } catch (Exception e) {
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Passes permission answers to the upload engine; the fragment has nothing else to do with
     * them, whether or not the engine handles them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (uploadEngine.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
    }

    /**
     * The engine sees every result first and stops further handling when it returns true; the
     * checks below react only to an OK result for their own request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (uploadEngine.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        // Adding and editing a skill both reload the list from the server, which also refreshes
        // the "mytalents" cache.
        if (requestCode == REQUEST_ADD_SKILL && resultCode == Activity.RESULT_OK) {
            forceUpdateSkills();
        }
        if (requestCode == REQUEST_EDIT_SKILL && resultCode == Activity.RESULT_OK) {
            forceUpdateSkills();
        }
        if (requestCode == REQUEST_EDIT_PROFILE && resultCode == Activity.RESULT_OK) {
            mName.setText(Session.get().getProfile().getFirstName());
        }
    }

    /**
     * Handles a finished pick or capture: null and cancelled results are ignored, errors show
     * their message, and an id equal to R.string.profile_picture goes to the profile upload while
     * any other id goes to the gallery upload.
     */
    @Override
    public void onMediaResult(final MediaEngine.Result result) {
        if (result == null) {
            return;
        }
        if (result.isCanceled()) {
            return;
        }
        if (result.isError()) {
            // An error result with no exception returns without showing anything.
            if (result.getException() != null) {
                Toast.makeText(getView().getContext(), result.getException().getMessage(), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (result.getId() == R.string.profile_picture) {
            try {
                // Converts the chosen file to bytes off the call path; onStart shows the loader
                // only while the fragment is attached.
                ImageUtils.convertFileToBytesAsync(new File(result.getPath()), new ImageUtils.ConvertFileToBytesListener() {
                    @Override
                    public void onStart() {
                        if (getActivity() != null) {
                            ((JobifyActivity) getActivity()).showLoader();
                        }
                    }

                    @Override
                    public void onSuccess(byte[] imagebytes) {
                        Jobify.uploadProfilePicture(imagebytes)
                                .setListener(new RequestListener<ResponseImage>((JobifyActivity) getActivity()) {
                                    // When the upload starts, the local file is shown at once as a
                                    // circle-cropped preview at 0.1 thumbnail scale, before the
                                    // server answers.
                                    @Override
                                    public void onStart(Request request) {
                                        super.onStart(request);
                                        Glide.with(mImage.getContext())
                                                .load(new File(result.getPath()))
                                                .thumbnail(0.1f)
                                                .apply(RequestOptions.circleCropTransform())
                                                .into(mImage);
                                    }

                                    @Override
                                    public void onBackground(ResponseImage response) {
                                        super.onBackground(response);
                                        // The server's image becomes the session's profile
                                        // picture, and onForeground and onError both reload from
                                        // that session value.
                                        Session.get().setProfilePicture(response.getImage());
                                    }

                                    @Override
                                    public void onForeground(ResponseImage response) {
                                        super.onForeground(response);
                                        Glide.with(mImage.getContext())
                                                .load(Jobify.getThumbnail(Session.get().getProfile().getProfilePicture()))
                                                .apply(RequestOptions.circleCropTransform())
                                                .into(mImage);
                                        // The new profile photo also goes into the gallery as a
                                        // local item with the returned image and today's date, so
                                        // the gallery matches without reloading.
                                        ResponseImageWithDetails galleryImage = new ResponseImageWithDetails();
                                        galleryImage.setImage(response.getImage());
                                        galleryImage.setDate(new Date());
                                        mGalleryAdapter.addItem(galleryImage);
                                    }

                                    @Override
                                    public void onError(Request request, Exception error) {
                                        super.onError(request, error);
                                        // On failure the preview is replaced by the session's
                                        // current picture, which undoes the local preview.
                                        Glide.with(mImage.getContext())
                                                .load(Jobify.getThumbnail(Session.get().getProfile().getProfilePicture()))
                                                .apply(RequestOptions.circleCropTransform())
                                                .into(mImage);
                                    }
                                }).run();
                    }

                    @Override
                    public void onError() {
                        if (getActivity() != null) {
                            ((JobifyActivity) getActivity()).hideLoader();
                        }
                    }
                });
            } catch (Exception e) {
                // Covers exceptions thrown while starting the conversion; the toast needs
                // getView(), which is null once the view is destroyed.
                e.printStackTrace();
                Toast.makeText(getView().getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                ImageUtils.convertFileToBytesAsync(new File(result.getPath()), new ImageUtils.ConvertFileToBytesListener() {
                    @Override
                    public void onStart() {
                        if (getActivity() != null) {
                            ((JobifyActivity) getActivity()).showLoader();
                        }
                    }

                    @Override
                    public void onSuccess(byte[] imagebytes) {
                        // Gallery uploads return the full image details from the server, and these
                        // are added to the adapter as they are.
                        Jobify.uploadMyPicture(imagebytes)
                                .setListener(new RequestListener<ResponseImageWithDetails>((JobifyActivity) getActivity()) {
                                    @Override
                                    public void onForeground(ResponseImageWithDetails response) {
                                        super.onForeground(response);
                                        mGalleryAdapter.addItem(response);
                                    }
                                }).run();
                    }

                    @Override
                    public void onError() {
                        if (getActivity() != null) {
                            ((JobifyActivity) getActivity()).hideLoader();
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getView().getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called when the engine needs permissions it does not have; idMedia is used as the request
     * code for the permission request.
     */
    @Override
    public void onMediaEnginePermissions(String[] permissionsToGet, int idMedia) {
        // Permissions are requested through the system only while the session says to. After that,
        // the user gets a dialog that opens this app's system settings page instead. The request
        // asks from this fragment for the permissions the engine misses, with the engine's code, so
        // the answer reaches the engine through onRequestPermissionsResult.
        if (Session.get().shouldRequestCameraPermission()) {
            requestPermissions(permissionsToGet, idMedia);
            // Records on the session that the system request was made; the session decides whether
            // the next call asks again or shows the settings dialog.
            Session.get().onRequestCameraPermission();
        } else {
            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.camera_permission_title)
                    .setMessage(R.string.camera_permission_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

            // Recolored after show(), as the dialog buttons only exist after that.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(dialog.getContext().getResources().getColor(R.color.blue));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(dialog.getContext().getResources().getColor(R.color.blue));
        }
    }

    /**
     * Public entry point that uploads an image Uri to the gallery and adds the server response to
     * mGalleryAdapter. The path is resolved with the activity as context, and exceptions are only
     * printed, with no toast.
     */
    public void updateAdapter(Uri imageUri) {
        if (imageUri != null) {
            try {
                ImageUtils.convertFileToBytesAsync(new File(getRealPathFromURI(getActivity(), imageUri)), new ImageUtils.ConvertFileToBytesListener() {
                    @Override
                    public void onStart() {
                        ((JobifyActivity) getActivity()).showLoader();
                    }

                    @Override
                    public void onSuccess(byte[] imagebytes) {
                        Jobify.uploadMyPicture(imagebytes)
                                .setListener(new RequestListener<ResponseImageWithDetails>((JobifyActivity) getActivity()) {
                                    @Override
                                    public void onForeground(ResponseImageWithDetails response) {
                                        super.onForeground(response);
                                        // mGalleryAdapter is set only after onViewCreated, which
                                        // this callback relies on.
                                        mGalleryAdapter.addItem(response);
                                    }
                                }).run();
                    }

                    @Override
                    public void onError() {
                        if (getActivity() != null) {
                            ((JobifyActivity) getActivity()).hideLoader();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds an item uploaded elsewhere to the gallery. The null check makes this do nothing when
     * onViewCreated has not yet built the adapter.
     */
    public void notifyAdapter(ResponseImageWithDetails response) {
        if (mGalleryAdapter != null) {
            mGalleryAdapter.addItem(response);
        }
    }
}
