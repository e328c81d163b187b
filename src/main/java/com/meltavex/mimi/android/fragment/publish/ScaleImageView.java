/*
 * An ImageView that drags with one finger and pinch-zooms with two, keeping the transform in
 * imageMatrix. It can also show a centred crop rectangle and save the part of the bitmap under it.
 * fitImageToView resets and centres the bitmap and derives the zoom limits from the crop size.
 * onTouchEvent translates or scales during moves, and when a finger lifts it snaps the image back,
 * either inside the view or over the crop box. saveCroppedImage maps the crop box back to bitmap
 * pixels. Limits come from the crop size only inside fitImageToView, so a crop size set afterwards
 * does not change them until the next fit.
 */
package com.meltavex.mimi.android.fragment.publish;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.meltavex.mimi.android.utils.ImageUtil;
import com.meltavex.mobile.android.utils.AppMethods;

public class ScaleImageView extends ImageView {

	private static final int NONE = 0;
	private final static int DRAGMODE = 1;
	private final static int ZOOMMODE = 2;

	/**
	 * NONE shows no crop box and clamps the image to the view. setCropSize sets 1 and
	 * setSquareCropSize sets 2; onDraw draws the overlay only for 1.
	 */
	private int cropMode = NONE;
	private int mode = NONE;

	/**
	 * Kept in step with the matrix's x scale by scaleAround only.
	 */
	private float currentScale = 1f;
	/**
	 * fitImageToView can only raise this, to three times the cover scale when that exceeds the
	 * current value.
	 */
	private float maxScale = 3f;
	/**
	 * fitImageToView replaces this with the smallest scale at which the image still covers the
	 * crop box. For example, a 400x200 image with a 100x100 crop gives max(0.25, 0.5) = 0.5, or
	 * 200x100.
	 */
	private float minScale = 0.04f;

	private float viewWidth;
	private float viewHeight;

	private float imageWidth;
	private float imageHeight;

	private float cropWidth = 100f;
	private float cropHeight = 100f;

	private Matrix imageMatrix = new Matrix();
	/**
	 * A copy of imageMatrix taken before each change; scaleAround restores it to redo a scale that
	 * went past a limit.
	 */
	private Matrix savedMatrix = new Matrix();

	private PointF startPoint = new PointF();
	private PointF lastPoint = new PointF();
	private PointF midPoint = new PointF();
	private float oldDist = 1f;

	private Paint paint = new Paint();

	private Path cropPath = new Path(); // 裁剪框

	private long lastDownTime = 0L;

	public ScaleImageView(Context context) {
		super(context);
		init();
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setScaleType(ScaleType.MATRIX);
		setLongClickable(true);
	}

	public final void setCropSize(float width, float height) {
		cropMode = 1;
		cropWidth = width;
		cropHeight = height;
		invalidate();
	}

	public final void setSquareCropSize(float size) {
		cropMode = 2;
		cropWidth = size;
		cropHeight = size;
		invalidate();
	}

	/**
	 * The distance between pointers 0 and 1, so at least two pointers must be down.
	 */
	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Scales about (x, y). If the resulting x scale leaves [minScale, maxScale], it restores the
	 * saved matrix and redoes the step with a factor that lands on the limit. For example, with
	 * currentScale 2, maxScale 3 and s 2, the trial scale 4 is too large, so s becomes 1.5. The
	 * correction divides by currentScale, so it lands exactly only while currentScale matches the
	 * matrix.
	 */
	private synchronized void scaleAround(float s, float x, float y) {
		savedMatrix.set(imageMatrix);
		imageMatrix.postScale(s, s, x, y);
		
		float[] array = new float[9];
		imageMatrix.getValues(array);
		float scale = array[Matrix.MSCALE_X];
		
		if (scale > maxScale) {
			s = maxScale / currentScale;
			imageMatrix.set(savedMatrix);
			imageMatrix.postScale(s, s, x, y);
		}
		else if(scale<minScale){
			s = minScale / currentScale;
			imageMatrix.set(savedMatrix);
			imageMatrix.postScale(s, s, x, y);
		}

		imageMatrix.getValues(array);
		currentScale = array[Matrix.MSCALE_X];
	}

