/*
 * Wraps a native LAME encoder behind one native handle. The constructor creates that handle, and
 * every later call passes it to the matching native method. Callers set the input rate and channel
 * count first, then feed PCM through encodeBuffer, drain the remaining output with flushBuffer,
 * and call dispose at the end. ID3 text setters skip empty values, and getDuration works out the
 * length in milliseconds from the encoder's frame counters.
 */
package com.meltavex.mobile.android.music.ugc.codec;

import android.text.TextUtils;

public class MP3Encoder {

    static {
        System.loadLibrary("Lame");
    }

    /**
     * Native flags handle from createLameGlobalFlags, shared by every wrapper method until dispose
     * closes it.
     */
    private long handle = 0L;

    private native int setInSampleRate(long g_flags, int inSampleRate);

    private native int setNumChannels(long g_flags, int numChannels);

    private native int getInSampleRate(long g_flags);

    private native int getFrameSize(long g_flags);

    private native int getFrameNum(long g_flags);

    private native int encode(long g_flags, byte[] buffer_l, byte[] buffer_r, int samples,
            byte[] mp3buf, int mp3buf_size);

    private native int flush(long g_flags, byte[] mp3buf, int size);

    private native void id3tagSetTitle(long g_flags, String title);

    private native void id3tagSetArtist(long g_flags, String artist);

    private native int id3tagSetAlbum(long g_flags, String album);

    private native long createLameGlobalFlags();

    private native void close(long g_flags);

    private native int getId3V2Tag(long g_flags, byte[] tagBuffer, int size);

    public final int setChannelCount(int numChannels) {
        return setNumChannels(handle, numChannels);
    }

    public final int setSampleRate(int sampleRate) {
        return setInSampleRate(handle, sampleRate);
    }

    public MP3Encoder() {
        handle = createLameGlobalFlags();
    }

    public final int flushBuffer(byte[] mp3buf, int size) {
        return flush(handle, mp3buf, size);
    }

    public final int encodeBuffer(byte[] buffer_l, byte[] buffer_r, int samples,
            byte[] mp3buf, int mp3buf_size) {
        return encode(handle, buffer_l, buffer_r, samples, mp3buf, mp3buf_size);
    }

    public final void setAlbum(String album) {
        // Null or empty strings are skipped, so no empty album tag is written; setArtist and
        // setTitle follow the same rule.
        if (!TextUtils.isEmpty(album)) {
            id3tagSetAlbum(handle, album);
        }
    }

    public final void setArtist(String artist) {
        if (!TextUtils.isEmpty(artist)) {
            id3tagSetArtist(handle, artist);
        }
    }

    public final int getId3v2Tag(byte[] tagBuffer) {
        // The whole array length is passed as the space the native side may fill.
        return getId3V2Tag(handle, tagBuffer, tagBuffer.length);
    }

    /**
     * After this call the handle is closed but not reset, so the object should not be used again.
     */
    public final void dispose() {
        close(handle);
    }

    public final int getDuration() {
        int sampleRate = getInSampleRate(handle);
        int frameSize = getFrameSize(handle);
        int frameNum = getFrameNum(handle);
        // Milliseconds are frameSize times frameNum times 1000 divided by the rate, rounded. For
        // example, 1152 samples times 100 frames at 44100 Hz gives 115200000 / 44100 ≈ 2612. A
        // zero rate returns 0 so it never divides by zero.
        return (sampleRate == 0) ? 0 : Math
                .round((float) frameSize * frameNum * 1000.0f / sampleRate);
    }

    public final void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            id3tagSetTitle(handle, title);
        }
    }
}
