// Stand-in for the WeChat SDK's IWXAPI: WeChat counts as absent unless a test says so; a WeChat answer in an intent goes to onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class IWXAPI {
	/** Whether WeChat counts as installed. */
	public static boolean installed;
	/** The last request sent to WeChat. */
	public static SendMessageToWX.Req lastReq;
	private final Context context;

	IWXAPI(Context context) {
		this.context = context;
	}

	/** registerApp */
	public boolean bw(String appId) {
		return installed;
	}

	/** isWXAppInstalled */
	public boolean iJ() {
		return installed;
	}

	/** getWXAppSupportAPI: the timeline-sharing level when installed. */
	public int iK() {
		return installed ? 0x21020001 : 0;
	}

	/** Hands the answer carried by the intent to the handler; false if the intent has none. */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra("_wxapi_baseresp_errcode")) {
			return false;
		}
		BaseResp resp = new BaseResp();
		resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
		handler.onResp(resp);
		return true;
	}

	/** WeChat takes the request and answers the app's wxapi.WXEntryActivity with errCode 0; false when absent. */
	public boolean sendReq(SendMessageToWX.Req req) {
		if (!installed) {
			return false;
		}
		lastReq = req;
		// Unlike the SDK, which passes the request to WeChat, this starts the app's
		// WXEntryActivity at once; if that class is not declared, startActivity throws
		// ActivityNotFoundException.
		Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
		answer.putExtra("_wxapi_baseresp_errcode", 0);
		answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(answer);
		return true;
	}
}
