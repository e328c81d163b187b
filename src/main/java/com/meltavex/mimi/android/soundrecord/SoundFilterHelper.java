/*
 * Runs PCM audio through a SoundFilter, either synchronously into a file or on a background thread
 * that reports through a listener. Both entry points first stop any running job, build the filter
 * from an effect, set the shared processing flag and then call filterStream. filterStream skips a
 * leading part of the input, feeds the rest to the filter in chunks and drains its output.
 * stopProcessing clears the flag to end filterStream's loops and then waits for the worker thread.
 */
package com.meltavex.mimi.android.soundrecord;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class SoundFilterHelper {
	/**
	 * Read by the worker's loops and cleared from the caller's thread. filterStream also clears it
	 * when it ends, and isPlaying reports it.
	 */
	private AtomicBoolean processing = new AtomicBoolean(false);
	private int bufferSize = 0;
	private Thread processThread = null;
	private Context mContext = null;

	/**
	 * Returns false only when filter is null, before any stream is touched. Otherwise it closes
	 * both streams and returns true, or propagates an IOException from reading or writing.
	 */
	final boolean filterStream(final SoundFilter filter, final InputStream input, final OutputStream output,
			long totalLength, long byteLimit, final int bufferSize, final SoundFilterHelper$OnProgressListener listener) throws IOException {
		if (filter == null) {
			return false;
		}
		filter.setChannels(1);
		filter.setSampleRate(44100);
		filter.setOffset(byteLimit);
		long tmpDataLen = 0;
		if (listener != null) {
			listener.onStart();
		}
		DataInputStream dataIn = new DataInputStream(new BufferedInputStream(input));
		DataOutputStream dataOut = null;
		if (output != null) {
			dataOut = new DataOutputStream(output);
		}
		// Rounds down to an even count, so each buffer holds whole 16-bit samples: 4097 gives
		// 4096.
		final int size = (bufferSize / 2) * 2;
		byte[] buffer = new byte[size];
		byte[] result = null;
		byte[] newResult = null;
		try {
			long skipped = 0;
			// Discards the first byteLimit bytes in chunks no bigger than the buffer. With a
			// 4096-byte buffer and a byteLimit of 10000, it asks for 4096, 4096, then 1808, if
			// each read fills its request.
			long needSkip = byteLimit > buffer.length ? buffer.length : byteLimit;
			while (needSkip > 0) {
				skipped += dataIn.read(buffer, 0, (int) needSkip);
				needSkip = byteLimit - skipped;
				needSkip = needSkip > buffer.length ? buffer.length : needSkip;
			}
			result = new byte[size];
			newResult = new byte[size];
			while (filter != null && processing.get()) {
				int sampleLen = dataIn.read(buffer);
				if (sampleLen <= 0) {
					break;
				}
				filter.putSamples(buffer, 0, sampleLen);
				// From here byteLimit counts the bytes consumed from the start of the input, which
				// drives the percentage: 250000 of 1000000 reports 25.
				byteLimit += sampleLen;
				int len = 0;
				while ((len = filter.getSamples(result, 0, size)) > 0) {
					if (dataOut != null) {
						dataOut.write(result, 0, len);
						dataOut.flush();
					}
					if (listener != null && totalLength > 0) {
						// The listener gets newResult, a second array, not result, which the next
						// getSamples call overwrites.
						System.arraycopy(result, 0, newResult, 0, len);
						listener.onProgress((int) (byteLimit * 100 / totalLength), newResult, len);
					}
				}
			}
			while (filter != null && processing.get() && (tmpDataLen = filter.finishSamples(result, 0, size)) > 0) {
				if (dataOut != null) {
					dataOut.write(result, 0, (int) tmpDataLen);
					dataOut.flush();
				}
				if (listener != null && totalLength > 0) {
					System.arraycopy(result, 0, newResult, 0, (int) tmpDataLen);
					listener.onProgress((int) (byteLimit * 100 / totalLength), newResult, (int) tmpDataLen);
				}
			}
		} finally {
			try {
				dataIn.close();
			} catch(IOException e) {
				if (null != listener) listener.onError();
			}
			if (dataOut != null) {
				try {
					dataOut.close();
				} catch(IOException e) {
					if (null != listener) listener.onError();
				}
			}
			// onFinish fires only if no stop was requested, so a stopped run ends without it.
			if (processing.get() && listener != null) {
				listener.onFinish();
			}
			processing.set(false);
		}
		return true;
	}

	public final int filterFileAsync(Effect effect, String inPath, int percent, SoundFilterHelper$OnProgressListener listener)
			throws SoundFilterHelper$FilterCreationException, FileNotFoundException {
		if (effect == null) {
			return 0;
		}
		// Blocks until any earlier background run has ended.
		this.stopProcessing();

		SoundFilter filter = FilterFactory.createSoundFilter(mContext, effect);
		if (filter == null) {
			throw new SoundFilterHelper$FilterCreationException();
		}
		File file = new File(inPath);
		if (!file.exists()) {
			throw new FileNotFoundException();
		}
		FileInputStream input = new FileInputStream(file);
		// Set before the thread starts; otherwise filterStream's loop would exit at once.
		processing.set(true);
		long totalLength = file.length();
		// For a 1000000-byte file and a percent of 30, the first 300000 bytes are skipped.
		long byteLimit = (totalLength * percent / 100);

		processThread = new Thread(new SoundFilterHelper$ProcessTask(this, filter, input,
				totalLength, byteLimit, bufferSize, listener));
		processThread.start();
		// 88200 bytes per second of 16-bit mono audio at 44100 Hz
		int duration = (int) ((totalLength * 1000 / 88200) * effect.getScale());
		// The estimate uses the whole file length scaled by the effect: 882000 bytes at a scale of
		// 1.5 give 15000 ms. Any estimate under one second returns 1000.
		if (duration < 1000) {
			duration = 1000;
		}
		return duration;
	}

	/**
	 * Runs on the caller's thread with no listener. filterStream closes both streams, and the
	 * filter is released after it.
	 */
	public final boolean filterFile(Effect effect, String inPath,
			String outPath, int percent) throws SoundFilterHelper$FilterCreationException,
			IOException {
		File file = new File(inPath);
		this.stopProcessing();

		SoundFilter filter = FilterFactory.createSoundFilter(mContext, effect);
		if (filter == null) {
			throw new SoundFilterHelper$FilterCreationException();
		}
		FileInputStream input = new FileInputStream(file);
		processing.set(true);
		// the whole file is processed; percent is not applied here
		long byteLimit = 0;
		BufferedOutputStream outStream = new BufferedOutputStream(
				new FileOutputStream(outPath));
		try {
			return filterStream(filter, input, outStream, file.length(),
					byteLimit, bufferSize, null);
		} finally {
			filter.dispose();
		}
	}

	public SoundFilterHelper(Context context, int bufferSize) {
		super();
		this.bufferSize = bufferSize;
		this.mContext = context;
	}

	/**
	 * Clears the flag so the worker's loops stop at their next check, then joins the thread, so
	 * the caller blocks until it ends.
	 */
	public final void stopProcessing() {
		processing.set(false);
		if (processThread != null) {
			try {
				processThread.join();
			} catch (InterruptedException e) {
				TextUtils.isEmpty("Process Thread Interrupted");
			}
			processThread = null;
		}
	}

	public final boolean isPlaying() {
		return processing.get();
	}

}
