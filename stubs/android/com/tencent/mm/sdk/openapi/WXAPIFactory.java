// Stand-in for the WeChat SDK's WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI(context);
	}

	public static IWXAPI b(Context context, String appId, boolean checkSignature) {
		return createWXAPI(context, appId, checkSignature);
	}
}
