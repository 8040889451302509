/*
 * An image view that always measures itself as a square, using the smaller of the two offered
 * sizes.
 */
package com.garsator.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {


	public SquareImageView(Context context) {
		super(context);
		init();
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	private void init(){
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		// E.g. 300x200 gives 200x200; a zero side yields to the other one, and both zero gives 0.
		// The spec modes, padding and drawable size are ignored.
		int size = Math.min(measuredWidth, measuredHeight);

		if(measuredWidth == 0 && measuredHeight != 0){
			size = measuredHeight;
		}else if(measuredWidth != 0 && measuredHeight == 0){
			size = measuredWidth;
		}

		setMeasuredDimension(size, size);
	}
}
