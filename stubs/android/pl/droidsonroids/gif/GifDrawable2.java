// Stand-in for pl.droidsonroids.gif.GifDrawable2 (a modified android-gif-drawable GifDrawable with a native GIF decoder): shows the first frame only, decoded with BitmapFactory.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class GifDrawable2 extends Drawable {
	/** The ARGB pixels of the frame shown. */
	protected int[] agn;
	/** Positive while a frame is held, 0 when nothing decoded or after recycle(). */
	protected int agl;
	private Bitmap frame;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public GifDrawable2(Resources res, int id) {
		setFrame(BitmapFactory.decodeResource(res, id));
	}

	public GifDrawable2(String filePath) {
		setFrame(BitmapFactory.decodeFile(filePath));
	}

	public GifDrawable2(byte[] bytes) {
		setFrame(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
	}

	private void setFrame(Bitmap bitmap) {
		frame = bitmap;
		if (bitmap != null) {
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			agn = new int[w * h];
			bitmap.getPixels(agn, 0, w, 0, 0, w, h);
			agl = 1;
		}
	}

	public void recycle() {
		agl = 0;
		agn = null;
		if (frame != null)
			frame.recycle();
	}

	@Override
	public void draw(Canvas canvas) {
		if (agl > 0)
			canvas.drawBitmap(frame, null, getBounds(), paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return frame != null ? frame.getWidth() : -1;
	}

	@Override
	public int getIntrinsicHeight() {
		return frame != null ? frame.getHeight() : -1;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter filter) {
		paint.setColorFilter(filter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
