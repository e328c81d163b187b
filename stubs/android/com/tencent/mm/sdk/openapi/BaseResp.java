// Stand-in for the WeChat SDK's BaseResp: the result code of a share (0 ok).
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	public int errCode;
}
