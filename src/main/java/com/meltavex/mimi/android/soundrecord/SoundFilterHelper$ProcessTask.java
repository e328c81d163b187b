/*
 * Runnable that performs one filter pass on a worker thread for filterFileAsync. It passes its
 * stream to the helper's filterStream with no output stream, so filtered audio reaches the caller
 * only through the listener's onProgress, and an IOException becomes onError.
 */
package com.meltavex.mimi.android.soundrecord;

import java.io.FileInputStream;
import java.io.IOException;

public class SoundFilterHelper$ProcessTask implements Runnable {
	private SoundFilterHelper helper;
	private FileInputStream input = null;
	private int bufferSize = 0;
	private long byteLimit = 0;
	private long totalLength = 0;
	private SoundFilterHelper$OnProgressListener listener = null;
	private SoundFilter filter = null;

	public SoundFilterHelper$ProcessTask(SoundFilterHelper helper, SoundFilter filter, FileInputStream input,
			long totalLength, long byteLimit, int bufferSize,
			SoundFilterHelper$OnProgressListener listener) {
		super();
		this.helper = helper;
		this.input = input;
		this.bufferSize = bufferSize;
		this.totalLength = totalLength;
		this.listener = listener;
		this.byteLimit = byteLimit;
		this.filter = filter;
	}

	/**
	 * Releases the filter and nulls it, so a second call does nothing.
	 */
	private void dispose() {
		if (filter != null) {
			filter.dispose();
			filter = null;
		}
	}

	@Override
	public void run() {
		try {
			helper.filterStream(filter, input,
					null, totalLength, byteLimit, bufferSize, listener);
		} catch (IOException e) {
			if (null != listener) listener.onError();
		} finally {
			dispose();
		}
	}

}
