// Stand-in for the native voice-effect engine AQConfig (no library can be had): it passes the sound through unchanged.
package com.sound.dubbler.voicechange;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class AQConfig {
	private static final AQConfig instance = new AQConfig();
	private final HashMap<Long, ByteArrayOutputStream> queues = new HashMap<Long, ByteArrayOutputStream>();
	private long nextHandle = 1;

	public static AQConfig getInstance() {
		return instance;
	}

	public synchronized long effecterRamInit(Context context) {
		queues.put(nextHandle, new ByteArrayOutputStream());
		return nextHandle++;
	}

	public synchronized short effecterRamClear(long handle) {
		queues.remove(handle);
		return 0;
	}

	public synchronized short effecterReset(long handle) {
		ByteArrayOutputStream queue = queues.get(handle);
		if (queue != null) {
			queue.reset();
		}
		return 0;
	}

	public String getVersion() {
		return "pass-through";
	}

	/** Queues length bytes of 16-bit PCM. */
	public synchronized short putSamples(long handle, byte[] pcm, int length) {
		ByteArrayOutputStream queue = queues.get(handle);
		if (queue != null) {
			queue.write(pcm, 0, length);
		}
		return 0;
	}

	/** Moves at most maxLength queued bytes to out; returns the number of 16-bit samples moved. */
	public synchronized int receiveSamples(long handle, byte[] out, int maxLength) {
		ByteArrayOutputStream queue = queues.get(handle);
		if (queue == null) {
			return 0;
		}
		byte[] all = queue.toByteArray();
		int n = Math.min(all.length, Math.min(maxLength, out.length)) & ~1;
		System.arraycopy(all, 0, out, 0, n);
		queue.reset();
		queue.write(all, n, all.length - n);
		return n / 2;
	}

	public short flush(long handle) {
		return 0;
	}

	public short setMusicBuffer(long handle, byte[] pcm, int samples) {
		return 0;
	}

	public short setSampleRate(long handle, int rate) {
		return 0;
	}

	public short setChannels(long handle, int channels) {
		return 0;
	}

	public short setIfStereo(long handle, short flag) {
		return 0;
	}

	public short setTempoValue(long handle, int value) {
		return 0;
	}

	public short setPitchValue(long handle, int value) {
		return 0;
	}

	public short setRateValue(long handle, int value) {
		return 0;
	}

	public short setIfSoundtouch(long handle, short flag) {
		return 0;
	}

	public short setIfReverb(long handle, short flag) {
		return 0;
	}

	public short setReverbDepth(long handle, float depth) {
		return 0;
	}

	public short setReverbLength(long handle, short length) {
		return 0;
	}

	public short setIfTone(long handle, short flag) {
		return 0;
	}

	public short setToneValue(long handle, float value) {
		return 0;
	}

	public short setIfDeNoise(long handle, short flag) {
		return 0;
	}

	public short setIfAGC(long handle, short flag) {
		return 0;
	}

	public short setIfRCFilter(long handle, short flag) {
		return 0;
	}

	public short setIfRLCFilter(long handle, short flag) {
		return 0;
	}

	public short setIfMusic(long handle, short flag) {
		return 0;
	}
}
