/*
 * Lets the child be dragged straight down through a ViewDragHelper and reports the drag to a
 * Callback, which is found once, at construction, by walking the context chain. Touches go to the
 * helper. DragCallback pins the child horizontally, keeps its top at zero or lower and turns each
 * move into progress. On release it either reports completion, or cancels and animates the child
 * back to the top, with computeScroll driving that animation.
 */
package com.garsator.jobify.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Container whose content can be dragged down to dismiss the screen. Released past a third of
 * its height, or flung down, the pull completes; otherwise the content slides back. The Callback
 * is the activity hosting the layout (found through the layout's context).
 */
public class PullDownLayout extends FrameLayout {

    public interface Callback {
        void onPullStart();

        /**
         * @param progress how far the content is pulled, 0 (in place) to 1 (a full height down)
         */
        void onPull(float progress);

        void onPullCancel();

        void onPullComplete();
    }

    private final ViewDragHelper mDragHelper;
    private final float mMinFlingVelocity;
    private Callback mCallback;

    public PullDownLayout(Context context) {
        this(context, null);
    }

    public PullDownLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullDownLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sensitivity 1/8 makes the helper's touch slop eight times its default, so a drag starts
        // only after a longer movement.
        mDragHelper = ViewDragHelper.create(this, 1f / 8f, new DragCallback());
        // This is 1000 dp per second in pixels: on a density 3 screen, a release moving down
        // faster than 3000 px/s counts as a fling.
        mMinFlingVelocity = 1000 * getResources().getDisplayMetrics().density;
        mCallback = findCallback(context);
    }

    /**
     * Returns null when no wrapped context implements Callback, and then every callback call below
     * is skipped.
     */
    private static Callback findCallback(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Callback) {
                return (Callback) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Always true, so the layout keeps getting the rest of a gesture once the down event
        // reaches it.
        return true;
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return true;
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            return 0;
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // Down only.
            return Math.max(0, top);
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            return 0;
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            return getHeight();
        }

        @Override
        public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
            if (mCallback != null) {
                mCallback.onPullStart();
            }
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            if (mCallback != null && getHeight() > 0) {
                // Top over height, capped at 1: a child 200 px down in a 600 px layout reports
                // 0.333. The height check avoids division by zero.
                mCallback.onPull(Math.min(1f, (float) top / getHeight()));
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // Integer division: in a 900 px layout the child must be released more than 300 px
            // down. A positive yvel is downward movement.
            if (releasedChild.getTop() > getHeight() / 3 || yvel > mMinFlingVelocity) {
                if (mCallback != null) {
                    mCallback.onPullComplete();
                }
            } else {
                if (mCallback != null) {
                    mCallback.onPullCancel();
                }
                // True means the child still has to move, so the first frame is requested here and
                // computeScroll carries the animation on.
                if (mDragHelper.settleCapturedViewAt(0, 0)) {
                    ViewCompat.postInvalidateOnAnimation(PullDownLayout.this);
                }
            }
        }
    }
}
