/*
 * Source of crash text; CrashHandler passes one into each crash report.
 */
package com.meltavex.mobile.android.utils;

public interface CrashInfoInterface {
	public abstract String getCrashInfo();
}
