/*
 * Relative layout that measures itself square, using the width it is given for both sides.
 */
package com.meltavex.mimi.android.fragment.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {
	
	public SquareLayout(final Context context) {
		super(context);
	}

	public SquareLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// 取控件的宽
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		// getDefaultSize returns 0 when the width spec is UNSPECIFIED, so in that case the layout
		// comes out 0 by 0.
		int childWidthSize = getMeasuredWidth();

		// 设置高度和宽度相等
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
				MeasureSpec.EXACTLY);
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
				MeasureSpec.EXACTLY);
		// Both specs are EXACTLY the width, so a 1080-pixel width lays the children out in a 1080
		// by 1080 square.
		super.onMeasure(childWidthMeasureSpec, childHeightMeasureSpec);
	}

}
