package com.meltavex.mobile.android.audio.base;

/**
 * What a SoundPlayer is doing.
 */
public enum SoundPlayer$State {
	FINISHED, PLAYING, SUSPENDED, LOADING
}
