/*
 * Plays 16-bit mono PCM at 44100 Hz through one shared streaming AudioTrack. write creates the
 * track on demand, starts it when it is stopped or paused, and queues data only while it plays.
 * initAudioTrack and prepare rebuild the track. release stops and frees it, so the next write or
 * getBufferSize creates a new one. Every method that touches the track is synchronized on the
 * single instance, and prepare reaches that lock through initAudioTrack.
 */
package com.meltavex.mimi.android.soundrecord;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Singleton wrapper around a streaming 44.1 kHz mono 16-bit AudioTrack.
 */
public class AudioTrackManager {
    private static AudioTrackManager instance = new AudioTrackManager();

    /**
     * Null before the first initialization and after release.
     */
    private AudioTrack audioTrack = null;

    /**
     * Minimum buffer size in bytes. The track itself is built with twice this value, so 3528 gives
     * a 7056-byte buffer.
     */
    private int minBufferSize = 0;

    public static AudioTrackManager getInstance() {
        return instance;
    }

    private synchronized void stop() {
        // AudioTrack.stop throws IllegalStateException on an uninitialized track, so stop is
        // called only in the playing or paused state.
        if (audioTrack != null && (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING
                || audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED)) {
            audioTrack.stop();
        }
    }

    /**
     * Writes PCM data, creating and starting the track first if needed.
     */
    public final synchronized void write(byte[] bytes, int offset, int size) {
        // A track that failed to initialize is rebuilt, and initAudioTrack releases it first.
        if (audioTrack == null || audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            initAudioTrack();
        }
        if (audioTrack != null
                && (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED || audioTrack
                        .getPlayState() == AudioTrack.PLAYSTATE_PAUSED)) {
            audioTrack.play();
        }
        if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            audioTrack.write(bytes, offset, size);
        }
    }

    /**
     * (Re)creates the AudioTrack and returns the minimum buffer size.
     */
    public final synchronized int initAudioTrack() {
        if (audioTrack == null) {
            minBufferSize = AudioTrack.getMinBufferSize(44100,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize * 2, AudioTrack.MODE_STREAM);
        } else {
            release();
            minBufferSize = AudioTrack.getMinBufferSize(44100,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize * 2, AudioTrack.MODE_STREAM);
        }
        // Returns the minimum size, not the doubled size given to the track.
        return minBufferSize;
    }

    public final int prepare() {
        return initAudioTrack();
    }

    public final synchronized int getAudioSessionId() {
        return audioTrack != null ? audioTrack.getAudioSessionId() : 0;
    }

    public final synchronized int getBufferSize() {
        if (audioTrack == null || minBufferSize == 0) {
            initAudioTrack();
        }
        return minBufferSize;
    }

    /**
     * Stops and releases the AudioTrack.
     */
    public final synchronized void release() {
        stop();
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }
}
