// Stand-in for the Weibo SDK's RequestListener, with the obfuscated names the app implements.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
	/** The request succeeded. */
	default void bE() {
	}

	default void a(WeiboException e) {
	}
}
