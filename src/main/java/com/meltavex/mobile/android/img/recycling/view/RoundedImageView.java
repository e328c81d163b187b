package com.meltavex.mobile.android.img.recycling.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * An AutoAttachRecyclingImageView whose image is clipped to a rectangle with rounded corners (4dp),
 * with a white border inside the edge when a border width is set.
 */
public class RoundedImageView extends AutoAttachRecyclingImageView {
	private final float radius = 4 * getResources().getDisplayMetrics().density;
	private final Path clipPath = new Path();
	private final RectF bounds = new RectF();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet set) {
		super(context, set);
	}

	public RoundedImageView(Context context, AttributeSet set, int n) {
		super(context, set, n);
	}

	/** The border width in pixels; 0 (the default) draws none. */
	public final void setBorderWidth(int width) {
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
		// the half of the stroke outside the clip is not drawn
		borderPaint.setStrokeWidth(width * 2);
		invalidate();
	}

	public final void loadUrl(String url) {
		loadImage(url, null, null);
	}

	/** Cancels the load and clears the image. */
	public final void reset() {
		loadImage(null, null, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		bounds.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		int saved = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		if (borderPaint.getStrokeWidth() > 0)
			canvas.drawPath(clipPath, borderPaint);
		canvas.restoreToCount(saved);
	}
}
