package com.meltavex.mobile.android.img.recycling;

import android.content.Context;

import com.meltavex.mobile.android.utils.AppInfo;

import java.io.File;

public class RecyclingUtils {

	public enum CropType {
		CROP_NOTHING
	}

	/** The disk cache directory of downloaded images, or "" before the application is known. */
	public static String getImageCacheDirPath() {
		Context context = AppInfo.getContext();
		if (context == null)
			return "";
		File dir = new File(context.getCacheDir(), "images");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
