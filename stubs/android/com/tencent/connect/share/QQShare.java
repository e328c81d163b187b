// Stand-in for the QQ connect SDK's QQShare and QzoneShare calls: keeps the last share for tests instead of opening QQ.
package com.tencent.connect.share;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.connect.auth.QQAuth;

public class QQShare {
	/** The last share's params, with "target" "qq" or "qzone". */
	public static Bundle lastParams;

	public QQShare(QQAuth auth) {
	}

	/**
	 * Unlike the SDK, nothing opens QQ; params only gets target.
	 */
	public void shareToQQ(Activity activity, Bundle params) {
		params.putString("target", "qq");
		lastParams = params;
	}

	public void shareToQzone(Activity activity, Bundle params) {
		params.putString("target", "qzone");
		lastParams = params;
	}
}
