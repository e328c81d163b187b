/*
 * Stores audio files in one cache directory under two naming schemes. Names starting with "_" are
 * temporary files kept under that exact name; any other name is stored under the decimal string of
 * its hashCode. A new entry is made by createTempFile, filled through write (which opens only
 * existing files), then moved to its final name with rename. Reads of final files refresh their
 * modified time, which RecycleThread uses to delete the oldest files first.
 */
package com.meltavex.mobile.android.audio.base;

import android.content.Context;
import android.text.TextUtils;

import com.meltavex.mobile.android.utils.AppMethods;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * 声音缓存
 * 两种文件格式: 
 *   1.正式文件格式:已经下载完成的完整文件
 *   2.临时格式:标记"_"开头的文件，为下载过程中的临时文件，超过一天后删除
 * 规则:
 *   1.清理过期文件
 *   2.如果文件数超过最大值，清理一部分文件
 *   3.空间超过最大值，清理一部分文件，使得保留的文件小于最大值的一半
 */
public class FileCacheProvider
{
	/**
	 * Subdirectory name that AppMethods.getCacheDirPath turns into the cache path on every access.
	 */
	private String cacheDirName;

	// 最大缓存量
	long maxTotalSize = 209715200;

	// 最大缓存文件个数
	long maxFileCount = 200;

	// 缓存时间
	long maxAgeMillis = 7 * 24 * 60 * 60 * 1000;

	/**
	 * Creates the cache directory up front so reads and writes find it, then trims the cache by the
	 * rules above on a thread of its own.
	 */
	public FileCacheProvider(Context context, String directory, long maxTotalSize,
			long maxFileCount, long maxAgeMillis)
	{
		super();
		this.cacheDirName = directory;
		this.maxTotalSize = maxTotalSize;
		this.maxFileCount = maxFileCount;
		this.maxAgeMillis = maxAgeMillis;
		ensureDirectory(AppMethods.getCacheDirPath(cacheDirName));
		new FileCacheProvider$RecycleThread(this).start();
	}


	/**
	 * Null gives false; a temporary name is looked up as given, any other name by its hashed path.
	 */
	public final boolean exists2(String name){
		if(name == null){
			return false;
		}
		String path;
		if (isTemporaryName(name)){
			path = resolveTempPath(name);
		}
		else {
			path = resolvePath(name);
		}
		File file = new File(path);
		return file.exists();
	}
	
	/**
	 * Returns null for an empty name or a missing file; recreates the directory before resolving
	 * the path.
	 */
	public final InputStream read(String name) {
		if (!TextUtils.isEmpty(name)) {
			ensureDirectory(AppMethods.getCacheDirPath(cacheDirName));
			if (isTemporaryName(name)){
				return openRead(resolveTempPath(name), false);
			} else {
				// Only final files have their modified time refreshed, which moves recently read
				// entries toward the end of the oldest-first trimming order.
				return openRead(resolvePath(name), true);
			}
		}
		else {
			return null;
		}
	}

	/**
	 * Returns null for an empty name or a file that does not exist yet, because openWrite never
	 * creates files.
	 */
	public final OutputStream write(String name) {
		if (!TextUtils.isEmpty(name)) {
			ensureDirectory(AppMethods.getCacheDirPath(cacheDirName));
			String path;
			if (isTemporaryName(name)){
				path = resolveTempPath(name);
			} else {
				path = resolvePath(name);
			}
			return openWrite(path);
		}
		else {
			return null;
		}
	}

	/**
	 * 成功返回文件名称，失败返回null
	 */
	public final String createTempFile(){
		// The name is "_" plus the current millisecond count; a second call within the same
		// millisecond gets the same name, createNewFile returns false, and null is returned.
		String name = "_" + System.currentTimeMillis();
		
		ensureDirectory(AppMethods.getCacheDirPath(cacheDirName));
		File file = new File(resolveTempPath(name));
		try{
			if (file.createNewFile()){
				return name;
			} else {
				return null;
			}
		} catch(Exception e){
			return null;
		}
	}
	
