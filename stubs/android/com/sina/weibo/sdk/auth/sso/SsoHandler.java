// Stand-in for the Weibo SDK's SsoHandler: with no Weibo client, authorize falls back to the stand-in's web authorisation and answers through the plain names.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private final WeiboAuth auth;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		this.auth = auth;
	}

	public void authorize(WeiboAuthListener listener) {
		auth.answer(listener, true);
	}

	/** No client activity is started, so no result comes back here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
