// Stand-in for the Weibo SDK's BaseResponse: the result code of a share (0 ok), under both names the app reads.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode, CA;

	BaseResponse(int code) {
		errCode = CA = code;
	}
}
