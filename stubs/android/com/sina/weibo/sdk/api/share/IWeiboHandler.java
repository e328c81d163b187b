// Stand-in for the Weibo SDK's IWeiboHandler: callers implement the plain or the obfuscated name of Response.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
	interface Response {
		default void onResponse(BaseResponse response) {
		}

		default void a(BaseResponse response) {
		}
	}
}
