// Stand-in for the Renren SDK's RennClient: login completes on the main thread with a uid and token made from the app's keys, or is cancelled when a test asks.
package com.renn.rennsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RennClient {
	public interface LoginListener {
		void onLoginSuccess();

		void onLoginCanceled();
	}

	public static class AccessToken {
		public String accessToken;
	}

	/** Set by a test to make logins end in onLoginCanceled. */
	public static boolean cancel;
	private static RennClient instance;
	private String appId, apiKey;
	private LoginListener listener;
	private Long uid;
	private AccessToken token;

	public static synchronized RennClient getInstance(Context context) {
		if (instance == null) {
			instance = new RennClient();
		}
		return instance;
	}

	public void init(String appId, String apiKey, String secretKey) {
		this.appId = appId;
		this.apiKey = apiKey;
	}

	/** The permissions asked for; the stand-in grants whatever is asked. */
	public void setScope(String scope) {
	}

	/** "mac" or "bearer"; the stand-in's token is the same either way. */
	public void setTokenType(String tokenType) {
	}

	public void setLoginListener(LoginListener listener) {
		this.listener = listener;
	}

	public void login(Activity activity) {
		final LoginListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (cancel) {
					l.onLoginCanceled();
					return;
				}
				// A real Renren login asks the user; here the uid and the token depend only on the
				// keys given to init, so every login in a run returns the same pair.
				uid = (appId + apiKey).hashCode() & 0x7fffffffL;
				token = new AccessToken();
				token.accessToken = uid + "|" + Long.toHexString(apiKey.hashCode() & 0xffffffffL);
				l.onLoginSuccess();
			}
		});
	}

	public Long getUid() {
		return uid;
	}

	public AccessToken getAccessToken() {
		return token;
	}
}
