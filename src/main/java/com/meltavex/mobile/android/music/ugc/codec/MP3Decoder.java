package com.meltavex.mobile.android.music.ugc.codec;

import java.util.LinkedList;

public class MP3Decoder {

    static {
        // Loads the native Lame library once per class load, before any native method runs.
        System.loadLibrary("Lame");
    }

    public MP3Decoder() {
        new LinkedList<MP3MetaData>();
        hipDecodeInit();
    }

    private native long hipDecodeInit();

}
