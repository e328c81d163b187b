/*
 * Always reports a zero sample rate, frame size and channel count in its string form.
 */
package com.meltavex.mobile.android.music.ugc.codec;

public class MP3MetaData {

    @Override
    public String toString() {
        return "MP3MetaData [mSamleRate=" + 0 + ", mFrameSize=0"
                + ", mChannelCount=0" + "]";
    }

}
