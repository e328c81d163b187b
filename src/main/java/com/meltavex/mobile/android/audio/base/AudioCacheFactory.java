/*
 * Lazily builds one shared audio FileCacheProvider and returns it to every caller.
 */
package com.meltavex.mobile.android.audio.base;

import android.content.Context;

public class AudioCacheFactory {
	private static FileCacheProvider cacheInstance;

	public static final FileCacheProvider getCache(Context context) {
		if (cacheInstance != null) {
			return cacheInstance;
		}
		else {
			// The context matters only on the first call, where null throws; later calls ignore
			// it.
			if (context == null) {
				throw new NullPointerException();
			}
			// Directory "audio", 209715200 bytes (200 MiB), 200 files, and seven days expressed in
			// milliseconds.
			cacheInstance = new FileCacheProvider(context,
					"audio", 209715200L,
					200, 7 * 24 * 60 * 60 * 1000l);
			return cacheInstance;
		}
	}
}
