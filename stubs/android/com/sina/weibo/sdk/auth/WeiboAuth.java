// Stand-in for the Weibo SDK's WeiboAuth: authorising completes on the main thread with a token and uid made from the app key, or is cancelled when a test asks.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class WeiboAuth {
	/** Set by a test to make authorisations end in onCancel. */
	public static boolean cancel;
	private final String appKey;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
	}

	/** Web authorisation: answers through the listener's obfuscated names. */
	public void a(WeiboAuthListener listener) {
		answer(listener, false);
	}

	/** Answers through the plain names (plain) or the obfuscated ones. */
	public void answer(final WeiboAuthListener listener, final boolean plain) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (cancel) {
					listener.onCancel();
					return;
				}
				// Unlike the SDK, which receives uid and token from Weibo, both come from the app
				// key's hash, so one key always yields the same pair, with a one-day expiry.
				String uid = String.valueOf(String.valueOf(appKey).hashCode() & 0xffffffffL);
				Bundle values = new Bundle();
				values.putString("uid", uid);
				values.putString("access_token", "2.00" + Long.toHexString(uid.hashCode() & 0xffffffffL));
				values.putString("expires_in", "86400");
				if (plain) {
					listener.onComplete(values);
				} else {
					listener.a(values);
				}
			}
		});
	}
}
