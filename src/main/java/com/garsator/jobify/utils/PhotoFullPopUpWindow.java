package com.garsator.jobify.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.lang.ref.WeakReference;

/**
 * Full-screen viewer of one photo, opened by a tap on the anchor view once the photo is ready. A
 * tap or Back closes it. Constructing another one for the same view while it is open (the large
 * image following the thumbnail) loads the new url into the open window instead of opening a
 * second one.
 */
public class PhotoFullPopUpWindow extends PopupWindow {
    private static WeakReference<PhotoFullPopUpWindow> sShowing;

    private final View mAnchor;
    private ImageView mImageView;
    private ProgressBar mProgress;

    public PhotoFullPopUpWindow(Context context, final View anchor, final String url, final Bitmap bitmap) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mAnchor = anchor;

        PhotoFullPopUpWindow showing = sShowing == null ? null : sShowing.get();
        if (showing != null && showing.isShowing() && showing.mAnchor == anchor) {
            showing.load(url, bitmap);
            return;
        }

        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(Color.BLACK);

        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.addView(mImageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mProgress = new ProgressBar(context);
        layout.addView(mProgress, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(layout);
        // Focusable with a background, so Back and touches outside the content dismiss it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        anchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load(url, bitmap);
                showAtLocation(anchor, Gravity.CENTER, 0, 0);
                sShowing = new WeakReference<>(PhotoFullPopUpWindow.this);
            }
        });
    }

    /**
     * Shows the bitmap (or what is already displayed) while url loads.
     */
    private void load(String url, Bitmap bitmap) {
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        }
        Drawable current = mImageView.getDrawable();
        mProgress.setVisibility(View.VISIBLE);
        Glide.with(mImageView)
                .load(url)
                .apply(new RequestOptions().placeholder(current))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        mProgress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        mProgress.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(mImageView);
    }
}
