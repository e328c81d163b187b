/*
 * Download listener for the update package. When a download finishes, it posts a notification
 * whose tap intent opens the saved file with the Android package MIME type. The constructor passes
 * only the context and a fixed 1 to onProgressDownloadListener, which supplies mContext and
 * notificationId.
 */
package com.meltavex.mimi.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.download.DownloadBaseInfo;
import com.meltavex.mimi.android.download.onProgressDownloadListener;

import java.io.File;

class UpdateDownloadListener extends onProgressDownloadListener {

	UpdateDownloadListener(UpdateDownloadClickListener clickListener, Context context, int paramInt) {
		super(context, 1);
	}

	@Override
	public final void onDownloadFinish(DownloadBaseInfo paramDownloadBaseInfo,
			String paramString) {
		// A null info skips the notification entirely.
		if (paramDownloadBaseInfo == null) {
			return;
		}
		Intent localIntent = new Intent("android.intent.action.VIEW");
		localIntent.addFlags(268435456);
		localIntent.setDataAndType(Uri.fromFile(new File(paramString)),
				"application/vnd.android.package-archive");
		NotificationHelper notificationHelper = new NotificationHelper(mContext);
		notificationHelper
				.showNotification(notificationId,
						R.drawable.notify_icon,
						R.drawable.notify_large_icon,
						paramDownloadBaseInfo.name, mContext.getResources().getString(R.string.done),
						mContext.getResources().getString(R.string.done), true,
						false, localIntent, 257);
	}
}
