/*
 * Accepts "_"-prefixed temporary files last modified at least 24 hours ago; newer temporary files
 * and all final files are rejected.
 */
package com.meltavex.mobile.android.audio.base;

import java.io.File;
import java.io.FileFilter;

class FileCacheProvider$TemporaryFileFilter implements FileFilter
{

	@Override
	public boolean accept(File pathname)
	{
		if(pathname == null){
			return false;
		}
		// Example: a file modified at time T is accepted once the clock reaches T + 86400000 ms.
		long lastModify = pathname.lastModified() + 24*60*60*1000;
		if(lastModify <= System.currentTimeMillis())
			return pathname.getName().startsWith("_");
		else {
			return false;
		}		
	}

	private FileCacheProvider$TemporaryFileFilter(FileCacheProvider provider)
	{
		super();
		this.provider = provider;
	}

	FileCacheProvider$TemporaryFileFilter(FileCacheProvider provider, byte ignored)
	{
		this(provider);
	}

	private FileCacheProvider provider;

}
