/*
 * init must run first, from Application.onCreate. It stores the application and a main-thread
 * Handler, reads the version name, ANDROID_ID and screen width into public static fields, and
 * installs a new ActivityStack as the lifecycle callback. Until init runs, the context and handler
 * getters return null and isDebug cannot work. The background check and the crash-log list read
 * ActivityStack and the crash directory from AppMethods.
 */
package com.meltavex.mobile.android.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Application-wide state, set once by init from the Application's onCreate.
 */
public class AppInfo {
	/**
	 * Stays empty when the package lookup in init fails.
	 */
	public static String versionName = "";
	public static String deviceId = "";
	/** Screen width in pixels. */
	public static int uiRate;

	private static Application application;
	private static Handler uiHandler;

	/** Call first in Application.onCreate: keeps the application, reads its facts and starts ActivityStack. */
	public static void init(Application app) {
		application = app;
		uiHandler = new Handler(Looper.getMainLooper());
		try {
			versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can be null, and it is stored as an empty string.
		deviceId = id == null ? "" : id;
		// Read once in init, so it holds the width in the orientation the app started in.
		uiRate = app.getResources().getDisplayMetrics().widthPixels;
		ActivityStack.instance = new ActivityStack();
		// The callbacks are registered on the same object that getInstance returns.
		app.registerActivityLifecycleCallbacks(ActivityStack.instance);
	}

	public static Context getAppContext() {
		return application;
	}

	public static Context getContext() {
		return application;
	}

	/** A Handler on the main thread. */
	public static Handler getUiHandler() {
		return uiHandler;
	}

	public static Handler getMainHandler() {
		return uiHandler;
	}

	public static Handler getHandler() {
		return uiHandler;
	}

	public static boolean isDebug() {
		return (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isTestEnvironment() {
		return false;
	}

	/** True while none of the app's activities is started. */
	public static boolean isInBackground() {
		// When one activity opens another, Android starts the new one before stopping the old one,
		// so the count does not drop to 0 between them.
		return ActivityStack.getInstance().getStartedCount() == 0;
	}

	/** The crash reports AppMethods.handleCrash wrote and that are not uploaded yet. */
	public static List<String> getCrashLogPaths() {
		List<String> paths = new ArrayList<String>();
		// listFiles returns null when the path cannot be listed; getCrashDirPath creates the
		// directory first.
		File[] files = new File(AppMethods.getCrashDirPath()).listFiles();
		if (files != null) {
			for (File f : files) {
				paths.add(f.getAbsolutePath());
			}
		}
		return paths;
	}
}
