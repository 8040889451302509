/*
 * Shows one image in a fragment, with a progress view visible until the large image has loaded.
 * newInstance puts the image reference and a flag into the arguments, onCreate copies the
 * reference into mImage, and onViewCreated reads the flag to choose a path. With the flag set, the
 * thumbnail loads first, and once it is ready a second Glide request loads the large image with
 * the thumbnail as its placeholder. Without the flag, loadLarge fetches the large image directly.
 * Each path builds a PhotoFullPopUpWindow over mImageView on success, and onMaximized later
 * changes how the image is scaled.
 */
package com.garsator.jobify.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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

public class FragmentImage extends JobifyFragment {

    /**
     * newInstance writes these Bundle keys and onCreate and onViewCreated read them, so both sides
     * must use the same strings.
     */
    private static final String ARG_IMAGE = "image";
    private static final String ARG_PROFILEPIC = "pp";

    /**
     * Image reference passed to Jobify.getThumbnail and Jobify.getLarge; it stays null when the
     * fragment has no arguments.
     */
    private String mImage;
    private ImageView mImageView;
    private View mProgress;

    public FragmentImage() {
        // Required empty public constructor
    }

    @SuppressWarnings("unused")
    public static FragmentImage newInstance(String image, boolean pp) {
        FragmentImage fragment = new FragmentImage();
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
        return R.layout.fragment_image;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImageView = view.findViewById(R.id.image);
        mProgress = view.findViewById(R.id.progress);
        // Only a successful large-image load hides this again; a thumbnail that is ready leaves it
        // visible.
        mProgress.setVisibility(View.VISIBLE);

        // Reads the arguments without a null check, so the fragment must be given arguments, as
        // newInstance does.
        if (getArguments().getBoolean(ARG_PROFILEPIC)) {
            Glide.with(getActivity()).load(Jobify.getThumbnail(mImage)).listener(
                    new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Activity activity = getActivity();

                            // Returning true tells Glide the resource was handled, so nothing is
                            // set into mImageView once the fragment has lost its activity.
                            if (activity == null) {
                                return true;
                            }

                            // The pop-up is built from the thumbnail reference here; loadLarge
                            // uses the large one instead.
                            new PhotoFullPopUpWindow(getActivity(), mImageView, Jobify.getThumbnail(mImage), null);

                            // Once the thumbnail is shown, load the large image with the thumbnail as placeholder
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // The posted runnable runs after this callback has returned,
                                    // and by then the fragment may be detached; a null context
                                    // skips the large load.
                                    if (getContext() == null) return;
                                    // Passing the thumbnail request to thumbnail() keeps the
                                    // thumbnail in mImageView until the large image arrives, and
                                    // it is usually still cached from the first load.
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

                                                    // Returning false after this lets Glide set the
                                                    // large image into mImageView itself.
                                                    mProgress.setVisibility(View.GONE);
                                                    return false;
                                                }
                                            })
                                            .thumbnail(Glide.with(getActivity()).load(Jobify.getThumbnail(mImage)).apply(new RequestOptions().fitCenter()))
                                            .into(mImageView);
                                }
                            });

                            // false lets Glide put the thumbnail into mImageView; the posted large
                            // load replaces it later.
                            return false;
                        }
                    }).apply(new RequestOptions().fitCenter()).into(mImageView);
        } else {
            loadLarge();
        }
    }

    /**
     * Used when the profile flag is off. DiskCacheStrategy.ALL keeps both the fetched data and the
     * decoded image in the disk cache. On success it hides the progress view and builds the pop-up
     * from the large image reference.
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
                      }).apply(new RequestOptions().fitCenter()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(mImageView);
    }

    /**
     * Needs mImageView from onViewCreated. Maximizing reloads the large image with CENTER_INSIDE
     * so all of it fits; restoring only switches to CENTER_CROP and keeps whatever is already
     * loaded.
     */
    public void onMaximized(boolean value){
        if (value) {
            mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(mImageView.getContext()).load(Jobify.getLarge(mImage)).into(mImageView);
        } else {
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * The argument goes to BitmapFactory.decodeFile, so it is a file-system path. inSampleSize 1
     * decodes at full resolution, and the result is null when the file cannot be decoded.
     */
    public static Bitmap extractImage(String url) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        return BitmapFactory.decodeFile(url, options);
    }

    /**
     * Implemented by hosts of the image pages; FragmentImage calls nothing on it.
     */
    public interface OnFragmentInteractionListener {
    }
}