	private synchronized void translateImage(float dx, float dy) {
		savedMatrix.set(imageMatrix);
		imageMatrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Masking out the pointer index lets POINTER_DOWN and POINTER_UP match for any finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:

			lastDownTime = System.currentTimeMillis();
			lastPoint.set(event.getX(), event.getY());
			startPoint.set(event.getX(), event.getY());

			mode = DRAGMODE;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// Zoom starts only when the fingers are more than 10 px apart, so oldDist is never
			// tiny when used as a divisor; otherwise the mode stays as it was.
			oldDist = spacing(event);

			if (oldDist > 10f) {

				midPoint.set((event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);

				mode = ZOOMMODE;
			}
			break;

		case MotionEvent.ACTION_UP:

			long upTime = System.currentTimeMillis();
			PointF upPoint = new PointF(event.getX(), event.getY());
			if (lastDownTime != 0l && upTime - lastDownTime < 300l) {
				float s = FloatMath.sqrt((startPoint.x - upPoint.x)
						* (startPoint.x - upPoint.x)
						+ (startPoint.y - upPoint.y)
						* (startPoint.y - upPoint.y));
				int scrollThreshold = AppMethods.dipToPixels(10);
				if (s < scrollThreshold) {

				}
			}

			// falls through: releasing the finger also snaps the image back into bounds

		case MotionEvent.ACTION_POINTER_UP:

			// Lifting any finger ends the gesture, so moves of the remaining finger are ignored
			// until the next ACTION_DOWN.
			mode = NONE;
			float dx = 0;
			float dy = 0;

			float[] array = new float[9];
			imageMatrix.getValues(array);
			float left = array[Matrix.MTRANS_X];
			float top = array[Matrix.MTRANS_Y];

			float scaleX = array[Matrix.MSCALE_X];
			float scaleY = array[Matrix.MSCALE_Y];
			float width = scaleX * imageWidth;
			float height = scaleY * imageHeight;
			float right = left + width;
			float bottom = top + height;

			// Without a crop box, an image narrower than the view is pulled fully inside it, and a
			// wider one is pulled so no gap shows at either edge; height works the same way. For
			// example, with a view 1000 wide and an image 1200 wide at left 50, dx is -50.
			if (cropMode == NONE) {
				if (width <= viewWidth) {
					if (left < 0) {
						dx = -left;
					} else {
						if (right > viewWidth) {
							dx = viewWidth - right;
						}
					}
				} else {
					if (left > 0) {
						dx = -left;
					} else {
						if (right < viewWidth) {
							dx = viewWidth - right;
						}
					}
				}

				if (height <= viewHeight) {
					if (top < 0) {
						dy = -top;
					} else {
						if (bottom > viewHeight) {
							dy = viewHeight - bottom;
						}
					}
				} else {
					if (top > 0) {
						dy = -top;
					} else {
						if (bottom < viewHeight) {
							dy = viewHeight - bottom;
						}
					}
				}
			} else {
				// With a crop box, the image edges are pushed out to cover the centred rectangle.
				// For example, with a view 1000 wide and a crop 600 wide, cropLeft is 200, so an
				// image whose left is at 250 moves by -50.
				float cropLeft = (viewWidth - cropWidth) / 2;
				float cropRight = (viewWidth + cropWidth) / 2;
				float cropTop = (viewHeight - cropHeight) / 2;
				float cropBottom = (viewHeight + cropHeight) / 2;

				dx = left > cropLeft ? (cropLeft - left) : (right < cropRight ? (cropRight - right) : 0);
				dy = top > cropTop ? (cropTop - top) : (bottom < cropBottom ? (cropBottom - bottom) : 0);
			}

			savedMatrix.set(imageMatrix);
			imageMatrix.postTranslate(dx, dy);

			break;

		case MotionEvent.ACTION_MOVE:
			// Drag applies the delta since the previous move event, not since the down event.
			if (mode == DRAGMODE) {

				float currentX = event.getX();
				float currentY = event.getY();

				translateImage(currentX - lastPoint.x, currentY - lastPoint.y);

				lastPoint.set(currentX, currentY);

			} else if (mode == ZOOMMODE) {

				float newDist = spacing(event);

				// Changes under 5 px are ignored, and oldDist stays the reference until the spread
				// moves noticeably. The factor is a ratio to the last applied distance, so a
				// change from 200 to 260 scales by 1.3.
				if (Math.abs(newDist - oldDist) > 5f) {
					float s = newDist / oldDist;

					scaleAround(s, midPoint.x, midPoint.y);

					oldDist = newDist;
				}
			}
			break;
		}

		setImageMatrix(imageMatrix);
		postInvalidate();
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Each new bitmap discards the previous drag and zoom and is fitted from scratch.
		fitImageToView();
	}

