/*
 * Runs PCM samples through the native AQConfig engine, addressing it with a handle that init
 * obtains. The setters forward each value to the engine with that handle, and setSampleRate and
 * setChannels also store the value in the base class. Samples enter through filterSamples and come
 * back from generateSamples; flushSamples asks the engine to flush once and then keeps draining.
 * An optional music stream, registered with setIfMusic, is read into memory on the first
 * filterSamples call and handed to the engine. dispose clears the engine's memory and closes that
 * stream.
 */
package com.meltavex.mimi.android.soundrecord;

import android.content.Context;
import android.text.TextUtils;

import com.sound.dubbler.voicechange.AQConfig;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sound filter backed by the native AQConfig audio engine.
 */
public class DefaultSoundFilter extends SoundFilter {
    /**
     * Shared singleton from AQConfig.getInstance; each call here passes engineHandle along with
     * its arguments.
     */
    private AQConfig engine = null;
    /**
     * Native engine handle.
     */
    private long engineHandle = 0;
    /**
     * Set by setIfMusic(1). filterSamples closes it through its reader after loading, and dispose
     * closes it again.
     */
    private InputStream musicStream = null;
    private byte[] musicBuffer = null;

    private boolean musicEnabled = false;
    /**
     * Set once loading the music into the engine has been attempted.
     */
    private boolean musicLoaded = false;

    /**
     * Makes flushSamples call engine.flush only once; reset does not clear it.
     */
    private boolean flushed = false;

    private Context mContext = null;

    /**
     * Stream length in bytes, including the 44-byte header.
     */
    private int musicLength = 0;

    public DefaultSoundFilter(Context context) {
        // Only the application context is kept, and init hands it to the engine.
        mContext = context.getApplicationContext();
        engine = AQConfig.getInstance();
    }

    /**
     * Reads the stream to its end, closes it and returns the number of bytes read.
     */
    public static int countBytes(InputStream ins) {
        // Counts bytes in 512-byte reads until read returns -1, so a 1044-byte stream returns
        // 1044. An IOException ends counting and returns the bytes seen so far. The stream is
        // closed in every case, so it cannot be read again.
        DataInputStream dis = new DataInputStream(ins);
        byte[] buffer = new byte[512];
        int count = 0;
        int length = 0;
        try {
            while ((length = dis.read(buffer, 0, buffer.length)) > 0) {
                count += length;
            }
        } catch (IOException e) {
            // silently ignore the exception
        } finally {
            try {
                dis.close();
            } catch (IOException e) {
                // silently ignore the exception
            }
        }
        return count;
    }

    public final void setRateValue(int rateValue) {
        short result = engine.setRateValue(engineHandle, rateValue);
        String msg = "[[setRateValue]] ==> " + rateValue + " result=" + result;
        if (!TextUtils.isEmpty(msg)) {
        }
    }

    public final void setReverbLength(short length) {
        short result = engine.setReverbLength(engineHandle, length);
        String msg = "[[setReverbLength]] ==> " + length + " result=" + result;
        if (!TextUtils.isEmpty(msg)) {
        }
    }

    /**
     * Any value other than 1 only updates the engine flag. The stream argument is then neither
     * kept nor closed, and an earlier stream stays registered.
     */
    public final void setIfMusic(short b, InputStream musicStream, int streamLength) {
        short result = engine.setIfMusic(engineHandle, b);
        String msg = "[[setIfMusic]] ==> " + b + " result=" + result;
        if (!TextUtils.isEmpty(msg)) {
        }
        if (b == 1) { // the music stream is read into the engine on the first filtered samples
            this.musicEnabled = true;
            this.musicStream = musicStream;
            this.musicLength = streamLength;
        }
    }

    public final void setIfStereo(short isStereo) {
        short result = engine.setIfStereo(engineHandle, isStereo);
        String msg = "[[setIfStereo]] ==> " + isStereo + " result=" + result;
        if (!TextUtils.isEmpty(msg)) {
        }
    }

