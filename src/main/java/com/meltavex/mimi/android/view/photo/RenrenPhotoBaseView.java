package com.meltavex.mimi.android.view.photo;

import android.content.Context;
import android.util.AttributeSet;

import com.meltavex.mobile.android.img.recycling.view.AutoAttachRecyclingImageView;

/**
 * A loadable image that zooms and pans (see PhotoViewAttacher).
 */
public class RenrenPhotoBaseView extends AutoAttachRecyclingImageView {

	private final PhotoViewAttacher attacher;

	public RenrenPhotoBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attacher = new PhotoViewAttacher(this);
	}

	public final void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		attacher.setOnPhotoTapListener(listener);
	}
}