	/**
	 * Maps the crop rectangle from view to bitmap pixels: the origin is (crop corner minus
	 * translation) divided by scale, and the size is the crop size divided by scale. The x scale
	 * serves both axes because every scale step is uniform. For example, with scale 0.5, crop
	 * 100x100 at (200, 300) and translation (100, 100), the result is (200, 400) with size
	 * 200x200. Negative origins clamp to 0, and a rectangle outside the bitmap makes createBitmap
	 * throw, which yields null.
	 */
	private Bitmap cropBitmap() {
		Bitmap bitmap = null;

		Bitmap bm = getDrawableBitmap();
		if (bm != null) {
			float[] array = new float[9];
			imageMatrix.getValues(array);
			float scale = array[Matrix.MSCALE_X];
			float offsetX = array[Matrix.MTRANS_X];
			float offsetY = array[Matrix.MTRANS_Y];
			float width = cropWidth / scale;
			float height = cropHeight / scale;

			float x = (viewWidth - cropWidth) / 2 - offsetX;
			float y = (viewHeight - cropHeight) / 2 - offsetY;

			x = Math.max(0f, x / scale);
			y = Math.max(0f, y / scale);
			
			try{
				bitmap = Bitmap.createBitmap(bm, (int) x, (int) y, (int) width, (int) height);
			}
			catch(RuntimeException e){
				
			}
		}

		return bitmap;
	}

