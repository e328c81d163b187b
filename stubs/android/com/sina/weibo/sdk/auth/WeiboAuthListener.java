// Stand-in for the Weibo SDK's WeiboAuthListener: callers implement the plain or the obfuscated names, so all are default methods.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
	default void onComplete(Bundle values) {
	}

	default void a(Bundle values) {
	}

	default void onWeiboException(WeiboException e) {
	}

	default void a(WeiboException e) {
	}

	default void onCancel() {
	}
}
