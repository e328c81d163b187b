// Stand-in for the Weibo SDK's IWeiboShareAPI: the Weibo client counts as absent unless a test says so; a share sent to it comes straight back, done, to the app's activity for the Weibo response action.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

public class IWeiboShareAPI {
	public static final String ACTION = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
	/** Whether the Weibo client counts as installed. */
	public static boolean installed;
	private final Context context;

	IWeiboShareAPI(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Whether the client is installed and can share. */
	public boolean ho() {
		return installed;
	}

	/** Registers the app with the client. */
	public boolean hp() {
		return installed;
	}

	/** Sends the message to the client, which answers with success and the text it shared. */
	public boolean a(SendMultiMessageToWeiboRequest request) {
		// Unlike the SDK, which opens the Weibo client, this answers the app's own activity at
		// once with success and returns true even when installed is false.
		context.startActivity(new Intent(ACTION).setPackage(context.getPackageName())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("_weibo_resp_errcode", 0)
				.putExtra("_weibo_transaction", request.Cz)
				.putExtra("_weibo_text", request.CD.Cv == null ? null : request.CD.Cv.text));
		return true;
	}

	/** Hands a client's answer in the intent to the obfuscated callback; false if the intent has none. */
	public boolean a(Intent intent, IWeiboHandler.Response handler) {
		BaseResponse response = response(intent);
		if (response != null) {
			handler.a(response);
		}
		return response != null;
	}

	public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
		BaseResponse response = response(intent);
		if (response != null) {
			handler.onResponse(response);
		}
		return response != null;
	}

	private static BaseResponse response(Intent intent) {
		return intent == null || !intent.hasExtra("_weibo_resp_errcode") ? null
				: new BaseResponse(intent.getIntExtra("_weibo_resp_errcode", 0));
	}
}
