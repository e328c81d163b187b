/*
 * Small floating indicator with an arrow that slides in and out on the pull edge and flips when a
 * pull reaches release. The mode picks the slide animations and background; PULL_FROM_END also
 * turns the arrow upside down, and every other mode uses the top variants. show and hide animate
 * the whole layout, while flipToRelease and flipBack rotate only the arrow. The layout is its own
 * animation listener: it becomes visible when either slide starts and GONE after hide ends, and
 * isVisible relies on this.
 */
package com.meltavex.mobile.android.ui.view.pulltorefresh;

import com.meltavex.mobile.renren_framework.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

@SuppressLint("ViewConstructor")
public class IndicatorLayout extends FrameLayout implements Animation.AnimationListener {

	private ImageView arrowView;

	private Animation hideAnimation;
	private Animation showAnimation;

	private final Animation flipAnimation;
	private final Animation flipBackAnimation;

	public IndicatorLayout(Context context, PullToRefreshBase$Mode mode) {
		super(context);

		arrowView = new ImageView(context);

		Drawable arrow = getResources().getDrawable(R.drawable.ptr_flip_arrow);
		arrowView.setImageDrawable(arrow);

		int padding = getResources().getDimensionPixelSize(R.dimen.ptr_indicator_padding);
		arrowView.setPadding(padding, padding, padding, padding);

		addView(arrowView);

		int inAnimResId, outAnimResId;

		switch (mode) {
			case PULL_FROM_END:
				inAnimResId = R.anim.ptr_slide_in_from_bottom;
				outAnimResId = R.anim.ptr_slide_out_to_bottom;
				setBackgroundResource(R.drawable.ptr_indicator_bg_bottom);

				arrowView.setScaleType(ImageView.ScaleType.MATRIX);
				Matrix matrix = new Matrix();
				// Turning 180 degrees about the drawable's intrinsic centre makes the bottom arrow
				// point opposite to the top one.
				matrix.setRotate(180, arrow.getIntrinsicWidth() / 2f, arrow.getIntrinsicHeight() / 2f);
				arrowView.setImageMatrix(matrix);
				break;
			default:
				inAnimResId = R.anim.ptr_slide_in_from_top;
				outAnimResId = R.anim.ptr_slide_out_to_top;
				setBackgroundResource(R.drawable.ptr_indicator_bg_top);
				break;
		}

		showAnimation = AnimationUtils.loadAnimation(context, inAnimResId);
		showAnimation.setAnimationListener(this);

		hideAnimation = AnimationUtils.loadAnimation(context, outAnimResId);
		hideAnimation.setAnimationListener(this);

		final int ROTATION_ANIMATION_DURATION = 150;

		Interpolator interpolator = new LinearInterpolator();
		// The flip goes to -180 and flipBack returns from -180 to 0, both with fill-after, so the
		// arrow holds each end angle between calls.
		flipAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		flipAnimation.setInterpolator(interpolator);
		flipAnimation.setDuration(ROTATION_ANIMATION_DURATION);
		flipAnimation.setFillAfter(true);

		flipBackAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		flipBackAnimation.setInterpolator(interpolator);
		flipBackAnimation.setDuration(ROTATION_ANIMATION_DURATION);
		flipBackAnimation.setFillAfter(true);
	}

	public final void flipToRelease() {
		arrowView.startAnimation(flipAnimation);
	}

	public final void flipBack() {
		arrowView.startAnimation(flipBackAnimation);
	}

	public final void hide() {
		startAnimation(hideAnimation);
	}

	public final boolean isVisible() {
		Animation currentAnim = getAnimation();
		if (null != currentAnim) {
			// While a slide runs, the answer follows its direction: show counts as visible and
			// hide as not, even though the view is still drawn.
			return showAnimation == currentAnim;
		}
		return getVisibility() == View.VISIBLE;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == hideAnimation) {
			arrowView.clearAnimation();
			setVisibility(View.GONE);
		} else if (animation == showAnimation) {
			setVisibility(View.VISIBLE);
		}
		// Clearing the layout animation after either slide makes isVisible fall back to the
		// visibility flag.
		clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Visibility is set on start so a GONE layout can be seen while it slides in.
		setVisibility(View.VISIBLE);
	}

	public final void show() {
		// Any held flip is dropped so each appearance starts with an unturned arrow.
		arrowView.clearAnimation();
		startAnimation(showAnimation);
	}
}
