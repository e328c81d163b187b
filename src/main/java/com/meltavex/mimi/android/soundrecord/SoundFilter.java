/*
 * Defines the three-step PCM pipeline, put then get then finish, that concrete filters implement
 * through protected hooks. Format (channels, sample rate) and start offset are plain fields that
 * callers set before feeding samples.
 */
package com.meltavex.mimi.android.soundrecord;

/**
 * Base of the PCM filters. SoundFilterHelper puts 16-bit samples in, takes filtered samples out
 * while it reads, and drains the rest with finishSamples after the input ends.
 */
public abstract class SoundFilter {
	/**
	 * The defaults are mono at 44100 Hz until setChannels or setSampleRate changes them.
	 */
	protected int channels = 1;
	protected int sampleRate = 44100;
	/** Byte offset in the source at which filtering starts. */
	protected long offset = 0;

	public void init() {
	}

	public void dispose() {
	}

	public void setSampleRate(int rate) {
		sampleRate = rate;
	}

	public void setChannels(int channelsNum) {
		channels = channelsNum;
	}

	public final void setOffset(long byteOffset) {
		offset = byteOffset;
	}

	/**
	 * Here offset is the start position in samples and shadows the offset field. The public entry
	 * points are final, so subclasses change behaviour only through the three hooks.
	 */
	public final void putSamples(byte[] samples, int offset, int length) {
		filterSamples(samples, offset, length);
	}

	/** Returns the number of bytes written to outBuffer, 0 when nothing is ready. */
	public final int getSamples(byte[] outBuffer, int offset, int length) {
		return generateSamples(outBuffer, offset, length);
	}

	/**
	 * Called after the last putSamples to take out what the filter still holds.
	 */
	public final int finishSamples(byte[] outBuffer, int offset, int length) {
		return flushSamples(outBuffer, offset, length);
	}

	protected abstract void filterSamples(byte[] samples, int offset, int length);

	protected abstract int generateSamples(byte[] outBuffer, int offset, int length);

	protected abstract int flushSamples(byte[] outBuffer, int offset, int length);
}
