// Stand-in for the WeChat SDK's IWXAPIEventHandler, with the obfuscated dK() (a request from WeChat) beside onResp.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	default void dK() {
	}

	default void onResp(BaseResp resp) {
	}
}
