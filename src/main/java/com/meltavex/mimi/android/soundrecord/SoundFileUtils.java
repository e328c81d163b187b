/*
 * Resolves, creates, opens, deletes and reads files under the app storage directory. Every path
 * helper returns null when external storage is not mounted, so callers must handle null before
 * opening anything.
 */
package com.meltavex.mimi.android.soundrecord;

import com.meltavex.mobile.android.utils.AppMethods;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files of the voice feature, kept in sub directories ("dubpcm", "mimi_interm", "mimi_mp3file")
 * of the external storage.
 */
public final class SoundFileUtils {

	public static class SdcardNotAvailableException extends Exception {
	}

	public static boolean isSdcardAvailable() {
		return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
	}

	/** The path of name in dir, or null without storage. */
	public static String getFilePath(String dir, String name) {
		// This only builds the path and creates nothing. For example, dir "dubpcm" and name
		// "a.pcm" give "dubpcm/a.pcm" under getStorageDir().
		return isSdcardAvailable() ? new File(AppMethods.getStorageDir(), dir + "/" + name).getAbsolutePath() : null;
	}

	/** As getFilePath, and creates dir when missing. */
	public static String getOrCreateFilePath(String dir, String name) {
		return isSdcardAvailable() ? new File(AppMethods.getStorageDir(dir), name).getAbsolutePath() : null;
	}

	public static void deleteFile(String path) {
		if (path != null) {
			// The result of delete is ignored, so a missing file is not an error.
			new File(path).delete();
		}
	}

	/** Opens name in dir for writing; null without storage or when it cannot be opened. */
	public static FileOutputStream openOutputStream(String dir, String name, boolean append) {
		String path = getOrCreateFilePath(dir, name);
		try {
			// With append false an existing file is truncated. With true, writes go to its end.
			return path == null ? null : new FileOutputStream(path, append);
		} catch (IOException e) {
			return null;
		}
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			// The stream is closed in finally, so it is closed even when a read throws.
			in.close();
		}
		return out.toByteArray();
	}
}
