/*
 * Two helpers, debug level and error level, both tagged talk; for example log("sid", 5) writes sid
 * 5.
 */
package com.meltavex.mobile.android.network.talk.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * Trace log of the talk module; the arguments are joined with spaces.
 */
public final class T {
    public static void log(Object... args) {
        Log.d("talk", TextUtils.join(" ", args));
    }

    public static void logError(Object... args) {
        Log.e("talk", TextUtils.join(" ", args));
    }
}
