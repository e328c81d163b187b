/*
 * Error logging under the talk tag, with arguments formatted as String.format does.
 */
package com.meltavex.mobile.android.network.talk.utils;

import android.util.Log;

public final class L {
    public static void e(String fmt, Object... args) {
        Log.e("talk", String.format(fmt, args));
    }
}
