/*
 * Shows one user's stories full screen, one image at a time for three seconds each. A
 * StoriesProgressView drives the timing and calls back onNext, onPrev and onComplete. The counter
 * field is the shared index into imgsUrl, and these callbacks, the visibility hint and the
 * lifecycle methods move, pause, resume or reset it. Each image is first tried from Glide's cache
 * and is downloaded only on a cache miss, with the timer paused until it arrives. Going back
 * before the first story, or completion, is handed to the attached activity through
 * FragmentStoryListener.
 */
package com.garsator.jobify.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.approteam.Jobify.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.garsator.jobify.activity.PreviewMyProfileActivity;
import com.garsator.jobify.activity.ProfileActivity;
import com.garsator.jobify.base.JobifyFragment;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.response.ResponseImageWithDetails;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;
import com.garsator.jobify.session.Session;
import com.garsator.jobify.widget.StoriesProgressView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentStory extends JobifyFragment implements StoriesProgressView.StoriesListener {
    /**
     * URLs taken from imgs in the same order; counter indexes into this list.
     */
    List<String> imgsUrl = new ArrayList<>();
    List<ResponseImageWithDetails> imgs = new ArrayList<>();
    HashMap<Long, List<ResponseImageWithDetails>> map = new HashMap<>();
    private ImageView image;
    private static final String ARG_IMAGES = "imageList";
    private static final String ARG_PROFILE = "profile";
    FragmentStoryListener mListener;
    ResponseJobWithCategoryIdProfile profile;

    private StoriesProgressView storiesProgressView;
    private ImageView cancel;
    /**
     * Index of the story on screen, moved by onNext and onPrev and reset to 0 by onViewCreated,
     * setUserVisibleHint and onResume.
     */
    private int counter = 0;
    ProgressBar mProgress;


    public static FragmentStory newInstance(ResponseJobWithCategoryIdProfile profile, List<ResponseImageWithDetails> images) {
        FragmentStory fragment = new FragmentStory();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PROFILE, profile);
        // The cast requires the caller's list to be Serializable at runtime.
        args.putSerializable(ARG_IMAGES, (Serializable) images);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("MOH", "onCreate");
        // Both arguments are needed in practice: the log below and onViewCreated dereference
        // profile, and onViewCreated iterates imgs.
        if (getArguments() != null) {
            profile = (ResponseJobWithCategoryIdProfile) getArguments().getSerializable(ARG_PROFILE);
            imgs = (List<ResponseImageWithDetails>) getArguments().getSerializable(ARG_IMAGES);
        }
        Log.v("moh", "pofile id = " + profile.getProfile().getUserId());

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag applies to the whole activity window, not only to this fragment's view.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        storiesProgressView = view.findViewById(R.id.stories);
        Log.v("MOH", "onViewCreated  storiesProgressView " + storiesProgressView);
        // Every newly created view starts from the first story, with the URLs listed afresh.
        counter = 0;

        imgsUrl.clear();
        for (int i = 0; i < imgs.size(); i++) {
            Log.v("moh", "i=" + i);
            imgsUrl.add(imgs.get(i).getImage());
        }

        mProgress = view.findViewById(R.id.progress);
        image = view.findViewById(R.id.image);
        cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.slide_out_down);
            }
        });
        Log.v("moh", "out");
        // One segment per URL; the first URL is loaded at once, so imgs must hold at least one
        // entry or get(0) throws.
        storiesProgressView.setStoriesCount(imgsUrl.size());
        loadAvailableImage(imgsUrl.get(counter));
        storiesProgressView.setStoriesListener(this);
        ImageView imageUser = view.findViewById(R.id.imageuser);
        Glide.with(imageUser)
                .load(Jobify.getThumbnail(profile.getProfile().getProfilePicture()))
                .apply(RequestOptions.circleCropTransform())
                .into(imageUser);
        view.findViewById(R.id.userrl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares user ids: the signed-in user's own story opens the self-preview screen
                // built from Session data, and anyone else's opens ProfileActivity with the
                // story's profile, count and rating. Finishing afterwards closes the story viewer
                // behind the new screen.
                if (profile.getProfile().getUserId() == (Session.get().getProfile().getUserId())) {
                    startActivity(PreviewMyProfileActivity.getIntent(getActivity(),
                            Session.get().getProfile(),
                            Session.get().getProfile().getTaskCount(),
                            Session.get().getProfile().getTaskerRating(),
                            null, true));
                } else {
                    startActivity(ProfileActivity.getIntent(getActivity(), profile, null, profile.getProfile().getCount(), profile.getProfile().getRating(), null, true));
                }
                getActivity().finish();
            }
        });

        TextView userName = view.findViewById(R.id.username);
        userName.setText(profile.getProfile().getFullName());
        // bind reverse view
        View reverse = view.findViewById(R.id.reverse);
        reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storiesProgressView.reverse();
            }
        });
        // The shared touch listener pauses while the finger is down and may swallow the release,
        // in which case this click never fires.
        reverse.setOnTouchListener(onTouchListener);

        // bind skip view
        View skip = view.findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storiesProgressView.skip();
            }
        });
        skip.setOnTouchListener(onTouchListener);
        // Each segment runs 3000 ms before the progress view calls onNext.
        storiesProgressView.setStoryDuration(3000L);


    }

    @Override
    protected int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_story;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.v("MOH", "ONaTTACH");
        // The host must implement FragmentStoryListener; onPrev and onComplete call mListener
        // without a null check, and onDetach clears it.
        if (context instanceof FragmentStoryListener) {
            mListener = (FragmentStoryListener) context;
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
    public void onNext() {
        // While visible, the next URL is loaded after advancing counter; a hidden page pauses
        // instead, so a story on an off-screen page does not run on; anything else reports
        // completion to the host.
        if (counter <= imgsUrl.size() - 1 && (getUserVisibleHint())) {
            loadAvailableImage(imgsUrl.get(++counter));
        } else if (!getUserVisibleHint()) {
            storiesProgressView.pause();
        } else {
            onComplete();
        }
    }

    @Override
    public void onPause() {
        storiesProgressView.pause();
        super.onPause();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the page marked visible starts its timer here; the others wait for
        // setUserVisibleHint.
        if (getUserVisibleHint()) {
            storiesProgressView.startStories();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onViewCreated, while storiesProgressView is still null, and
        // is then ignored. When visible, counter 0 starts the stories, counter at or past the last
        // index rewinds to 0 through reset, and anything between resumes where it paused. With 4
        // images and counter 3, for example, returning to the page restarts from the first story.
        if (storiesProgressView != null) {
            if (isVisibleToUser) {
                if (counter == 0) {
                    storiesProgressView.startStories();

                } else if (counter >= imgsUrl.size() - 1) {
                    Log.v("LULU", "imgsUrl.size()-1");
                    counter = 0;
                    storiesProgressView.reset(counter);
                } else {
                    storiesProgressView.resume();
                }
            } else {
                storiesProgressView.pause();
            }
        }
    }

    @Override
    public void onPrev() {
        Log.v("moh", "onPrev");
        // At the first story, counter - 1 is -1, so going back is passed to the host's onBack
        // instead of moving below index 0.
        if (!isVisible())
            return;
        if ((counter - 1) < 0) {
            mListener.onBack();
        } else {
            loadAvailableImage(imgsUrl.get(--counter));
        }
    }

    @Override
    public void onComplete() {
        mListener.complete();
    }

    @Override
    public void onDestroyView() {
        storiesProgressView.destroy();
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Inside the range the timer continues; a counter past the last index rewinds to the first
        // story.
        if (counter <= imgsUrl.size() - 1) {
            storiesProgressView.resume();
        } else {
            counter = 0;
            storiesProgressView.reset(counter);
        }
    }

    public interface FragmentStoryListener {
        void onBack();

        void complete();
    }

    /**
     * Asks Glide for the large image from cache only, with the spinner hidden. On a miss,
     * onLoadFailed posts loadImage through a Handler, so the network load starts after this failed
     * request's callback has returned. Returning true there stops Glide from passing the failure
     * to the ImageView target. On a hit, returning false from onResourceReady lets Glide set the
     * drawable.
     */
    private void loadAvailableImage(final String img) {
        mProgress.setVisibility(View.GONE);
        Glide.with(this).load(Jobify.getLarge(img)).
                listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                loadImage(img);
                            }
                        });
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).apply(new RequestOptions().onlyRetrieveFromCache(true)).into(image);
    }

    /**
     * Downloads the large image and shows a thumbnail request as a preview. The spinner is shown
     * and the timer paused so the segment does not elapse during the download. Only
     * onResourceReady hides the spinner and resumes, so after a failed load both stay as set here.
     */
    private void loadImage(final String img) {
        mProgress.setVisibility(View.VISIBLE);
        storiesProgressView.pause();
        Glide.with(this).load(Jobify.getLarge(img))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        mProgress.setVisibility(View.GONE);
                        storiesProgressView.resume();
                        return false;
                    }
                }).thumbnail(Glide.with(this).load(Jobify.getThumbnail(img)))
                .into(image);
    }

    /**
     * The null checks let the host call these before the view has been created.
     */
    public void pauseStory() {
        if (storiesProgressView != null)
            storiesProgressView.pause();
    }

    public void resumeStory() {
        if (storiesProgressView != null)
            storiesProgressView.resume();

    }

    // The amount of time the user must hold before the story skip to next
    long pressTime = 0L;
    /**
     * Presses held longer than this many milliseconds only pause and resume; shorter ones let the
     * click through to skip or reverse.
     */
    long limit = 500L;


    /**
     * Returning false on ACTION_DOWN leaves the gesture to the view so its click can still fire.
     * Example: down at t=1000 and up at t=1300 gives 300, not above 500, so it returns false and
     * the click skips. Up at t=1800 gives 800 instead, so it returns true and the release is
     * consumed with no click.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressTime = System.currentTimeMillis();
                    storiesProgressView.pause();
                    return false;
                case MotionEvent.ACTION_UP:
                    long now = System.currentTimeMillis();
                    storiesProgressView.resume();
                    return limit < now - pressTime;
            }
            return false;
        }
    };

}
