package com.meltavex.mobile.android.img.recycling;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;

import com.meltavex.mobile.android.img.recycling.view.RecyclingImageView;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Loads several images into one drawable: a LayerDrawable that puts them in the cells of a square
 * grid the size of the view (row by row).
 */
public class RecyclingMultiImageLoader {

	public static Future loadImages(RecyclingImageView view, final String[] uris, LoadOptions options,
			ImageLoadingListener listener) {
		final LoadOptions o = options != null ? options : new LoadOptions();
		ImageLoadingListener l = listener != null ? listener : RecyclingImageLoader.defaultListener;
		String uri = TextUtils.join(",", uris);
		final Context context = view.getContext().getApplicationContext();
		final int width = view.getWidth(), height = view.getHeight();
		l.onLoadingStarted(uri, view, o);
		return RecyclingImageLoader.submit(view, uri, o, l, new Callable<Drawable>() {
			@Override
			public Drawable call() throws Exception {
				int cols = Math.max(1, (int) Math.ceil(Math.sqrt(uris.length)));
				int rows = Math.max(1, (uris.length + cols - 1) / cols);
				Drawable[] parts = new Drawable[uris.length];
				for (int i = 0; i < parts.length; i++) {
					parts[i] = RecyclingImageLoader.load(context, uris[i], o);
					if (parts[i] == null)
						return null;
				}
				LayerDrawable d = new LayerDrawable(parts);
				for (int i = 0; i < parts.length; i++) {
					int c = i % cols, r = i / cols;
					d.setLayerInset(i, width * c / cols, height * r / rows, width - width * (c + 1) / cols,
							height - height * (r + 1) / rows);
				}
				return d;
			}
		});
	}
}
