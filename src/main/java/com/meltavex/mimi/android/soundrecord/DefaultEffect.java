/*
 * Holds one voice effect's engine settings: on/off flags, tempo, pitch, tone, rate, reverb length
 * and depth, and an optional music file. The protected constructor ignores the flag and value
 * arguments and sets a fixed default set with the default icon resource. The public constructor
 * copies every argument and takes its icon as a path. No method of the class changes a field after
 * construction, so the getters return the values given at creation, and getScale combines tempo
 * and rate into one factor.
 */
package com.meltavex.mimi.android.soundrecord;

import com.meltavex.mimi.android.R;

/**
 * Effect described by a set of audio engine flags and parameters.
 */
public class DefaultEffect extends Effect {
    /**
     * Set only by the constructors; the getters return them unchanged.
     */
    private short mStereoFlag = 0;
    private short mDenoiseFlag = 0;
    private short mRCFilterFlag = 0;
    private short mRLCFilterFlag = 0;
    private short mMusicFlag = 0;
    private short mSoundTouchFlag = 0;
    private short mAGCFlag = 0;
    private short mReverbFlag = 0;
    private short mToneFlag = 0;
    /**
     * getScale reads tempo and rate as percentages.
     */
    private short mTempo = 0;
    private short mPitch = 0;
    private float mTone = 0;
    private short mReverbLength = 0;
    private float mReverbDepth = 0;
    private int mRateValue = 0;
    private String mMusicPath = "";
    private boolean mIsMusicAssetFile = false;

    /**
     * Builds the default effect; only the name, music path and music asset flag
     * are taken from the arguments.
     */
    protected DefaultEffect(final short stereoFlag, final short denoiseFlag, final short rcFilterFlag,
            final short rlcFilterFlag, final short musicFlag, final short soundTouchFlag,
            final short agcFlag, final short reverbFlag, final short toneFlag,
            final int rateValue, final String name, final short tempo, final short pitch,
            final float tone, final int sortOrder, final short reverbLength,
            final float reverbDepth, String musicPath, boolean isMusicAssetFile) {
        // The icon comes from a drawable resource id, which Effect.loadIcon prefers over a path.
        super(R.drawable.effect_default_icon, name);
        this.mStereoFlag = 0;
        this.mDenoiseFlag = 0;
        this.mRCFilterFlag = 0;
        // Only the RLC filter and tone flags are set to 1; every other flag and value stays 0.
        this.mRLCFilterFlag = 1;
        this.mMusicFlag = 0;
        this.mTempo = 0;
        this.mPitch = 0;
        this.mTone = 0;
        this.mReverbLength = 0;
        this.mReverbDepth = 0;

        this.mMusicPath = musicPath;
        this.mIsMusicAssetFile = isMusicAssetFile;

        this.mSoundTouchFlag = 0;
        this.mAGCFlag = 0;
        this.mReverbFlag = 0;
        this.mToneFlag = 1;
        this.mRateValue = 0;
    }

    /**
     * The flag order differs from the protected constructor: the music flag comes ninth, after the
     * tone flag. No sort order is taken, so callers set it with setSortOrder.
     */
    public DefaultEffect(final short stereoFlag, final short denoiseFlag, final short rcFilterFlag,
            final short rlcFilterFlag, final short soundTouchFlag, final short agcFlag,
            final short reverbFlag, final short toneFlag, final short musicFlag,
            final String iconPath, final String name, short tempo, short pitch, float tone,
            int rateValue, short reverbLength, float reverbDepth, String musicPath,
            boolean isMusicAssetFile) {
        // Effect.loadIcon resolves this path as an asset first, then as a file.
        super(iconPath, name);
        this.mStereoFlag = stereoFlag;
        this.mDenoiseFlag = denoiseFlag;
        this.mRCFilterFlag = rcFilterFlag;
        this.mRLCFilterFlag = rlcFilterFlag;
        this.mMusicFlag = musicFlag;
        this.mTempo = tempo;
        this.mPitch = pitch;
        this.mTone = tone;
        this.mReverbLength = reverbLength;
        this.mReverbDepth = reverbDepth;

        this.mMusicPath = musicPath;
        this.mIsMusicAssetFile = isMusicAssetFile;

        this.mSoundTouchFlag = soundTouchFlag;
        this.mAGCFlag = agcFlag;
        this.mReverbFlag = reverbFlag;
        this.mToneFlag = toneFlag;
        this.mRateValue = rateValue;
    }

    public final int getRateValue() {
        return mRateValue;
    }

    public final short getTempo() {
        return mTempo;
    }

    public final short getPitch() {
        return mPitch;
    }

    public final float getTone() {
        return mTone;
    }

    public final short getReverbLength() {
        return mReverbLength;
    }

    public final float getReverbDepth() {
        return mReverbDepth;
    }

    @Override
    public final float getScale() {
        // Divides 1 by the product of the tempo and rate factors. Tempo 25 and rate 0 give 1 /
        // 1.25 = 0.8, and tempo 0 with rate -50 gives 1 / 0.5 = 2. A value of -100 makes the
        // divisor 0 and the result Infinity.
        return 1.0f / ((1 + (mTempo / 100.0f)) * (1 + (mRateValue / 100.0f)));
    }

    public final String getMusicPath() {
        return mMusicPath;
    }

    public final boolean isMusicAssetFile() {
        return mIsMusicAssetFile;
    }

    public final short getStereoFlag() {
        return mStereoFlag;
    }

    public final short getDenoiseFlag() {
        return mDenoiseFlag;
    }

    public final short getRcFilterFlag() {
        return mRCFilterFlag;
    }

    public final short getRlcFilterFlag() {
        return mRLCFilterFlag;
    }

    public final short getMusicFlag() {
        return mMusicFlag;
    }

    public final short getSoundTouchFlag() {
        return mSoundTouchFlag;
    }

    public final short getAgcFlag() {
        return mAGCFlag;
    }

    public final short getReverbFlag() {
        return mReverbFlag;
    }

    public final short getToneFlag() {
        return mToneFlag;
    }

    @Override
    public String toString() {
        // Lists every field except the name and icon inherited from Effect.
        return "DefaultEffect [mStereoFlag=" + mStereoFlag + ", mDenoiseFlag=" + mDenoiseFlag
                + ", mRCFilterFlag=" + mRCFilterFlag + ", mRLCFilterFlag=" + mRLCFilterFlag
                + ", mMusicFlag=" + mMusicFlag + ", mSoundTouchFlag=" + mSoundTouchFlag
                + ", mAGCFlag=" + mAGCFlag + ", mReverbFlag=" + mReverbFlag + ", mToneFlag="
                + mToneFlag + ", mTempo=" + mTempo + ", mPitch=" + mPitch + ", mTone=" + mTone
                + ", mReverbLength=" + mReverbLength + ", mReverbDepth=" + mReverbDepth
                + ", mRateValue=" + mRateValue + ", mMusicPath=" + mMusicPath
                + ", mIsMusicAssetFile=" + mIsMusicAssetFile + "]";
    }

}
