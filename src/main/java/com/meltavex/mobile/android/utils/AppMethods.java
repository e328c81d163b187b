/*
 * Static helpers that all rely on AppInfo's application context, so AppInfo.init must have run.
 * Every toast variant ends in show, which puts the toast on the main thread. Storage paths are
 * built from getStorageDir and create their sub directories. reportError and handleCrash both go
 * through writeReport into the crash directory that AppInfo.getCrashLogPaths lists. The network
 * checks read the active network from ConnectivityManager.
 */
package com.meltavex.mobile.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.meltavex.mimi.android.utils.UserInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Static helpers of the app: toasts, network, soft input, storage paths, sizes and crash reports.
 */
public class AppMethods {
	private static final String TAG = "AppMethods";

	/** Shows a toast on the main thread, whatever thread calls. */
	private static void show(final CharSequence text, final int duration) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AppInfo.getContext(), text, duration).show();
			}
		};
		// On the main thread the toast shows at once; from any other thread it is posted and
		// appears after the main thread's current work.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			AppInfo.getUiHandler().post(r);
		}
	}

	public static void showToast(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	/** shortTime picks the short or long duration; toasts always go to the main thread. */
	public static void showToast(String text, boolean shortTime, boolean onUiThread) {
		show(text, shortTime ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
	}

	public static void showToast(int resId) {
		// The resource id is resolved with the application context, so it follows the app's locale
		// rather than an activity's.
		showToast(AppInfo.getContext().getString(resId));
	}

	public static void showToastText(String text) {
		showToast(text);
	}

	public static void toast(String text) {
		showToast(text);
	}

	public static void showTip(String text) {
		showToast(text);
	}

	public static void showMessage(String text) {
		showToast(text);
	}

	public static void showToastByResId(int resId) {
		showToast(resId);
	}

	public static void showToastRes(int resId) {
		showToast(resId);
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated as having no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** True when a network is connected. */
	public static boolean isNetworkAvailable() {
		NetworkInfo info = activeNetwork(AppInfo.getContext());
		// With no active network the info is null, and the result is false.
		return info != null && info.isConnected();
	}

	/** Crash logs are uploaded whenever a network is connected. */
	public static boolean canUpload(Context context) {
		return isNetworkAvailable();
	}

	/** Large images are loaded on Wi-Fi only. */
	public static boolean preferLargeImage(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Connected mobile data gives false; only a connected Wi-Fi network gives true.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** False while a call holds the audio (the audio mode is not normal). */
	public static boolean canPlayAudio(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// A missing AudioManager counts as playable; modes such as in-call or in-communication
		// give false.
		return am == null || am.getMode() == AudioManager.MODE_NORMAL;
	}

	public static boolean isLoggedIn() {
		return UserInfo.getInstance().isLogin();
	}

	public static void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftInput(View view) {
		// showSoftInput acts on a focused view, so focus is requested first.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** The app's external files dir, or its internal files dir when there is no external storage. */
	public static String getStorageDir() {
		Context context = AppInfo.getContext();
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is not available.
		return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
	}

	/** The sub directory of getStorageDir(), created when missing. */
	public static String getStorageDir(String sub) {
		File dir = new File(getStorageDir(), sub);
		// mkdirs also creates missing parents; the path is returned whether or not the directory
		// could be made.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static String getStorageDirPath(String sub) {
		return getStorageDir(sub);
	}

	public static String getCacheDirPath(String name) {
		// For example, "img" gives getStorageDir() + "/cache/img".
		return getStorageDir("cache/" + name);
	}

	static String getCrashDirPath() {
		return getStorageDir("crash");
	}

	public static int dipToPx(int dip) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at a density of 1.5 is 4.5, plus 0.5 is 5.
		return (int) (dip * AppInfo.getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dpToPx(int dip) {
		return dipToPx(dip);
	}

	public static int dipToPixels(int dip) {
		return dipToPx(dip);
	}

	public static boolean isSdkAtLeast(int version) {
		return Build.VERSION.SDK_INT >= version;
	}

	public static boolean checkSdkVersion(int version) {
		return isSdkAtLeast(version);
	}

	public static boolean U(int version) {
		return isSdkAtLeast(version);
	}

	/** True when some activity can handle the intent. */
	public static boolean isIntentAvailable(Intent intent) {
		// MATCH_DEFAULT_ONLY keeps only activities with CATEGORY_DEFAULT, which are the ones
		// startActivity can resolve to.
		return !AppInfo.getContext().getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	/** Logs the error; optionally shows it as a toast and saves it as a report for UploadCrashLogService. */
	public static void reportError(String msg, boolean showToast, boolean save) {
		Log.e(TAG, msg);
		if (showToast) {
			showToast(msg);
		}
		if (save) {
			// No throwable is passed, so the report holds only the header line and the message.
			writeReport(msg, null);
		}
	}

	/** Writes a crash report file into the crash dir, which AppInfo.getCrashLogPaths lists. */
	public static void handleCrash(Context context, Throwable ex, CrashInfoInterface crashInfo) {
		// A null crashInfo writes an empty line before the stack trace.
		writeReport(crashInfo == null ? "" : crashInfo.getCrashInfo(), ex);
	}

	private static void writeReport(String text, Throwable ex) {
		try {
			// The file name carries the current time in milliseconds; getCrashDirPath creates the
			// directory if needed.
			PrintWriter out = new PrintWriter(new FileWriter(new File(getCrashDirPath(),
					"crash_" + System.currentTimeMillis() + ".log")));
			// First line: the time, the version from AppInfo, the device model and the SDK level.
			out.println("time: " + new Date() + ", version: " + AppInfo.versionName + ", device: " + Build.MODEL
					+ ", sdk: " + Build.VERSION.SDK_INT);
			out.println(text);
			if (ex != null) {
				ex.printStackTrace(out);
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
