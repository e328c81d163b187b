/*
 * Captures 16-bit mono microphone audio at 44100 Hz into a file and reports progress to registered
 * Handlers. startRecording stops any earlier session, opens the output, builds and checks an
 * AudioRecord and tries to enable the platform noise suppressor. It then starts a RecordingTask
 * thread that shares the recording flag, recordLock and audioRecord with this class. stopRecording
 * clears the flag, waits for that thread and frees the recorder and the suppressor before a new
 * session is built.
 */
package com.meltavex.mimi.android.soundrecord;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.text.TextUtils;

import com.meltavex.mimi.android.R;

import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class SoundRecorder {
	/**
	 * Guards audioRecord between the recording thread's reads and release() on other threads.
	 */
	Object recordLock = new Object();
	AudioRecord audioRecord = null;
	private Thread recordThread = null;
	AtomicBoolean recording = new AtomicBoolean(false);
	/**
	 * Held as a plain Object and reached by reflection, so a platform without the class lands in
	 * the ClassNotFoundException branch instead of failing to link.
	 */
	private Object noiseSuppressor;

	private NotifyHandlerObserver observer = new NotifyHandlerObserver(
			R.id.soundrecord_recorder_notifyhandler_observer);

	public final void addHandler(Handler handler) {
		observer.addHandler(handler);
	}

	/**
	 * Attaches a suppressor to this recorder's session and turns it on only when it is available,
	 * controllable and currently off. Any reflection failure is swallowed, and recording goes on
	 * without it.
	 */
	private void enableNoiseSuppressor() {
		try {
			Class<?> noiseSuppressorClazz = Class
					.forName("android.media.audiofx.NoiseSuppressor");
			if (noiseSuppressorClazz != null) {
				Method create = noiseSuppressorClazz.getDeclaredMethod(
						"create", int.class);

				AudioRecord rec = audioRecord;
				Method m = AudioRecord.class
						.getDeclaredMethod("getAudioSessionId");
				Integer integer = (Integer) m.invoke(rec);
				int audioSessionId = integer.intValue();
				noiseSuppressor = create.invoke(null, audioSessionId);
				if (noiseSuppressor == null) return;
				Method getEnabled = noiseSuppressorClazz
						.getMethod("getEnabled");
				Method isAvailable = noiseSuppressorClazz
						.getMethod("isAvailable");
				Method hasControl = noiseSuppressorClazz
						.getMethod("hasControl");
				if ((Boolean) isAvailable.invoke(noiseSuppressor)) {
					boolean hasCtrl = (Boolean) hasControl
							.invoke(noiseSuppressor);
					boolean enable = (Boolean) getEnabled
							.invoke(noiseSuppressor);
					Method setEnabled = noiseSuppressorClazz.getMethod(
							"setEnabled", new Class[] { boolean.class });
					if (hasCtrl && !enable) {
						setEnabled.invoke(noiseSuppressor, true);
					}
				}
			}
		} catch (ClassNotFoundException e) {
			TextUtils.isEmpty("[[NoiseSuppressor not supported]]  >>> "
					+ e.getMessage());
		} catch (SecurityException e) {
			TextUtils.isEmpty("[[NoiseSuppressor not supported]]  >>> "
					+ e.getMessage());
		} catch (NoSuchMethodException e) {
			TextUtils.isEmpty("[[NoiseSuppressor not supported]]  >>> "
					+ e.getMessage());
		} catch (IllegalArgumentException e) {
			TextUtils.isEmpty("[[NoiseSuppressor not supported]]  >>> "
					+ e.getMessage());
		} catch (IllegalAccessException e) {
			TextUtils.isEmpty("[[NoiseSuppressor not supported]]  >>> "
					+ e.getMessage());
		} catch (InvocationTargetException e) {
			TextUtils.isEmpty("[[NoiseSuppressor not supported]]  >>> "
					+ e.getMessage());
		}
	}

	public final boolean isRecording() {
		return recording.get();
	}

	public final void startRecording(String outPath)
			throws SoundFileUtils.SdcardNotAvailableException {
		// Ends any earlier session and releases its AudioRecord, so the check below builds a fresh
		// one.
		stopRecording();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		final FileOutputStream output = SoundFileUtils.openOutputStream(
				"dubpcm", outPath, false);
		if (output == null) {
			throw new SoundFileUtils.SdcardNotAvailableException();
		}
		final int bsize = AudioRecord.getMinBufferSize(44100,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// A non-positive size is an error code from getMinBufferSize. The AudioRecord gets four
		// times the minimum, while the task reads one minimum-sized chunk at a time.
		if (bsize <= 0) {
			throw new IllegalStateException("Get Invalid Min Buffer Size");
		}
		if (audioRecord == null) {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					44100,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, 4 * bsize);
		}

		// An uninitialized recorder is freed and dropped, so the next call builds a new one.
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				audioRecord.stop();
			}
			audioRecord.release();
			audioRecord = null;
			throw new IllegalStateException("Mic not ready");
		}
		enableNoiseSuppressor();
		// Set before the thread starts, otherwise its loop would exit at once. Status 2 is posted
		// before the task can post anything.
		recording.set(true);
		// 2: recording started
		postUpdate(2, 0, 0);
		recordThread = new Thread(new SoundRecorder$RecordingTask(this, bsize, output));
		recordThread.start();
	}

	public final void stopRecording() {
		if (recording.get()) {
			recording.set(false);
		}
		// Joined before release(), so the worker has ended by the time the AudioRecord is freed.
		if (recordThread != null) {
			try {
				recordThread.join();
			} catch (InterruptedException e) {
				TextUtils.isEmpty("record thread interrupted");
			}
			recordThread = null;
		}

		release();

		try {
			if (noiseSuppressor != null) {
				Class<?> cls = Class
						.forName("android.media.audiofx.NoiseSuppressor");
				Method method = cls.getMethod("release");
				Method hasControl = cls.getMethod("hasControl");
				Method isAvailable = cls.getMethod("isAvailable");
				// The suppressor is released only when it is available and controllable, but the
				// reference is dropped either way.
				if ((Boolean) isAvailable.invoke(noiseSuppressor)
						&& (Boolean) hasControl.invoke(noiseSuppressor)) {
					method.invoke(noiseSuppressor);
				}
				noiseSuppressor = null;
			}
		} catch (ClassNotFoundException e) {
			TextUtils.isEmpty("[[NoiseSuppressor not supported]]  >>> "
					+ e.getMessage());
		} catch (SecurityException e) {
			TextUtils.isEmpty("[[NoiseSuppressor not supported]]  >>> "
					+ e.getMessage());
		} catch (NoSuchMethodException e) {
			TextUtils.isEmpty("[[NoiseSuppressor not supported]]  >>> "
					+ e.getMessage());
		} catch (IllegalArgumentException e) {
			TextUtils.isEmpty("[[NoiseSuppressor not supported]]  >>> "
					+ e.getMessage());
		} catch (IllegalAccessException e) {
			TextUtils.isEmpty("[[NoiseSuppressor not supported]]  >>> "
					+ e.getMessage());
		} catch (InvocationTargetException e) {
			TextUtils.isEmpty("[[NoiseSuppressor not supported]]  >>> "
					+ e.getMessage());
		}
	}

	public final void removeHandler(Handler handler) {
		observer.removeHandler(handler);
	}

	/**
	 * The category goes to notifyHandlers as the third argument, after the two values.
	 */
	final void postUpdate(int whatCategory, int arg1, int arg2) {
		if (observer != null) {
			observer.notifyHandlers(arg1, arg2, whatCategory);
		}
	}

	/**
	 * Also public on its own. A worker that is still running then reads 0 bytes each time, and
	 * after five empty reads it posts -3 and stops.
	 */
	public final void release() {
		synchronized (recordLock) {
			if (audioRecord != null) {
				if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					audioRecord.stop();
				}
				audioRecord.release();
				audioRecord = null;
			}
		}
	}
}
