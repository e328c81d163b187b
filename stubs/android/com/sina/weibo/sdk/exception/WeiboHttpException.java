// Stand-in for the Weibo SDK's WeiboHttpException (a request the server refused).
package com.sina.weibo.sdk.exception;

public class WeiboHttpException extends WeiboException {
	public WeiboHttpException(String message) {
		super(message);
	}
}
