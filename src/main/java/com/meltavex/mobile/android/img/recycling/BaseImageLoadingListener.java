/*
 * Default load listener that puts a finished drawable into the RecyclingImageView, cross-fading
 * from the previous drawable for fresh loads. On failure it shows a message and applies the fail
 * image from LoadOptions. isCancelled always returns false.
 */
package com.meltavex.mobile.android.img.recycling;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;

import com.meltavex.mobile.android.img.recycling.view.RecyclingImageView;
import com.meltavex.mobile.android.utils.AppMethods;

/**
 * 下次使用下载回调，需要直接继承该基类来重写方法即可。
 *
 */
public class BaseImageLoadingListener implements ImageLoadingListener {
	/**
	 * These callbacks are final and empty, so subclasses cannot react to start, progress or
	 * cancel. Of the loading callbacks, only onLoadingComplete and onLoadingFailed can be
	 * overridden.
	 */
	@Override
	public final void onLoadingStarted(String url, RecyclingImageView view,
			LoadOptions options) {

	}

	/**
	 * 原图为空或为LayerDrawable时，用透明的ColorDrawable作为渐变起点<br>
	 * {@inheritDoc}
	 */
	@Override
	public void onLoadingComplete(String url, RecyclingImageView view,
			LoadOptions options, Drawable drawable, boolean fromCache) {
		RecyclingImageView imageView = view;
		if (imageView != null) {
			Drawable originalDrawable = imageView.getDrawable();
			// Does nothing when the view already shows this drawable, so a repeated callback does
			// not restart the fade.
			if (drawable != originalDrawable) {
				// Cached results are set directly, and only fresh loads with fadeIn set get the
				// 100 ms cross-fade; options must be non-null here.
				if (options.fadeIn == true && !fromCache) {
					TransitionDrawable td = new TransitionDrawable(
							new Drawable[] {
									(originalDrawable == null || originalDrawable instanceof LayerDrawable) ? new ColorDrawable(
											android.R.color.transparent)
											: originalDrawable, drawable });
					imageView.setImageDrawable(td);
					final Drawable dra = imageView.getDrawable();
					// The transition starts only if the view actually holds a TransitionDrawable
					// after the set.
					if (dra instanceof TransitionDrawable) {
						((TransitionDrawable) dra)
								.startTransition(100);
					}
				} else {
					imageView.setImageDrawable(drawable);
				}
			}
		}
	}

	@Override
	public void onLoadingFailed(String url, RecyclingImageView view,
			LoadOptions options, FailReason failReason) {
		if (view != null)
			AppMethods.showMessage(FailReason.describe(view.getContext(), failReason, true)
					+ ", uri:" + url);
		if (view != null) {
			// A positive id shows that resource, 0 clears the image, and a negative id leaves the
			// current image as it is.
			if (options.failResId > 0)
				view.setImageResource(options.failResId);
			else {
				if(options.failResId == 0){
					view.setImageBitmap(null);
				}
			}
		}
	}

	@Override
	public final void onProgressUpdate(int progress, int mod) {

	}

	@Override
	public final void onLoadingCancelled() {

	}

	@Override
	public final boolean isCancelled() {
		return false;
	}
}
