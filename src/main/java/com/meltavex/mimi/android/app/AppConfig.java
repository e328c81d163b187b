package com.meltavex.mimi.android.app;

import android.content.pm.ApplicationInfo;

import com.meltavex.mobile.android.utils.AppInfo;

/**
 * Build settings: the distribution channel and whether this is a debug build.
 */
public final class AppConfig {

	/** The channel this build is distributed through, sent as fromid. */
	private static final String FROM_ID = "0";

	private AppConfig() {
	}

	public static String getFromId() {
		return FROM_ID;
	}

	public static boolean isDebug() {
		return (AppInfo.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * In debug mode the server address chosen in SettingIP applies.
	 */
	public static boolean isDebugMode() {
		return isDebug();
	}
}
