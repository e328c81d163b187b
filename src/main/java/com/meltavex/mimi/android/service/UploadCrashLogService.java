/*
 * Runs in the background and, when AppMethods.canUpload allows it, reads each crash log path from
 * AppInfo as UTF-8 text. It deletes each file after reading it, joins all texts and sends them in
 * one ServiceProvider.uploadCrashLog call. Exceptions are printed, never thrown.
 */
package com.meltavex.mimi.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.meltavex.mobile.android.utils.AppInfo;
import com.meltavex.mobile.android.utils.AppMethods;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class UploadCrashLogService extends IntentService {

	public UploadCrashLogService() {
		super("UploadCrashLogService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			if (AppMethods.canUpload(this)) {
				List<String> logPaths = AppInfo.getCrashLogPaths();
				if (logPaths != null) {
					List<String> contents = new ArrayList<String>();
					for (String path : logPaths) {
						FileInputStream fis = null;
						try {
							File file = new File(path);
							try {
								int length = 50 * 1024;
								fis = new FileInputStream(file);
								// The cap is 50 * 1024 = 51200 bytes, so an 80000-byte log keeps
								// only its first 51200 bytes; the rest is lost when the file is
								// deleted.
								byte[] buffer = new byte[Math.min(fis.available(), length)];
								fis.read(buffer);
								String content = EncodingUtils.getString(buffer, "UTF-8");
								contents.add(content);
								fis.close();
							} catch (Exception e) {
								e.printStackTrace();
								if (fis != null) {
									fis.close();
								}
							} catch (Error e) {
								if (fis != null) {
									fis.close();
								}
								throw e;
							}
							// Also runs after a read Exception, since that is caught above; an
							// Error is rethrown first, so that file is kept.
							file.delete();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// No upload happens if no log could be read.
					if (contents.size() > 0) {
						StringBuffer sb = new StringBuffer();
						try {
							for (String content : contents) {
								sb.append(content);
							}
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
						ServiceProvider.uploadCrashLog(sb.toString());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
