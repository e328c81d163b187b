/*
 * Records microphone PCM into a file on its own thread for SoundRecorder, posting level and
 * elapsed-time updates as it goes. It runs until the recorder's recording flag is cleared or the
 * microphone stops delivering data. It reads audioRecord only under recordLock, because release()
 * may null it from another thread.
 */
package com.meltavex.mimi.android.soundrecord;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SoundRecorder$RecordingTask implements Runnable {
	private SoundRecorder recorder;
	private byte[] buffer = null;
	private FileOutputStream output = null;
	private int bufferSize = 0;
	private long bytesRecorded = 0;

	public SoundRecorder$RecordingTask(SoundRecorder recorder, final int bufferSize, FileOutputStream output) {
		super();
		this.recorder = recorder;
		this.bufferSize = bufferSize;
		this.buffer = new byte[this.bufferSize];
		this.output = output;
	}

	/**
	 * Treats the buffer as little-endian 16-bit samples, ignoring an odd trailing byte, and maps
	 * the result onto 0 to 200. A value of 100 after the square root and division gives 10 times
	 * log10(100) = 20, then 15 + 3 times 20 = 75.
	 */
	private static int computeLevel(final byte[] buffer, final int read,
			final int min) {
		if (buffer == null || buffer.length == 0) {
			return 0;
		}
		double sumSquares = 0;
		int sampleCount = read / 2;
		if (sampleCount == 0) {
			return 0;
		}
		for (int i = 0; i < sampleCount; i++) {
			// little-endian 16-bit sample
			short s = 0;
			s |= (buffer[2 * i] & 0xff);
			s |= ((buffer[2 * i + 1] & 0xff) << 8);
			int square = s * s;
			sumSquares += square;
		}

		double rms = Math.sqrt(sumSquares) / sampleCount;
		rms = 10 * Math.log10((int) rms);
		if (rms > Integer.MAX_VALUE) {
			rms = Integer.MAX_VALUE;
		}
		int level = (int) rms;
		level = 15 + 3 * level;
		level = level > 200 ? 200 : level;
		level = level >= 0 ? level : 0;

		return level;
	}

	@Override
	public void run() {
		DataOutputStream outStream = new DataOutputStream(new BufferedOutputStream(output));
		try {
			// Without an AudioRecord nothing is read, but the stream is still closed and
			// completion is still posted.
			if (recorder.audioRecord != null) {
				synchronized (recorder.recordLock) {
					recorder.audioRecord.startRecording();
				}
				int read = 0, noDataReads = 0;
				while (recorder.recording.get()) {
					int tmpLen = bufferSize;
					synchronized (recorder.recordLock) {
						if (recorder.audioRecord != null) {
							read = recorder.audioRecord.read(buffer, 0, tmpLen);
						} else {
							read = 0;
						}
					}
					// Each empty read waits 100 ms; five in a row, about half a second, end the
					// loop.
					if (read <= 0) {
						noDataReads++;
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
						if (noDataReads >= 5) {
							// -3: no data from the microphone
							recorder.postUpdate(-3, 0, 0);
							break;
						}
					} else {
						noDataReads = 0;
						// A write failure posts -1 but does not stop the loop.
						try {
							int level = computeLevel(buffer, read, 1);
							bytesRecorded += read;
							// 1: progress with level and elapsed milliseconds
							// (88200 bytes per second of 16-bit mono at 44100 Hz)
							recorder.postUpdate(1,
									level,
									(int) (bytesRecorded * 1000L / 88200));
							outStream.write(buffer, 0, read);
						} catch (IOException e) {
							// -1: writing the file failed
							recorder.postUpdate(-1, 0,
									0);
						}
					}
				}
			}
		} finally {
			try {
				outStream.close();
			} catch (IOException e1) {
				// -2: closing the file failed
				recorder.postUpdate(-2, 0, 0);
			}
		}
		// 3: recording finished
		recorder.postUpdate(3, 0, 0);
	}
}
