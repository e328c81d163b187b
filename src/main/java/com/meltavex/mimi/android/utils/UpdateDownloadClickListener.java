/*
 * Download button handler for the update dialog. It takes url, title and version from the update
 * reply and downloads the package through DownloadManager as BiBi_ followed by the version and
 * .apk, placed in the app's storage directory. UpdateDownloadListener then reports the finished
 * download. When AppMethods.getStorageDir returns an empty path, the url is opened with a VIEW
 * intent instead, and no file is written.
 */
package com.meltavex.mimi.android.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.meltavex.mimi.android.download.DownloadBaseInfo;
import com.meltavex.mimi.android.download.DownloadManager;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mobile.android.utils.AppMethods;

import java.io.File;

class UpdateDownloadClickListener implements DialogInterface.OnClickListener {
	private Context context;
	private JsonObject dialogJson;
	
	UpdateDownloadClickListener(UserInfo info, JsonObject json, Context cxt) {
		this.dialogJson = json;
		this.context = cxt;
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		
		DownloadBaseInfo downloadInfo = new DownloadBaseInfo();
		downloadInfo.url = dialogJson.getString("url");
		downloadInfo.name = dialogJson.getString("title");
		downloadInfo.path = "";

		String localPathString = "BiBi_"
				+ dialogJson.getString("version") + ".apk";
		String filePath = AppMethods.getStorageDir();

		// 无可用存储目录时交给浏览器下载
		if (!TextUtils.isEmpty(filePath)) {
			// getName keeps only the last path segment. A version of "1/2" gives "BiBi_1/2.apk",
			// which becomes "2.apk" directly inside the storage directory.
			File localFile = new File(filePath, new File(localPathString).getName());
			UpdateDownloadListener listener = new UpdateDownloadListener(this,context, 1);
			DownloadManager.getInstance().download(downloadInfo,localFile.getAbsolutePath(), listener, false);
		} else {
			Uri browserUri = Uri.parse(downloadInfo.url);
			Intent browserIntent = new Intent("android.intent.action.VIEW",browserUri);
			context.startActivity(browserIntent);
		}
	}
}