    public final void setReverbDepth(float depth) {
        short result = engine.setReverbDepth(engineHandle, depth);
        String msg = "[[setReverbDepth]] ==> " + depth + " result=" + result;
        if (!TextUtils.isEmpty(msg)) {
        }
    }

    public final void setIfRLCFilter(short b) {
        short result = engine.setIfRLCFilter(engineHandle, b);
        String msg = "[[setIfRLCFilter]] ==> " + b + " result=" + result;
        if (!TextUtils.isEmpty(msg)) {
        }
    }

    @Override
    protected final void filterSamples(byte[] samples, int offset, int length) {
        // Music is loaded at most once, because musicLoaded is set after the attempt even if
        // reading failed.
        if (this.musicEnabled && null == this.musicBuffer && null != this.musicStream
                && !this.musicLoaded) {
            InputStream ins = this.musicStream;
            int length1 = this.musicLength;
            if (null != ins) {
                DataInputStream dis = null;
                byte[] buffer1 = new byte[512];

                try {
                    dis = new DataInputStream(ins);

                    int nread = 0;
                    int toToStream = 44; // skip the 44-byte header
                    int toFromStream = 0;
                    byte[] tmpbuf = new byte[toToStream];

                    // A stream of 44 bytes or fewer leaves musicBuffer null, so nothing is sent to
                    // the engine.
                    if (length1 > 44) {
                        // Sized from the declared length, so 88244 bytes gives an 88200-byte
                        // buffer.
                        this.musicBuffer = new byte[length1 - 44];

                        toToStream = tmpbuf.length - toFromStream;
                        // Fills the header buffer. Once it is full the requested length is 0, read
                        // returns 0 and the loop ends; a stream that ends early returns -1
                        // instead.
                        while ((nread = dis.read(tmpbuf, toFromStream, toToStream)) > 0) {
                            toFromStream += nread;
                            toToStream = tmpbuf.length - toFromStream;
                        }
                        // -1 means the stream ended inside the header. The body is then skipped,
                        // and the zero-filled buffer is still passed to the engine.
                        if (nread >= 0) {
                            toFromStream = 0;
                            while ((nread = dis.read(buffer1, 0, buffer1.length)) > 0) {
                                System.arraycopy(buffer1, 0, this.musicBuffer, toFromStream, nread);
                                toFromStream += nread;
                            }
                        }
                    }

                } catch (IOException e) {
                } finally {
                    if (null != dis) {
                        try {
                            // Closing the reader also closes musicStream, though the field still
                            // refers to it.
                            dis.close();
                        } catch (IOException e) {
                            String msg = "dis.close >>>>" + e.getMessage();
                            if (!TextUtils.isEmpty(msg)) {
                            }
                        }
                    }
                }

            }
            this.musicLoaded = true;
            if (null != this.musicBuffer) {
                // The length passed is the byte count halved, the number of 16-bit samples, so
                // 88200 bytes gives 44100.
                engine.setMusicBuffer(this.engineHandle, this.musicBuffer,
                        this.musicBuffer.length / 2);
            }
        }
        engine.putSamples(this.engineHandle, samples, length);
    }

    @Override
    protected final int generateSamples(byte[] outBuffer, int offset, int length) {
        // For example, 512 samples received are reported as 1024 bytes.
        int receivedLength = engine.receiveSamples(this.engineHandle, outBuffer, length);
        // the engine counts 16-bit samples, two bytes each
        return receivedLength * 2;
    }

    public final void setToneValue(float slope) {
        short result = engine.setToneValue(this.engineHandle, slope);
        String msg = "[[setTone]] ==> " + slope + " result=" + result;
        if (!TextUtils.isEmpty(msg)) {
        }
    }

    public final void setIfRCFilter(short b) {
        short result = engine.setIfRCFilter(this.engineHandle, b);
        String msg = "[[setIfRCFilter]] ==> " + b + " result=" + result;
        if (!TextUtils.isEmpty(msg)) {
        }
    }

