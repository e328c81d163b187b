package com.meltavex.mobile.android.img.recycling;

/**
 * Size keys of LoadOptions: "WxH" in pixels, "0x0" meaning no requested size.
 */
public class ImageLoaderUtils {

	public static String getDefaultKey() {
		return buildSizeKey(0, 0);
	}

	public static String buildSizeKey(int width, int height) {
		return width + "x" + height;
	}

	/** {width, height} of a size key; {0, 0} for a key that is not a size. */
	static int[] parseSizeKey(String key) {
		try {
			int i = key.indexOf('x');
			return new int[] { Integer.parseInt(key.substring(0, i)), Integer.parseInt(key.substring(i + 1)) };
		} catch (RuntimeException e) {
			return new int[] { 0, 0 };
		}
	}
}
