/*
 * Keeps the image disk cache directory bounded. A single shared instance starts a background
 * ClearTask. That task sorts the directory's entries oldest first with LastModifiedFileComparator
 * and deletes the oldest third once there are more than 100 of them. startClearTask allows only
 * one clear task to be pending or running at a time. CountCheckTask's post-execute step can call
 * back into the singleton to request a clear.
 */
package com.meltavex.mobile.android.img.recycling;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class AutoClearImageDiskCache {

	private static AutoClearImageDiskCache instance = null;

	/**
	 * Creates the shared instance lazily; it is synchronized so that two concurrent first calls
	 * cannot each build one.
	 */
	public static synchronized AutoClearImageDiskCache getInstance() {
		if (instance == null)
			instance = new AutoClearImageDiskCache();
		return instance;
	}

	/**
	 * 当文件夹数量大于一个特定值（100）的时候，就删除修改时间最久的1/3文件夹
	 */
	static class ClearTask extends AsyncTask {

		private String dirPath;

		public ClearTask(String dir) {
			this.dirPath = dir;
		}

		private Boolean deleteOldestFiles() {
			// The result has three states: null means nothing was attempted (empty path, no such
			// directory, or a caught error), false means nothing was deleted, and true means the
			// deletion loop ran; the individual delete() results are not checked.
			Boolean bRet = null;
			try {
				if (TextUtils.isEmpty(dirPath))
					return bRet;
				File f = new File(dirPath);
				if (f.exists() && f.isDirectory()) {
					File[] files = f.listFiles();
					if (files == null)
						bRet = false;
					else {
						int deleteCount = 0;
						// 超过100个文件之后删除1/3文件夹
						if (files.length > 100) {
							try {
								Arrays.sort(files, new LastModifiedFileComparator());
							} catch (Exception e) {
								e.printStackTrace();
							}
							// This is integer division, so 150 entries give 50 deletions and 101
							// give 33; after the sort these are the least recently modified
							// entries.
							deleteCount = files.length / 3;
							for (int i = 0; i < deleteCount; i++) {
								File del = files[i];
								del.delete();
							}
							bRet = true;
						} else
							bRet = deleteCount > 0;
					}
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			return bRet;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return deleteOldestFiles();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute((Boolean) result);
			if ((Boolean) result != null) {
				((Boolean) result).booleanValue();
			}
		}
	}

	private ClearTask clearTask;

	public final synchronized void startClearTask() {
		boolean shouldStart = true;
		if (clearTask != null) {
			// 上一个清理任务仍在等待或运行时不再启动新的
			AsyncTask.Status status = clearTask.getStatus();
			// A finished AsyncTask cannot be executed again, so once the previous task has ended a
			// new ClearTask instance is created.
			shouldStart = !(status == AsyncTask.Status.PENDING || status == AsyncTask.Status.RUNNING);
		}
		if (shouldStart) {
			String temp = RecyclingUtils.getImageCacheDirPath();
			if (!TextUtils.isEmpty(temp)) {
				clearTask = new ClearTask(temp);
				clearTask.execute(new Void[0]);
			}

		}
	}

	static class CountCheckTask extends AsyncTask {

		private Boolean checkImageCount() {
			Boolean bRet = null;
			try {
				// 检查路径为空，下面的统计不会执行
				if (TextUtils.isEmpty(null))
					return bRet;
				File f = new File((String) null);
				if (f.exists() && f.isDirectory()) {
					String[] list = f.list();
					if (list != null) {
						if (list.length >= 5000)
							bRet = true;
					}
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			return bRet;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return checkImageCount();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute((Boolean) result);
			if ((Boolean) result != null) {
				if ((Boolean) result) {
					// A true result goes through startClearTask, so its guard against overlapping
					// clears still applies.
					AutoClearImageDiskCache.getInstance().startClearTask();
				}
			}
		}
	}

	/**
	 * 根据最近修改时间对文件排序(从旧到新)
	 * 
	 */
	static class LastModifiedFileComparator implements Comparator {
		private LastModifiedFileComparator() {
		}

		/**
		 * 根据最近修改时间对文件排序(从旧到新)
		 */
		@Override
		public int compare(Object arg0, Object arg1) {
			File file1 = (File) arg0;
			File file2 = (File) arg1;
			// Only the sign of the long difference is returned, so the result always fits in an
			// int; files whose lastModified is 0 sort first.
			long diff = file1.lastModified() - file2.lastModified();
			if (diff < 0) {
				return -1;
			} else if (diff > 0) {
				return 1;
			}
			return 0;
		}
	}

}
