package com.meltavex.mimi.android.download;

import com.meltavex.newnet.FileHttpResponseHandler;
import com.meltavex.newnet.HttpRequestWrapper;
import com.meltavex.newnet.HttpRequestWrapper$HttpPriority;
import com.meltavex.newnet.HttpRequestWrapper$HttpType;
import com.meltavex.newnet.http.RequestParams;

import java.io.File;

/**
 * Downloads a file to a local path and reports its progress to a listener on the main thread.
 */
public class DownloadManager {

	private static DownloadManager instance;

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/**
	 * sync runs the download on the calling thread.
	 */
	public void download(final DownloadBaseInfo info, String localPath, final OnFileDownloadListener listener,
			boolean sync) {
		new HttpRequestWrapper(HttpRequestWrapper$HttpType.Get, info.url).withHandler(new FileHttpResponseHandler() {
			@Override
			public void onStart() {
				listener.onDownloadStart(info);
			}

			@Override
			public void onProgress(int percent, int bytes) {
				listener.onDownloadProgress(info, percent, bytes);
			}

			@Override
			public void onSuccess(Object content) {
				if (content == null) {
					listener.onDownloadError(info);
				} else {
					listener.onDownloadFinish(info, ((File) content).getAbsolutePath());
				}
			}

			@Override
			public void onFailure(Throwable error, Object content) {
				listener.onDownloadError(info);
			}
		}).withParams(new RequestParams(localPath)).withPriority(HttpRequestWrapper$HttpPriority.Background)
				.send(sync);
	}
}
