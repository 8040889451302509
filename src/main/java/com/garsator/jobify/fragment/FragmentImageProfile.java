/*
 * Shows one image page inside a parent fragment, which supplies next and previous navigation
 * through OnFragmentInteractionListener. onAttach takes the listener from the parent fragment, the
 * next and back views forward their clicks to it, and onDetach clears it. Loading follows the
 * arguments from newInstance. With the profile flag, the thumbnail loads first and the large image
 * follows with the thumbnail as placeholder, and loadLarge runs instead if the thumbnail fails.
 * Without the flag, loadLarge runs directly. Either way the progress view stays visible until the
 * large image is ready.
 */
package com.garsator.jobify.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.approteam.Jobify.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.garsator.jobify.base.JobifyFragment;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.utils.PhotoFullPopUpWindow;

public class FragmentImageProfile extends JobifyFragment {

    /**
     * The parent fragment must implement this. next() and previous() are called from the page's
     * arrow views; onImageClick() is declared for implementers.
     */
    public interface OnFragmentInteractionListener {
        void onImageClick();
        void next();
        void previous();

    }

    /**
     * Argument keys written by newInstance and read in onCreate and onViewCreated.
     */
    private static final String ARG_IMAGE = "image";
    private static final String ARG_PROFILEPIC = "pp";

    private String mImage;
    private ImageView mImageView;
    private View mProgress;

    /**
     * Parent fragment taken in onAttach and cleared in onDetach; both arrow click handlers call
     * through it.
     */
    private OnFragmentInteractionListener mListener;
    private View next;
    private View previous;

    public FragmentImageProfile() {
        // Required empty public constructor
    }

    @SuppressWarnings("unused")
    public static FragmentImageProfile newInstance(String image, boolean pp) {
        FragmentImageProfile fragment = new FragmentImageProfile();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE, image);
        args.putBoolean(ARG_PROFILEPIC, pp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mImage = getArguments().getString(ARG_IMAGE);
        }
    }

    @Override
    protected int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_image_new;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImageView = view.findViewById(R.id.image);
        // The view's FIT_CENTER does the fitting that FragmentImage gets from a fitCenter()
        // request option. onMaximized(false) returns to this state.
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mProgress = view.findViewById(R.id.progress);

        next = view.findViewById(R.id.next);
        // The back arrow has the id back but is wired to previous().
        previous = view.findViewById(R.id.back);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v("JOBIFY", "FRAGMENTIMAGE ONCLICK NEXT");
                mListener.next();
            }
        });

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.previous();
            }
        });

        // Stays visible until the large image is ready on either loading path.
        mProgress.setVisibility(View.VISIBLE);

        // Reads the arguments without a null check, so the page must be given arguments, as
        // newInstance does.
        if (getArguments().getBoolean(ARG_PROFILEPIC)) {
            Glide.with(getActivity()).load(Jobify.getThumbnail(mImage)).listener(
                    new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Without a thumbnail the large image is still loaded, once Glide has
                            // left this callback.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getContext() != null) loadLarge();
                                }
                            });
                            // false lets Glide apply its normal failure handling to mImageView
                            // while the posted runnable starts the large load.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Activity activity = getActivity();

                            // Returning true keeps Glide from setting the thumbnail once the
                            // fragment has lost its activity.
                            if (activity == null) {
                                return true;
                            }

                            new PhotoFullPopUpWindow(getActivity(), mImageView, Jobify.getThumbnail(mImage), null);

                            // Once the thumbnail is shown, load the large image with the thumbnail as placeholder
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Covers the fragment detaching between the post and the run.
                                    if (getContext() == null) return;
                                    // The thumbnail request passed to thumbnail() stays on screen
                                    // until the large image arrives, and returning false below
                                    // lets Glide set the large image into the view.
                                    Glide.with(getContext()).load(Jobify.getLarge(mImage))
                                            .listener(new RequestListener<Drawable>() {
                                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                    Activity activity = getActivity();

                                                    if (activity == null) {
                                                        return true;
                                                    }

                                                    mProgress.setVisibility(View.GONE);
                                                    return false;
                                                }
                                            })
                                            .thumbnail(Glide.with(getActivity()).load(Jobify.getThumbnail(mImage)))
                                            .into(mImageView);
                                }
                            });

                            // false lets Glide put the thumbnail into mImageView; the posted large
                            // load then replaces it.
                            return false;
                        }
                    }).into(mImageView);
        } else {
            loadLarge();
        }
    }


    /**
     * Called directly for non-profile images, and as the fallback after a thumbnail failure.
     * DiskCacheStrategy.ALL keeps both the fetched data and the decoded image on disk. On success
     * it hides the progress view and builds the pop-up from the large image reference.
     */
    private void loadLarge() {

        Glide.with(getContext()).load(Jobify.getLarge(mImage))
            .listener(new RequestListener<Drawable>() {
                          public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                              return false;
                          }

                          @Override
                          public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                              Activity activity = getActivity();

                              if (activity == null) {
                                  return true;
                              }

                              mProgress.setVisibility(View.GONE);

                              new PhotoFullPopUpWindow(getActivity(), mImageView, Jobify.getLarge(mImage), null);

                              return false;
                          }
                      }).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(mImageView);
    }

    /**
     * Only the parent fragment is checked, not the hosting activity. A page added directly to an
     * activity throws here, even if that activity implements the interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Dropping the reference means the detached page no longer holds on to its parent fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Requires mImageView, so call it only after onViewCreated. Maximizing reloads the large image
     * with CENTER_INSIDE; restoring only switches the scale type back to the FIT_CENTER set in
     * onViewCreated.
     */
    public void onMaximized(boolean value){
        if (value) {
            mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(mImageView.getContext()).load(Jobify.getLarge(mImage)).into(mImageView);
        } else {
            mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * Same as in FragmentImage: it decodes a file-system path at full resolution and returns null
     * if BitmapFactory cannot decode the file.
     */
    public static Bitmap extractImage(String url) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        return BitmapFactory.decodeFile(url, options);
    }

}
