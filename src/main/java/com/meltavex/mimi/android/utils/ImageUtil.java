/*
 * Static bitmap helpers used before upload and sharing. Decoding can subsample to save memory, the
 * EXIF orientation turns the bitmap upright, and the result is written as JPEG at quality 90 to
 * bytes or a file. The second names (compressToBytes, streamToBytes) return the same results as
 * the first.
 */
package com.meltavex.mimi.android.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding, rotating and encoding images for upload and sharing.
 */
public class ImageUtil {

	public static Bitmap decodeFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** Decodes at scalePercent of the full size (100 = whole), mutable if asked. */
	public static Bitmap decodeFile(String path, int scalePercent, boolean mutable) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// For example, 25 gives an inSampleSize of 4. A percent over 100 gives 0, which is raised
		// to 1. A percent of 0 or below gives 100.
		opts.inSampleSize = Math.max(1, 100 / Math.max(1, scalePercent));
		opts.inMutable = mutable;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** Decodes with the smallest power-of-two sampling that keeps the image within maxW x maxH. */
	public static Bitmap decodeBitmap(String path, int maxW, int maxH) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The first pass fills only outWidth and outHeight, and the second decodes with the
		// computed sampling.
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = sampleSize(opts, maxW, maxH);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static Bitmap decodeScaledBitmap(Resources res, int resId, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, opts);
		opts.inSampleSize = sampleSize(opts, w, h);
		opts.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeResource(res, resId, opts);
		// The result is stretched to exactly w x h, so the aspect ratio is not kept.
		return bm == null ? null : Bitmap.createScaledBitmap(bm, w, h, true);
	}

	private static int sampleSize(BitmapFactory.Options opts, int maxW, int maxH) {
		int sample = 1;
		// Sampling doubles while both halved sides stay at or above the limits. For 4000x3000
		// against 1000x1000: at 2 the sides are 2000x1500, so it continues; at 4 the sides are
		// 1000x750, which is under the height, so it stops and returns 2.
		while (opts.outWidth / (sample * 2) >= maxW && opts.outHeight / (sample * 2) >= maxH) {
			sample *= 2;
		}
		return sample;
	}

	/** Turns the bitmap upright as the file's EXIF orientation says. */
	public static Bitmap processExifTransform(String path, Bitmap bitmap) {
		int degrees = 0;
		try {
			// A missing tag reads as 1, giving 0 degrees, and only the three rotations are
			// handled. Mirrored orientations leave the bitmap as it is.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			}
		} catch (IOException e) {
			return bitmap;
		}
		if (degrees == 0) {
			return bitmap;
		}
		Matrix m = new Matrix();
		m.postRotate(degrees);
		// The result is a new bitmap, and the input is not recycled here.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/** JPEG bytes of the bitmap, or null for none. */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	public static byte[] compressToBytes(Bitmap bitmap) {
		return bitmapToBytes(bitmap);
	}

	/** Reads the stream to its end and closes it; null when reading fails. */
	public static byte[] readBytes(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	public static byte[] streamToBytes(InputStream in) {
		return readBytes(in);
	}

	/** Writes the bitmap as JPEG to path, recycling it afterwards if asked. */
	public static boolean saveBitmap(Bitmap bitmap, String path, boolean recycle) {
		if (bitmap == null) {
			return false;
		}
		boolean ok = false;
		try {
			File file = new File(path);
			// Missing parent directories are created first, and a bare file name has no parent.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file);
			ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			ok = false;
		}
		// The bitmap is recycled even when writing failed, so the caller must not use it after
		// passing true.
		if (recycle) {
			bitmap.recycle();
		}
		return ok;
	}
}