    @Override
    public final void dispose() {
        // engineHandle keeps its value after the engine memory is cleared.
        short result = engine.effecterRamClear(engineHandle);
        String msg = "[[clearJNIPointer]] ==> result=" + result;
        if (!TextUtils.isEmpty(msg)) {
        }

        // Closes the stream whether or not filterSamples already read it; an IOException is
        // ignored.
        if (null != this.musicStream) {
            try {
                this.musicStream.close();
            } catch (IOException e) {
            }
            this.musicStream = null;
        }

        super.dispose();
    }

    @Override
    protected final int flushSamples(byte[] outBuffer, int offset, int length) {
        if (!flushed) {
            short result = this.engine.flush(this.engineHandle);
            String msg = "[[Flush Data]] ==> " + result;
            if (!TextUtils.isEmpty(msg)) {
            }
            flushed = true;
        }
        // Every call, the first included, drains what the engine has ready through
        // generateSamples.
        return this.generateSamples(outBuffer, offset, length);
    }

    public final void setIfDenoise(short b) {
        short result = engine.setIfDeNoise(engineHandle, b);
        String msg = "[[setIfDenoise]] ==> " + b + " result=" + result;
        if (!TextUtils.isEmpty(msg)) {
        }
    }

    public final void setIfSoundTouch(short b) {
        short result = engine.setIfSoundtouch(this.engineHandle, b);
        String msg = "[[setIfSoundTouch]] ==> " + b + " result=" + result;
        if (!TextUtils.isEmpty(msg)) {
        }
    }

    public final void setIfAGC(short b) {
        short result = engine.setIfAGC(this.engineHandle, b);
        String msg = "[[setIfAGC]] ==> " + b + " result=" + result;
        if (!TextUtils.isEmpty(msg)) {
        }
    }

    public final void setIfReverb(short b) {
        short result = engine.setIfReverb(this.engineHandle, b);
        String msg = "[[setIfReverb]] ==> " + b + " result=" + result;
        if (!TextUtils.isEmpty(msg)) {
        }
    }

    public final void setIfTone(short b) {
        short result = engine.setIfTone(engineHandle, b);
        String msg = "[[setIfTone]] ==> " + b + " result=" + result;
        if (!TextUtils.isEmpty(msg)) {
        }
    }

    @Override
    public final void init() {
        super.init();
        // Until this runs, engineHandle is 0, and the setters and sample calls pass 0 to the
        // engine. Each init call replaces the handle.
        this.engineHandle = engine.effecterRamInit(mContext);
        String msg = "Current Audio Engine Version =====> " + engine.getVersion();
        if (!TextUtils.isEmpty(msg)) {
        }
    }

    public final void reset() {
        // Resets the engine only; the flushed flag and the music state are left as they are.
        this.engine.effecterReset(this.engineHandle);
    }

    @Override
    public final void setSampleRate(int rate) {
        // The base class keeps the rate as well, so both sides stay in step.
        super.setSampleRate(rate);
        short result = engine.setSampleRate(this.engineHandle, rate);
        String msg = "[[setSampeRate]] ==> " + rate + " result=" + result;
        if (!TextUtils.isEmpty(msg)) {
        }
    }

    @Override
    public final void setChannels(int channelsNum) {
        // Stored in the base class as well as in the engine.
        super.setChannels(channelsNum);
        short result = engine.setChannels(this.engineHandle, channelsNum);
        String msg = "[[setChannels]] ==> " + channelsNum + " result=" + result;
        if (!TextUtils.isEmpty(msg)) {
        }
    }

    public final void setTempo(int factor) {
        short result = engine.setTempoValue(this.engineHandle, factor);
        String msg = "[[setTempo]] ==> " + factor + " result=" + result;
        if (!TextUtils.isEmpty(msg)) {
        }
    }

    public final void setPitch(int factor) {
        short result = engine.setPitchValue(this.engineHandle, factor);
        String msg = "[[setPitch]] ==> " + factor + " result=" + result;
        if (!TextUtils.isEmpty(msg)) {
        }
    }

}
