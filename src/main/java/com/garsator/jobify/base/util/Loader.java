/*
 * Shows a full-screen overlay over the activity with one image that swings back and forth by
 * rotation, driven by a runnable that re-posts itself on a Handler every 20 ms. showLoader
 * inflates and attaches the overlay on its first call only, then makes it visible and restarts the
 * loop. hideLoader hides the overlay and drops the pending callback. The loop also ends by itself
 * on any tick that finds the overlay not visible.
 */
package com.garsator.jobify.base.util;

import android.graphics.Matrix;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.approteam.Jobify.R;
import com.garsator.jobify.base.JobifyActivity;

public class Loader {

    /**
     * Only index 0 is read, so the loader always shows this one drawable.
     */
    private static final int[] IMAGES = { R.drawable.itel_0 };
    private static final int INITIAL_POSITION = 0;
    /**
     * Degrees added per step before friction scales them down.
     */
    private static final int SPEED = 18;
    private static final double FRICTION_FACTOR = 0.99;
    /**
     * Steps in each phase; after this many the swing direction flips.
     */
    private static final int CYCLE_NUMBER = 50;

    private JobifyActivity mActivity = null;
    private View mLoader;
    private ImageView mLoaderImage;
    private Handler mLoaderHandler;
    /**
     * Counts the steps taken in the current phase and is reset to 0 at each flip.
     */
    private int mCurrent = 0;
    private int mStep = 0;
    private boolean mIncreasing = true;
    /**
     * Multiplied by FRICTION_FACTOR after every step, so each swing slows down; reset to 1 at each
     * flip.
     */
    private float friction = 1;


    public Loader(JobifyActivity activity) {
        mActivity = activity;
    }

    private Runnable mFlicker = new Runnable() {
        @Override
        public void run() {
            Matrix matrix = new Matrix();
            // An ImageView only applies setImageMatrix when its scale type is MATRIX.
            mLoaderImage.setScaleType(ImageView.ScaleType.MATRIX);

            // Returning without re-posting ends the loop, so a hidden overlay stops consuming
            // ticks.
            if (mLoader.getVisibility() != View.VISIBLE) {
                return;
            }

            if (mIncreasing) {
                // Angle at step n is n·18·0.99ⁿ, pivoting on the drawable's centre; step 1 gives
                // 18·0.99 = 17.82 degrees.
                matrix.postRotate(INITIAL_POSITION+mStep*SPEED*friction,
                        mLoaderImage.getDrawable().getBounds().width()/2,
                        mLoaderImage.getDrawable().getBounds().height()/2);
                mLoaderImage.setImageMatrix(matrix);
                mStep++;

                friction *= FRICTION_FACTOR;

            } else {
                // Rotate back from where the increasing phase ended
                matrix.postRotate((float) (INITIAL_POSITION+(CYCLE_NUMBER*SPEED*Math.pow(FRICTION_FACTOR, CYCLE_NUMBER)))-360-mStep*SPEED*friction,
                        mLoaderImage.getDrawable().getBounds().width()/2,
                        mLoaderImage.getDrawable().getBounds().height()/2);
                mLoaderImage.setImageMatrix(matrix);
                mStep++;

                friction *= FRICTION_FACTOR;
            }

            // Phase ends after 50 steps; direction, step count and friction all restart together.
            if (mStep==CYCLE_NUMBER) {
                mIncreasing = !mIncreasing;
                mStep = 0;
                friction = 1;
            }
            mLoaderHandler.postDelayed(mFlicker, 20);
        }
    };

    public void showLoader() {
        if (mLoader == null) {
            mLoader = LayoutInflater.from(mActivity).inflate(R.layout.layout_loader, null);
            mLoaderImage = mLoader.findViewById(R.id.imageloader);
            // Handler() binds to the calling thread's looper, so the first call must come from a
            // thread that has one.
            mLoaderHandler = new Handler();
            mLoaderImage.setImageResource(IMAGES[0]);
            mActivity.addContentView(mLoader, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mLoader.setVisibility(View.VISIBLE);
        // A loop already running is replaced, so a second call does not start another.
        mLoaderHandler.removeCallbacks(mFlicker);
        mLoaderHandler.post(mFlicker);
    }

    /**
     * Does nothing before the first showLoader, because the overlay does not exist yet.
     */
    public void hideLoader() {
        if (mLoader != null) {
            mLoader.setVisibility(View.GONE);
            mLoaderHandler.removeCallbacks(mFlicker);
        }
    }

    /**
     * Returns null until showLoader has run once.
     */
    public View getView() {
        return mLoader;
    }


}
