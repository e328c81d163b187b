/*
 * Adds reference-counted recycling state to the GIF drawable base: each constructor creates a
 * CountRef for this drawable, and setInUse and setCached forward to it, while the drawable also
 * keeps the URI it was set with.
 */
package com.meltavex.mobile.android.img.recycling.drawable;

import android.content.res.Resources;

import pl.droidsonroids.gif.GifDrawable2;

/**
 * A GIF drawable whose in-use and cached state is tracked by a reference count.
 */
public class RecyclingGifDrawable extends GifDrawable2 implements IRecyclingDrawable {
	
	private CountRef countRef;
	private String uri;
	
	public RecyclingGifDrawable(Resources res, int id) {
		super(res,id);
		init();
	}

	public RecyclingGifDrawable(String filePath) {
		super(filePath);
		init();
	}
	public RecyclingGifDrawable(byte[] bytes) {
		super(bytes);
		init();
	}
	private void init() {
		countRef = new CountRef(this);
	}
	@Override
	public final void setInUse(boolean isInUse) {
		countRef.setInUse(isInUse);
	}

	@Override
	public final void setCached(boolean isCached) {
		countRef.setCached(isCached);
	}

	@Override
	public final void setUri(String uri) {
		this.uri = uri;
	}

	@Override
	public final String getUri() {
		return uri;
	}

	@Override
	public final boolean isRecycled() {
		return false;
	}

	@Override
	public final int getSizeKb() {
		// Integer division truncates: an agn of length 300 gives 1200 / 1024 = 1, and a null agn
		// gives 0.
		return (agn != null ) ? (agn.length*4) /1024 :0;
	}

	@Override
	public final boolean isValid() {
		return agl > 0;
	}

}