	/**
	 * Saves only while a crop mode is set and no gesture is active. The crop is scaled to the
	 * given width with its aspect kept in integer math, so 200x150 at width 400 becomes 400x300.
	 * Returns false when cropping or ImageUtil.saveBitmap fails.
	 */
	public final boolean saveCroppedImage(String path, int width) {
		boolean result = false;

		if (cropMode != NONE && mode == NONE) {
			Bitmap bitmap = cropBitmap();
			if (bitmap != null) {
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(
						bitmap,
						width,
						bitmap.getHeight() * width / bitmap.getWidth(),
						false);
				// createScaledBitmap may return the same object when the size already matches, so
				// the source is recycled only when it differs.
				if(scaledBitmap!=bitmap){
					bitmap.recycle();
				}
				result = ImageUtil.saveBitmap(scaledBitmap, path, true);
			}
		}

		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Until both the view and the bitmap have sizes, each draw retries the fit and requests
		// another frame.
		if (viewWidth <= 0f || viewHeight <= 0f || imageWidth <= 0f || imageHeight <= 0f) {
			fitImageToView();
			invalidate();
		} else {
			// Only mode 1 draws the dimmed surround and the outline; mode 2 matches no case and
			// draws nothing extra.
			if (cropMode != NONE) {
				switch (cropMode) {
				case 1:
					canvas.save();

					// 裁剪背景
					paint.setColor(0x77000000);
					paint.setStyle(Paint.Style.FILL);

					// The path goes around the view edge, then traces the crop rectangle in the
					// opposite direction, so under the default winding fill the box stays a hole
					// and only its surround is darkened.
					cropPath.reset();
					cropPath.moveTo(0, 0);
					cropPath.lineTo(viewWidth, 0);
					cropPath.lineTo(viewWidth, viewHeight);
					cropPath.lineTo(0, viewHeight);
					cropPath.lineTo((viewWidth - cropWidth) / 2, (viewHeight + cropHeight) / 2);
					cropPath.lineTo((viewWidth + cropWidth) / 2, (viewHeight + cropHeight) / 2);
					cropPath.lineTo((viewWidth + cropWidth) / 2, (viewHeight - cropHeight) / 2);
					cropPath.lineTo((viewWidth - cropWidth) / 2, (viewHeight - cropHeight) / 2);
					cropPath.lineTo((viewWidth - cropWidth) / 2, (viewHeight + cropHeight) / 2);
					cropPath.lineTo(0, viewHeight);

					cropPath.close();
					canvas.drawPath(cropPath, paint);

					// 裁剪框
					paint.setColor(0xffffffff);
					paint.setStyle(Paint.Style.STROKE);
					canvas.drawRect((viewWidth - cropWidth) / 2,(viewHeight - cropHeight) / 2, (viewWidth + cropWidth) / 2, (viewHeight + cropHeight) / 2, paint);

					canvas.restore();
					break;
				}
			}
		}
	}

	/**
	 * Resets the matrix, centres the bitmap and sets the zoom limits. An image larger than the
	 * view in both dimensions is then scaled to cover the view: for a 1000x800 view and a
	 * 2000x1200 image, 2000*800 > 1000*1200, so the scale is 800/1200, giving about 1333x800.
	 * Otherwise, with a crop box, the image is scaled to minScale.
	 */
	private void fitImageToView() {
		viewWidth = getWidth() + getPaddingLeft() + getPaddingRight();
		viewHeight = getHeight() + getPaddingTop() + getPaddingBottom();

		// Only negative sizes stop here; zero sizes continue, and onDraw calls this again later.
		if (viewWidth < 0f || viewHeight < 0f) {
			return;
		}

		Bitmap bm = getDrawableBitmap();
		if (bm != null) {
			// A fresh matrix discards any earlier drag or zoom.
			imageMatrix = new Matrix();
			imageWidth = bm.getWidth();
			imageHeight = bm.getHeight();

			minScale = Math.max(cropWidth / imageWidth, cropHeight / imageHeight);
			maxScale = Math.max(maxScale, 3f * Math.max(cropWidth / imageWidth,
					cropHeight / imageHeight));
			
			// 居中
			translateImage((viewWidth - imageWidth) / 2,
					(viewHeight - imageHeight) / 2);

			if (imageWidth > viewWidth && imageHeight > viewHeight) {
				float scale;
				if (imageWidth * viewHeight > viewWidth * imageHeight) {
					scale = viewHeight / imageHeight;
				} else {
					scale = viewWidth / imageWidth;
				}

				scaleAround(scale, viewWidth / 2, viewHeight / 2);
			}
			else if (cropMode == 1 || cropMode == 2) {
				// The matrix is fresh at scale 1 here, so this leaves the image at exactly
				// minScale, just covering the crop box.
				float scale = minScale;

				scaleAround(scale, viewWidth / 2, viewHeight / 2);
			}

			setImageMatrix(imageMatrix);
			invalidate();
		}
	}

	private Bitmap getDrawableBitmap() {
		Bitmap bitmap = null;
		// The drawable must be a BitmapDrawable; any other type throws ClassCastException.
		BitmapDrawable drawable = (BitmapDrawable) getDrawable();
		if (drawable != null) {
			bitmap = drawable.getBitmap();
		}
		return bitmap;
	}

}