	/**
	 * Moves only an existing temporary source onto the hashed path of a non-temporary target; any
	 * other case returns false, and null names throw from isTemporaryName.
	 */
	public final boolean rename(String from, String to){
		boolean result = false;
		if (isTemporaryName(from) && !isTemporaryName(to)){
			File file = new File(resolveTempPath(from));
			if (file.exists()){
				File file2 = new File(resolvePath(to));
				result = file.renameTo(file2);
			}
		}
		return result;
	}
	
	/**
	 * Moves an arbitrary path into the cache under the hashed form of to; returns false when
	 * renameTo fails or throws.
	 */
	public final boolean importFile(String from, String to){
		boolean result = false;
		try{
			File file = new File(from);
			result = file.renameTo(new File(resolvePath(to)));
			return result;
		} catch(Exception e){
			return false;
		}
	}


	/**
	 * The name is used as given, without hashing, so this matches files stored under their literal
	 * name, such as temporary ones.
	 */
	public final void remove(String name){
		if(!TextUtils.isEmpty(name)){
			File file = new File(resolveTempPath(name));
			if(file.exists()){
				file.delete();
			}
		}
	}
	
	private String resolveTempPath(String name){
		return AppMethods.getCacheDirPath(cacheDirName) + "/" + name;
	}
	
	private static boolean isTemporaryName(String name){
		if (name == null){
			throw new NullPointerException();
		}
		return name.startsWith("_");
	}
	
	/**
	 * Example: "abc" has hashCode 96354, giving <cacheDir>/96354; names with equal hashCode share
	 * one file.
	 */
	private String resolvePath(String name) {
		if (!TextUtils.isEmpty(name)) {
			return AppMethods.getCacheDirPath(cacheDirName) + "/"
					+ (name == null ? null : Integer.toString(name.hashCode()));
		}
		else {
			return null;
		}
	}

	/**
	 * Creates missing parents recursively before the directory itself; exceptions are printed and
	 * swallowed, so callers continue either way.
	 */
	private void ensureDirectory(String dir) {
		try {
			File path = new File(dir);
			File parent = path.getParentFile();
			if (!parent.exists()) {
				ensureDirectory(path.getParent());
			}
			if (!path.exists()) {
				path.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除指定数组的所有文件
	static void deleteFiles(File[] files) {
		// A null array, as listFiles returns for a missing directory, is ignored.
		if (files != null) {
			for (File file : files) {
				if (files != null) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Final files sorted oldest modified first; null when the directory is missing or cannot be
	 * listed. RecycleThread deletes from the front of this array.
	 */
	final File[] listCacheFilesSorted() {
		File dir = getCacheDir();
		File files[] = dir == null ? null
				: dir.listFiles(new FileCacheProvider$CacheFileFilter(this, (byte) 0));
		if (files != null) {
			Arrays.sort(files, new FileCacheProvider$LastModifyComparator(this, (byte) 0));
		}
		return files;
	}

	/**
	 * Returns null instead of creating the directory, so cleanup steps skip a missing directory.
	 */
	final File getCacheDir() {
		File dir = new File(AppMethods.getCacheDirPath(cacheDirName));
		if (!dir.exists()) {
			return null;
		}
		return dir;
	}

	/**
	 * When secound is true, a successful open also touches the modified time. A file that exists
	 * but cannot be opened is deleted, and null is returned.
	 */
	private static InputStream openRead(String name, boolean secound) {
		InputStream input = null;
		if (name != null) {
			File file = new File(name);
			if (file.exists()) {
				try {
					input = new FileInputStream(file);
					if (secound) {
						file.setLastModified(System.currentTimeMillis());
					}
				} catch (FileNotFoundException e) {
					file.delete();
					e.printStackTrace();
				}
			}
		}
		return input;
	}

	/**
	 * Opens, and so truncates, only a file that already exists; returns null otherwise or when
	 * opening fails.
	 */
	private static OutputStream openWrite(String name) {
		OutputStream output = null;

		if (name != null) {
			File file = new File(name);
			if (file.exists()) {
				try {
					output = new FileOutputStream(file);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return output;
	}

}
