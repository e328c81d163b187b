/*
 * Passes a debug message to android.util.Log under the given tag.
 */
package com.meltavex.mobile.android.network.talk.db.orm.util;

public final class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
