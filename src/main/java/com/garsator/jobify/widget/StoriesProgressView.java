package com.garsator.jobify.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of progress segments, one per story. The current segment fills over the story duration;
 * when it is full the next one starts (onNext) or, after the last, onComplete is called.
 * skip() ends the current story early, reverse() goes back to the previous one (onPrev).
 */
public class StoriesProgressView extends LinearLayout {

    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }

    private static final long DEFAULT_DURATION = 3000L;
    private static final int GAP_DP = 2;

    private final List<Segment> mSegments = new ArrayList<>();
    private StoriesListener mListener;
    private long mDuration = DEFAULT_DURATION;
    private int mCurrent = -1;
    private ValueAnimator mAnimator;

    public StoriesProgressView(Context context) {
        this(context, null);
    }

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesListener(StoriesListener listener) {
        mListener = listener;
    }

    /**
     * Duration of each story in milliseconds.
     */
    public void setStoryDuration(long duration) {
        mDuration = duration;
    }

    public void setStoriesCount(int count) {
        cancelAnimator();
        mCurrent = -1;
        mSegments.clear();
        removeAllViews();
        int gap = Math.round(GAP_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            Segment segment = new Segment(getContext());
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            params.leftMargin = i == 0 ? 0 : gap / 2;
            params.rightMargin = i == count - 1 ? 0 : gap / 2;
            addView(segment, params);
            mSegments.add(segment);
        }
    }

    /**
     * Starts from the first story.
     */
    public void startStories() {
        play(0);
    }

    /**
     * Starts again from the story at index; the ones before it show as seen.
     */
    public void reset(int index) {
        play(index);
    }

    public void pause() {
        if (mAnimator != null) {
            mAnimator.pause();
        }
    }

    public void resume() {
        if (mAnimator != null) {
            mAnimator.resume();
        }
    }

    /**
     * Ends the current story now, as if its time were up.
     */
    public void skip() {
        if (mCurrent < 0) {
            return;
        }
        cancelAnimator();
        mSegments.get(mCurrent).setProgress(1f);
        onStoryEnd();
    }

    /**
     * Goes back to the previous story, or restarts the first one.
     */
    public void reverse() {
        if (mCurrent < 0) {
            return;
        }
        play(Math.max(0, mCurrent - 1));
        if (mListener != null) {
            mListener.onPrev();
        }
    }

    /**
     * Stops the timer for good; call when the view goes away.
     */
    public void destroy() {
        cancelAnimator();
    }

    private void play(int index) {
        if (index < 0 || index >= mSegments.size()) {
            return;
        }
        cancelAnimator();
        mCurrent = index;
        for (int i = 0; i < mSegments.size(); i++) {
            mSegments.get(i).setProgress(i < index ? 1f : 0f);
        }
        final Segment segment = mSegments.get(index);
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(mDuration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                segment.setProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCanceled && mAnimator == animator) {
                    mAnimator = null;
                    onStoryEnd();
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    private void onStoryEnd() {
        if (mCurrent + 1 < mSegments.size()) {
            play(mCurrent + 1);
            if (mListener != null) {
                mListener.onNext();
            }
        } else if (mListener != null) {
            mListener.onComplete();
        }
    }

    private void cancelAnimator() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
    }

    /**
     * One bar: a translucent track with the filled part drawn over it.
     */
    private static class Segment extends View {
        private final Paint mTrack = new Paint();
        private final Paint mFill = new Paint();
        private float mProgress;

        Segment(Context context) {
            super(context);
            mTrack.setColor(Color.argb(0x55, 0xFF, 0xFF, 0xFF));
            mFill.setColor(Color.WHITE);
        }

        void setProgress(float progress) {
            mProgress = progress;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), mTrack);
            canvas.drawRect(0, 0, getWidth() * mProgress, getHeight(), mFill);
        }
    }
}
