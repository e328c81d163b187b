package com.meltavex.mimi.android.view.photo;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView zoom with two fingers, pan when zoomed, and report a single tap.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	public interface OnPhotoTapListener {
		void onPhotoTap();
	}

	private final ImageView imageView;
	private final Matrix matrix = new Matrix();
	private final GestureDetector tapDetector;
	private final ScaleGestureDetector scaleDetector;
	private float scale = 1f;
	OnPhotoTapListener tapListener;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		tapDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (tapListener != null) {
					tapListener.onPhotoTap();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scale > 1f) {
					matrix.postTranslate(-dx, -dy);
					apply();
				}
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// Zoom stays between 1x and 4x.
				float factor = Math.max(1f, Math.min(4f, scale * d.getScaleFactor())) / scale;
				if (scale <= 1f) {
					// Zooming starts from the fitted picture.
					matrix.set(imageView.getImageMatrix());
					imageView.setScaleType(ImageView.ScaleType.MATRIX);
				}
				scale *= factor;
				matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
				apply();
				return true;
			}
		});
		view.setOnTouchListener(this);
	}

	private void apply() {
		if (scale <= 1f) {
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView.setImageMatrix(matrix);
		}
	}

	public final void setOnPhotoTapListener(OnPhotoTapListener listener) {
		tapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		tapDetector.onTouchEvent(event);
		return true;
	}
}
