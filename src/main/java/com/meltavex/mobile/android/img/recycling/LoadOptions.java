/*
 * Mutable set of per-load options with public fields, a copy constructor and fluent size setters.
 * The size setters overwrite key. buildKey joins key, cropType and both cache flags, so loads that
 * differ in any of these get different keys.
 */
package com.meltavex.mobile.android.img.recycling;

import android.text.TextUtils;

/**
 * 包含了图片加载和显示选项
 * 
 * 
 */
public class LoadOptions {

	/** 加载中状态时的图像 */
	public int loadingResId = 0;
	/** 加载失败时的默认图片 */
	public int failResId = 0;
	/** 用于查找缓存的数据 */
	public String key = ImageLoaderUtils.getDefaultKey();
	/** 裁剪类型, 参考：RecyclingUtils.CropType */
	public RecyclingUtils.CropType cropType = RecyclingUtils.CropType.CROP_NOTHING;
	/** 是否跳过缓存查找 */
	public boolean skipCache = false;
	/** 是否缓存内存 */
	public boolean memoryCacheEnabled = true;
	/** 是否缓存硬盘 */
	public boolean diskCacheEnabled = true;
	private boolean resized = false;
	/** 图片显示渐进动画 */
	public boolean fadeIn = true;
	/** GIF 图片按动画加载 */
	public boolean animated = false;
	/** 按原图尺寸解码，不缩小 */
	public boolean requestFullSize = false;
	
	public LoadOptions(){}
	

	/**
	 * Copies every field, including the private resized flag; a null argument throws
	 * NullPointerException.
	 */
	public LoadOptions(LoadOptions options) {
		super();
		loadingResId = options.loadingResId;
		failResId = options.failResId;
		key = options.key;
		cropType = options.cropType;
		skipCache = options.skipCache;
		memoryCacheEnabled = options.memoryCacheEnabled;
		diskCacheEnabled = options.diskCacheEnabled;
		resized = options.resized;
		fadeIn = options.fadeIn;
		animated = options.animated;
		requestFullSize = options.requestFullSize;
	}


	public static LoadOptions create() {
		final LoadOptions result = new LoadOptions();
		return result;
	}
	
	/**
	 * 是否需要 resize
	 */
	public final boolean getResized() {
		return resized;
	}

	public final boolean isDefaultKey() {
		// Returns false for a null or empty key, and true only when key equals the size key built
		// for 0 by 0.
		return !TextUtils.isEmpty(key)
				&& key.equals(ImageLoaderUtils.buildSizeKey(0, 0));
	}
	
	public final String buildKey() {
		// Produces key*cropType*memoryCacheEnabled*diskCacheEnabled, which ends in *true*false
		// when only the disk cache is off; a null key throws here.
		StringBuilder temp = new StringBuilder(key).append("*")
				.append(cropType).append("*")
				.append(memoryCacheEnabled)
				.append("*").append(diskCacheEnabled);
		return temp.toString();
	}
	
	/**
	 * 给加载选项设定所需的显示尺寸
	 */
	public final LoadOptions withSize(int width, int height) {
		// Replaces any key set earlier; setSize and setRequestSize are plain aliases of this
		// method.
		this.key = ImageLoaderUtils.buildSizeKey(width, height);
		return this;
	}

	public final LoadOptions setSize(int width, int height) {
		return withSize(width, height);
	}

	public final LoadOptions setRequestSize(int width, int height) {
		return withSize(width, height);
	}

}
