/*
 * getBlurredBackground draws the activity's window into a bitmap and passes it to blur. blur
 * shrinks the image by SCALE, runs a horizontal and then a vertical boxBlur pass over its packed
 * ARGB pixels, and scales the result back to the source size. Two one-dimensional passes give the
 * effect of a square box filter at a much lower cost.
 */
package com.meltavex.mobile.android.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Frosted-glass backgrounds: a box blur on a copy scaled down by SCALE, scaled back up.
 */
public class AeroGlassUtils {
	/**
	 * Both sides and the radius are divided by this, so a 1080x1920 source is blurred as 135x240.
	 */
	private static final int SCALE = 8;

	/** Returns a blurred copy of src (radius in pixels of src); src is left untouched. */
	public static Bitmap blur(Bitmap src, int radius) {
		// Keeps sources smaller than SCALE pixels at least 1 pixel wide and high.
		int w = Math.max(1, src.getWidth() / SCALE), h = Math.max(1, src.getHeight() / SCALE);
		// The mutable ARGB_8888 copy is needed for setPixels and gives the packed int layout that
		// boxBlur expects.
		Bitmap small = Bitmap.createScaledBitmap(src, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
		// Radius 80 becomes 10 on the small copy; any radius below 8 becomes 1.
		int r = Math.max(1, radius / SCALE);
		int[] pixels = new int[w * h];
		small.getPixels(pixels, 0, w, 0, 0, w, h);
		// The first pass treats each of the h rows as a line of w pixels with step 1; the second
		// treats each of the w columns as a line of h pixels with step w.
		boxBlur(pixels, w, h, r, 1, w);
		boxBlur(pixels, h, w, r, w, 1);
		small.setPixels(pixels, 0, w, 0, 0, w, h);
		Bitmap result = Bitmap.createScaledBitmap(small, src.getWidth(), src.getHeight(), true);
		// createScaledBitmap returns its input when the size is unchanged, and then small must not
		// be recycled.
		if (result != small) {
			small.recycle();
		}
		return result;
	}

	/**
	 * One pass along lines of length len: step is the distance between neighbours on a line,
	 * lineStep the distance between lines. Each channel becomes the mean over [i-r, i+r], clamped.
	 */
	private static void boxBlur(int[] px, int len, int lines, int r, int step, int lineStep) {
		// Each line is copied before writing, because the results written back into px would
		// otherwise feed the later sums.
		int[] line = new int[len];
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			for (int i = 0; i < len; i++) {
				line[i] = px[base + i * step];
			}
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the ends and n counts its pixels: at i=0 with r=2, k
				// runs over 0..2 and n is 3.
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++, n++) {
					int c = line[k];
					a += c >>> 24;
					red += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
				}
				// Each mean is at most 255, so packing the channels back with shifts stays inside
				// 8 bits per channel.
				px[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | b / n;
			}
		}
	}

	/** A blurred screenshot of the activity's window. */
	public static Bitmap getBlurredBackground(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// createBitmap rejects a size of 0, which the decor view has before layout.
		Bitmap shot = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		Bitmap blurred = blur(shot, 80);
		shot.recycle();
		return blurred;
	}
}
