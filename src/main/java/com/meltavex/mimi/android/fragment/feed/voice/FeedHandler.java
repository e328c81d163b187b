/*
 * Holds one static Handler bound to the main looper, shared by every caller of getHandler.
 */
package com.meltavex.mimi.android.fragment.feed.voice;

import android.os.Handler;
import android.os.Looper;

public class FeedHandler {

	private static Handler handler = new Handler(Looper.getMainLooper());

	public static Handler getHandler() {
		return handler;
	}
}
