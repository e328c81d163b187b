/*
 * Callback contract between the image loader and its callers. It covers start, completion with the
 * drawable and whether it came from cache, failure with a FailReason, progress, cancellation, and
 * a cancel query.
 */
package com.meltavex.mobile.android.img.recycling;

import android.graphics.drawable.Drawable;

import com.meltavex.mobile.android.img.recycling.view.RecyclingImageView;

/**
 * 监听器接口，当 ImageLoader 加载完图片以后会回调相应的加载
 * 
 * 
 */
public interface ImageLoadingListener {

	void onLoadingStarted(String url, RecyclingImageView view,
			LoadOptions options);

	void onLoadingComplete(String url, RecyclingImageView view,
			LoadOptions options, Drawable drawable, boolean fromCache);

	void onLoadingFailed(String url, RecyclingImageView view,
			LoadOptions options, FailReason failReason);

	void onProgressUpdate(int current, int total);

	void onLoadingCancelled();

	boolean isCancelled();
}
