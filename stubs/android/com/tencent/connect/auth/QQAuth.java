// Stand-in for the QQ connect SDK's QQAuth: holds the app id and context for the QQ share calls.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
	public final String appId;
	public final Context context;

	private QQAuth(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	/** createInstance */
	public static QQAuth c(String appId, Context context) {
		return new QQAuth(appId, context);
	}
}
