// Stand-in for the Weibo SDK's AsyncWeiboRunner: sends nothing out; keeps the request for tests and reports success on the main thread.
package com.sina.weibo.sdk.net;

import android.os.Handler;
import android.os.Looper;

public class AsyncWeiboRunner {
	/** The parameters of the last request, as Weibo would have received them. */
	public static WeiboParameters lastParams;

	public static void a(String url, WeiboParameters params, String httpMethod, final RequestListener listener) {
		lastParams = params;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.bE();
			}
		});
	}
}
