/*
 * Accepts final, non-"_" files whose last modification plus provider.maxAgeMillis is at or before
 * the check time; temporary files are left to the temporary filter.
 */
package com.meltavex.mobile.android.audio.base;

import java.io.File;
import java.io.FileFilter;

class FileCacheProvider$TimeFileFilter implements FileFilter
{

	@Override
	public boolean accept(File pathname){
		if(pathname == null){
			return false;
		}
		if(pathname.getName().startsWith("_")){
			return false;
		}
		// The check time is fixed on the first call, so every file in one listFiles pass is
		// compared against the same instant; RecycleThread builds a new filter per pass.
		if(lastCheckTime == 0){
			lastCheckTime = System.currentTimeMillis();
		}
		long lastModify = pathname.lastModified() + provider.maxAgeMillis;
		if(lastModify <= lastCheckTime)
			return true;
		else {
			return false;
		}
	}

	private FileCacheProvider$TimeFileFilter(FileCacheProvider provider)
	{
		super();
		lastCheckTime = 0;
		this.provider = provider;
	}

	FileCacheProvider$TimeFileFilter(FileCacheProvider provider, byte ignored)
	{
		this(provider);
	}

	private long lastCheckTime;
	private FileCacheProvider provider;

}
