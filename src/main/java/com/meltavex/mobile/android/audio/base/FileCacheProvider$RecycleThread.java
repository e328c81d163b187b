/*
 * Background pass that trims the cache directory in four steps. It deletes temporary files older
 * than a day, then final files older than maxAgeMillis. It then cuts the file count to half its
 * limit once the limit is reached, then total size to about half its limit. Each step lists the
 * directory again, so later limits see only what earlier steps left, and a limit of -1 skips its
 * step.
 */
package com.meltavex.mobile.android.audio.base;

import java.io.File;

class FileCacheProvider$RecycleThread extends Thread
{
	private FileCacheProvider provider;

	FileCacheProvider$RecycleThread(FileCacheProvider provider)
	{
		this.provider = provider;
	}

	@Override
	public void run()
	{	
		File dir = null;
		// 临时文件
		dir = provider.getCacheDir();
		// A missing directory yields null, which deleteFiles ignores.
		FileCacheProvider.deleteFiles( dir==null ? null : dir.listFiles(new FileCacheProvider$TemporaryFileFilter(provider, (byte) 0)));
		
		//过期文件
		if(provider.maxAgeMillis != -1L){
			dir = provider.getCacheDir();
			FileCacheProvider.deleteFiles( dir==null ? null : dir.listFiles(new FileCacheProvider$TimeFileFilter(provider, (byte) 0)));
		}
		
		// 最大文件个数限制
		if(provider.maxFileCount != -1 ){
			File files[] = provider.listCacheFilesSorted();
			if((files != null)&&(files.length>=provider.maxFileCount)){
				// Example: a limit of 200 with 230 files gives 230 - 100 = 130 deletions from the
				// oldest end, leaving 100.
				int deleteFilesCount = (int)( files.length - (provider.maxFileCount >> 1) );
				// 删除最早修改的deleteFilesCount个文件
				if (files != null && deleteFilesCount >= 0 && deleteFilesCount >= 0 && deleteFilesCount <= files.length) {
					for (int i = 0; i < deleteFilesCount; i++) {
						if (files != null) {
							files[i].delete();
						}
					}
				}
			}
		}
		
		// 最大字节数限制
		if(provider.maxTotalSize != -1){
			File files[] = provider.listCacheFilesSorted();
			long currentUsed = 0;
			if(files != null){
				for(File f:files){
					if(f != null){
						long flen = f.length();
						currentUsed += flen;
					}
				}
			}
			if((files != null)&&(currentUsed >= provider.maxTotalSize)){
				long diff = provider.maxTotalSize / 2;
				// Example: a 209715200-byte limit with 230686720 bytes used gives 230686720 -
				// 104857600 = 125829120 bytes to remove.
				int shouldDeleteSize = (int) (currentUsed - diff);
				// 从头开始删除，删除总量不超过shouldDeleteSize
				if((files != null) && (shouldDeleteSize >= 0)){
					long deleteTotalLen = 0;
					for(File f:files){
						if(files != null){
							long flen = f.length();
							deleteTotalLen += flen;
							// Stops before the file that would push the running total past the
							// target, so the newest files and at least half the limit remain.
							if(deleteTotalLen > shouldDeleteSize ){
								return;
							}
							f.delete();
						}
					}
				}
			}
		}
	}

}
