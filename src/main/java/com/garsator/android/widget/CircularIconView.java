/*
 * Draws a circular badge: a ring of translucent shadow circles, then a solid white disc, then a
 * disc in the stored background colour, with a downscaled copy of the assigned bitmap centred on
 * top. Setting an image or a size change rebuilds that scaled copy through create(), which reads
 * the measured width, so the copy depends on measurement. The selected flag changes only the
 * shadow colour, and setState does not invalidate, so a new state appears only on the next draw.
 */
package com.garsator.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class CircularIconView extends SquareImageView {

    /**
     * Scaled copy drawn by onDraw; stays null until create() returns a bitmap.
     */
    private Bitmap mBitmap;
    /**
     * Unscaled original, kept so create() can rescale it whenever the size changes.
     */
    private Bitmap mBitmapSource;
    private Paint paint;
    private int backgroundColor;
    private boolean state = false; // false = not selected; true = selected
    /**
     * Pixel width of the white ring around the inner disc; subtracted twice in create() along with
     * the shadow layers.
     */
    private static final int WHITE_LAYERS = 5;
    /**
     * Number of shadow circles, each 1 px smaller in radius than the last, so the shadow band is
     * this many pixels wide.
     */
    private static final int SHADOW_LAYERS = 6;


    public CircularIconView(Context context) {
        super(context);
        init();
    }

    public CircularIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public boolean getState() {
        return state;
    }

    /**
     * Only stores the colour of the inner circle; the view background is left unchanged.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            // A drawable that is not a BitmapDrawable throws ClassCastException; null is ignored
            // and keeps the previous image; super is not called, so the image reaches the screen
            // only through onDraw.
            mBitmapSource = ((BitmapDrawable) drawable).getBitmap();
            mBitmap = create();
            invalidate();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            mBitmapSource = bitmap;
            mBitmap = create();
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        if (mBitmapSource != null) {
            // If the new size is too small, create() returns null and the previous scaled bitmap
            // is kept.
            Bitmap bitmap = create();
            if (bitmap != null) {
                mBitmap = bitmap;
            }
            invalidate();
        }
    }

    // Scales the source so its longer side fits the square inscribed in the inner circle.
    private Bitmap create() {
        // Inner disc diameter, which is the width minus both rings on each side; e.g. width 100
        // gives 100-10-12 = 78, and the square inside it has side 78*0.707 = 55. A 200x100 source
        // then scales to 55x27.
        int minSize = (getMeasuredWidth() - (WHITE_LAYERS * 2) - (SHADOW_LAYERS * 2));
        int desiredSideForSquare = (int) (minSize * Math.sqrt(2) / 2);
        int bmpWidth;
        int bmpHeight;
        if (mBitmapSource.getWidth() > mBitmapSource.getHeight()) {
            bmpHeight = (int) (desiredSideForSquare / (double) mBitmapSource.getWidth() * mBitmapSource.getHeight());
            bmpWidth = desiredSideForSquare;
        } else {
            bmpWidth = (int) (desiredSideForSquare / (double) mBitmapSource.getHeight() * mBitmapSource.getWidth());
            bmpHeight = desiredSideForSquare;
        }
        // Before layout the measured width is 0, minSize is negative and null is returned; callers
        // must handle that.
        return (bmpWidth > 0 && bmpHeight > 0) ? Bitmap.createScaledBitmap(mBitmapSource, bmpWidth, bmpHeight, false) : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int width = getWidth();
        final int height = getHeight();
        // Despite the name this is the diameter: the smaller side, so the circle fits a non-square
        // view.
        final int sizeofRadius = Math.min(width, height);

        int center = sizeofRadius / 2;
        int radius = center;

        int cX = (width - (radius * 2)) / 2 + radius;
        int cY = (height - (radius * 2)) / 2 + radius;

        // Alphas run 20, 40 … 120 on ever smaller circles, and the overlaps build up opacity
        // towards the centre, so the shadow fades outwards.
        for (int i = 0; i < SHADOW_LAYERS; i++) {
            //when selected, the shadow is dark instead of white
            if (getState())
                paint.setColor(Color.argb(20 * (i + 1), 50, 50, 50));
            else
                paint.setColor(Color.argb(20 * (i + 1), 255, 255, 255));

            canvas.drawCircle(cX, cY, radius, paint);
            radius--;
        }

        paint.setColor(Color.rgb(255, 255, 255));
        canvas.drawCircle(cX, cY, radius, paint);
        // After the loop the radius is 6 px in; the white disc shows as a 5 px ring once the inner
        // disc is drawn.
        radius -= WHITE_LAYERS;

        // backgroundColor defaults to 0, fully transparent, so the white disc shows through until
        // a colour is set.
        paint.setColor(backgroundColor);
        canvas.drawCircle(cX, cY, radius, paint);

        if (mBitmap != null) {
            // cX and cY are reused as the bitmap's top-left corner so that it is centred.
            cX = (width - mBitmap.getWidth()) / 2;
            cY = (height - mBitmap.getHeight()) / 2;
            canvas.drawBitmap(mBitmap, cX, cY, null);
        }
    }
}
