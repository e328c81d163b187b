/*
 * Orders files by last-modified time, oldest first, so trimming deletes the least recently written
 * or read entries first.
 */
package com.meltavex.mobile.android.audio.base;

import java.io.File;
import java.util.Comparator;

class FileCacheProvider$LastModifyComparator
	implements Comparator
{

	@Override
	public int compare(Object arg0, Object arg1)
	{
		File file0 = (File)arg0;
		File file1 = (File)arg1;
		long l0 = file0.lastModified();
		long l1 = file1.lastModified();
		// Only the sign of the difference is returned, e.g. times 1000 and 4000 give -1.
		long diff = l0 - l1;
		if (diff < 0)
			return -1;
		else
			if (diff > 0)
				return 1;
			else
				return 0;
	}

	private FileCacheProvider$LastModifyComparator(FileCacheProvider provider)
	{
	}

	FileCacheProvider$LastModifyComparator(FileCacheProvider provider, byte ignored)
	{
		this(provider);
	}
}
