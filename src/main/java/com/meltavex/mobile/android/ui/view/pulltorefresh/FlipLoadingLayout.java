/*
 * Pull-to-refresh loading layout that shows an arrow. The arrow turns over once a pull passes the
 * release point and turns back if the pull retreats, then gives way to a progress bar while
 * refreshing. Both rotations are built once in the constructor, with the direction chosen by mode.
 * applyDrawable sizes and pre-rotates the arrow image so it points correctly for the mode and
 * scroll direction. arrowImage, progressBar, mode and scrollDirection come from LoadingLayout.
 */
package com.meltavex.mobile.android.ui.view.pulltorefresh;

import com.meltavex.mobile.renren_framework.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

@SuppressLint("ViewConstructor")
public class FlipLoadingLayout extends LoadingLayout {

	private final Animation rotateAnimation, resetRotateAnimation;

	public FlipLoadingLayout(Context context, PullToRefreshBase$Mode mode, PullToRefreshBase$Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);

		float rotationPivotX = 0.5f;// flip时轴的圆点坐标为中心，X为0-1，所以为0.5， 除非图片是偏移的或者不是用中心以该值改变
		float rotationPivotY = 0.5f;

		int rotationAngle;

		// Pulling from the start turns the arrow -180 degrees and any other mode turns it +180;
		// the reset animation runs the same angle back to 0.
		if (mode == PullToRefreshBase$Mode.PULL_FROM_START) {
			rotationAngle = -180;
		} else{
		  rotationAngle = 180;
		}

		rotateAnimation = new RotateAnimation(0, rotationAngle, Animation.RELATIVE_TO_SELF, rotationPivotX,
				Animation.RELATIVE_TO_SELF, rotationPivotY);
		rotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
		rotateAnimation.setDuration(150);
		// Fill-after holds the arrow at its final angle once the 150 ms rotation ends, instead of
		// snapping back.
		rotateAnimation.setFillAfter(true);

		resetRotateAnimation = new RotateAnimation(rotationAngle, 0, Animation.RELATIVE_TO_SELF, rotationPivotX,
				Animation.RELATIVE_TO_SELF, rotationPivotY);
		resetRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
		resetRotateAnimation.setDuration(150);
		resetRotateAnimation.setFillAfter(true);
	}

	@Override
	protected final void onPull(float scaleOfLayout) {
		// NO-OP
	}

	@Override
	protected final void onFlipToRelease() {
		arrowImage.startAnimation(rotateAnimation);
	}

	@Override
	protected final void onFlipBack() {
		// The reset runs only if the flip is the animation currently attached, so flipping back
		// without an earlier flip-to-release does not spin the arrow.
		if (rotateAnimation == arrowImage.getAnimation()) {
			arrowImage.startAnimation(resetRotateAnimation);
		}
	}

	@Override
	protected final void showProgress() {
		// Clearing first drops any held rotation, so the arrow starts upright the next time it is
		// shown.
		arrowImage.clearAnimation();
		arrowImage.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected final void showArrow() {
		arrowImage.clearAnimation();
		progressBar.setVisibility(View.GONE);
		arrowImage.setVisibility(View.VISIBLE);
	}

	@Override
	protected final int getDefaultDrawableResId() {
		return R.drawable.ptr_flip_arrow;
	}

	@Override
	protected final void applyDrawable(Drawable drawable) {
		if (null != drawable) {

			int dHeight = drawable.getIntrinsicHeight();
			int dWidth = drawable.getIntrinsicWidth();

			/**
			 * We need to set the width/height of the ImageView so that it is
			 * square with each side the size of the largest drawable dimension.
			 * This is so that it doesn't clip when rotated.
			 */
			ViewGroup.LayoutParams lp = arrowImage.getLayoutParams();
			// Example: a drawable 40 wide and 60 tall gives a 60×60 view, a translation of (10, 0)
			// and a rotation centre of (30, 30).
			lp.width = lp.height = Math.max(dHeight, dWidth);
			arrowImage.requestLayout();

			/**
			 * Now we rotate the drawable so that is at the correct rotation,
			 * and is centered.
			 */
			arrowImage.setScaleType(ImageView.ScaleType.MATRIX);
			Matrix matrix = new Matrix();
			matrix.postTranslate((lp.width - dWidth) / 2f, (lp.height - dHeight) / 2f);
			
			// Rotation by case: start/vertical 0, start/horizontal 270, end/horizontal 90,
			// end/vertical 180; any other mode stays at 0.
			float degreesForRotation = 0f;
            switch (mode){
            case PULL_FROM_START:{
            	if (scrollDirection == PullToRefreshBase$Orientation.HORIZONTAL){
            		degreesForRotation = 270f;
            	}
            }break;
            case PULL_FROM_END:{
                degreesForRotation = scrollDirection == PullToRefreshBase$Orientation.HORIZONTAL ? 90f : 180f;
            }
            }
			// Rotating about the square's centre keeps the turned image inside the square sized
			// above.
			matrix.postRotate(degreesForRotation, lp.width / 2f, lp.height / 2f);
			arrowImage.setImageMatrix(matrix);
		}
	}

}
