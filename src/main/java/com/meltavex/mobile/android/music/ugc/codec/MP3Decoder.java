/*
 * Loads the native Lame library when the class is first used, and each new instance runs the
 * native decode setup.
 */
package com.meltavex.mobile.android.music.ugc.codec;

public class MP3Decoder {

    static {
        System.loadLibrary("Lame");
    }

    public MP3Decoder() {
        hipDecodeInit();
    }

    private native long hipDecodeInit();

}
