/*
 * Draws a round badge behind a text view's text, as a stroke-coloured disc with a smaller
 * solid-coloured disc on top, so only a ring of strokeWidth shows around the fill. The three
 * setters only store values and do not redraw, so they should be called before the view is drawn.
 * Both colours start at 0, which Android treats as fully transparent.
 */
package com.garsator.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

public class CircularTextView extends AppCompatTextView


{

    private float strokeWidth;
    int strokeColor;
    int solidColor;

    public CircularTextView(Context context) {
        super(context);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The one-argument constructor leaves the gravity at its default; these two centre the
        // text inside the circle.
        setGravity(Gravity.CENTER);
    }

    public CircularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {

        // Paints are built on every draw from the current fields, so colours or width set later
        // apply on the next redraw.
        Paint backgroundCirclePaint = new Paint();
        backgroundCirclePaint.setColor(solidColor);
        backgroundCirclePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        Paint strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        int height = this.getHeight();
        int width = this.getWidth();

        // Diameter is the larger side, so the view is squared up, e.g. 100x80 gives diameter 100
        // and radius 50.
        int diameter = height > width ? height : width;
        int radius = diameter/2;

        // Each setter asks for a new layout and draw, so the size is set only when it changes.
        if (getMinHeight() != diameter || getMinWidth() != diameter) {
            this.setHeight(diameter);
            this.setWidth(diameter);
        }
        canvas.drawCircle(radius,radius,radius, strokePaint);
        // The fill circle is smaller by strokeWidth, e.g. radius 50 and width 6 px leave a 6 px
        // ring of stroke colour.
        canvas.drawCircle(radius,radius, radius-strokeWidth, backgroundCirclePaint);
        // Called after the circles so the text is painted over them.
        super.draw(canvas);
    }

    public void setStrokeWidth(int dp) {
        // Converts dp to pixels with the screen density, e.g. 2 dp at density 3 gives 6 px.
        float scale = getContext().getResources().getDisplayMetrics().density;
        strokeWidth = dp * scale;
    }

    public void setStrokeColor(String color){
        // Color.parseColor accepts strings such as "#RRGGBB" and throws IllegalArgumentException
        // on anything it cannot parse.
        strokeColor = Color.parseColor(color);
    }

    public void setSolidColor(String color){
        solidColor = Color.parseColor(color);
    }


}
