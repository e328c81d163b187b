package com.meltavex.mobile.android.img.recycling.drawable;

import pl.droidsonroids.gif.GifDrawable2;

/**
 * Counts the views that show a GIF drawable and the caches that hold it, and recycles the drawable
 * once both counts are down to 0 after it has been cached (as RecyclingBitmapDrawable does).
 */
class CountRef {
	private final GifDrawable2 drawable;
	private int inUseCount = 0;
	private int cachedCount = 0;
	private boolean recycleEnabled = false;

	CountRef(GifDrawable2 drawable) {
		this.drawable = drawable;
	}

	synchronized void setInUse(boolean isInUse) {
		inUseCount += isInUse ? 1 : -1;
		recycleIfUnused();
	}

	synchronized void setCached(boolean isCached) {
		if (isCached)
			recycleEnabled = true;
		cachedCount += isCached ? 1 : -1;
		recycleIfUnused();
	}

	private void recycleIfUnused() {
		if (inUseCount <= 0 && cachedCount <= 0 && recycleEnabled)
			drawable.recycle();
	}
}
