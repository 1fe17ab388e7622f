/*
 * An ImageView that measures itself as a square. The side is its measured width or height, chosen
 * by the fixedAlong XML attribute. Only the two-argument constructor reads that attribute; the
 * other constructors keep the width default.
 */
package com.velrenix.android.txtm8.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velrenix.android.txtm8.R;

public class SquareImageView extends ImageView {
	private FixedAlong fixedAlong = FixedAlong.width;
	/**
	 * Largest side measured so far; it only grows, so the view keeps its largest square even when
	 * a later pass measures smaller.
	 */
	int squareDimen = 1;

	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.SquareImage, 0, 0);
		String fixedAlongStr = array.getString(R.styleable.SquareImage_fixedAlong);
		if (fixedAlongStr != null) {
			// valueOf throws IllegalArgumentException for any value other than width or height.
			fixedAlong = FixedAlong.valueOf(fixedAlongStr);
		}
		if (fixedAlong == null) {
			fixedAlong = FixedAlong.width;
		}
		array.recycle();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int dimen = fixedAlong == FixedAlong.width ? getMeasuredWidth()
				: getMeasuredHeight();
		// Starting at 1 keeps the square at least 1 pixel even when measurement gives 0.
		if (dimen > squareDimen) {
			squareDimen = dimen;
		}
		setMeasuredDimension(squareDimen, squareDimen);
	}

	public enum FixedAlong {
		width, height;
	}
}
