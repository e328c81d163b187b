/*
 * Accepts non-null files whose names do not start with "_", so only completed cache entries are
 * listed for count and size trimming.
 */
package com.meltavex.mobile.android.audio.base;

import java.io.File;
import java.io.FileFilter;

class FileCacheProvider$CacheFileFilter implements FileFilter
{
	private FileCacheProvider outer;

	private FileCacheProvider$CacheFileFilter(FileCacheProvider provider)
	{
		outer = provider;
	}

	/**
	 * The byte argument is not read; this constructor only forwards to the private one.
	 */
	FileCacheProvider$CacheFileFilter(FileCacheProvider provider, byte ignored)
	{
		this(provider);
	}

	@Override
	public boolean accept(File pathname)
	{
		if ((pathname != null)&&(!(pathname.getName().startsWith("_"))))
			return true;
		else {
			return false;
		}
	}
}
