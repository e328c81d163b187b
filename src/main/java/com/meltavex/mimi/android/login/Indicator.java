/*
 * Custom view that draws a row of dots, one per page, centred in the view, and fills the selected
 * one in a different colour. The constructor reads count, spacing, radius and both colours from
 * styled attributes. onMeasure sizes the view to fit the row when the parent allows it, and
 * setSelection moves the highlight and redraws.
 */
package com.meltavex.mimi.android.login;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.meltavex.mimi.android.R;

/**
 * 指示器
 * 
 * 
 */
public class Indicator extends View {

	private int count;
	private float dotSpacing;
	private float dotRadius;
	private int unselectedColor;
	private int selectedColor;
	private int selected = 0;

	public Indicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.styleableIds);

		// Attributes are read by index into styleableIds. The defaults are 4 dots, spacing 13 and
		// radius 4, and the default selected colour has zero alpha.
		count = array.getInteger(0, 4);
		dotSpacing = array.getDimension(1, 13);
		dotRadius = array.getDimension(5, 4);
		unselectedColor = array.getColor(4, 0x66FFFFFF);
		selectedColor = array.getColor(3, 0x00FFFFFF);

		attrs.getAttributeCount();

		array.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// The row width is 2·radius·count + spacing·(count−1). With the defaults 4, 4 and 13 that
		// is 71, so a 200-wide view starts the row at 64.5.
		float x = (getWidth() - (2 * dotRadius * count + dotSpacing
				* (count - 1))) / 2;// 指示器的起始位置
		for (int i = 0; i < count; i++) {
			if (i == selected) {
				paint.setColor(selectedColor);
			} else {
				paint.setColor(unselectedColor);
			}
			// Dot centres step by spacing plus one diameter: 68.5, 89.5, 110.5 and 131.5 for the
			// example, each shifted by the left padding.
			canvas.drawCircle(getPaddingLeft() + x + dotRadius
					+ i * (dotSpacing + dotRadius + dotRadius),
					getHeight() / 2, dotRadius, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		int width;

		if (widthSpecMode == MeasureSpec.EXACTLY) {
			width = widthSpecSize;
		} else {
			// Unless the size is exact, the view asks for padding plus row width plus 1, and
			// AT_MOST caps that at the given size.
			width = (int) (getPaddingLeft() + getPaddingRight() + count * 2
					* dotRadius + (count - 1) * dotSpacing + 1);
			if (widthSpecMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSpecSize);
			}

		}

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		int height;

		if (heightSpecMode == MeasureSpec.EXACTLY) {
			height = heightSpecSize;
		} else {
			height = (int) (getPaddingTop() + getPaddingBottom() + 2
					* dotRadius + 1);
			if (heightSpecMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSpecSize);
			}
		}

		setMeasuredDimension(width, height);
	}

	/**
	 * There is no range check: an index outside 0..count−1 leaves every dot unselected.
	 */
	public final void setSelection(int index) {
		selected = index;
		invalidate();
	}

}
