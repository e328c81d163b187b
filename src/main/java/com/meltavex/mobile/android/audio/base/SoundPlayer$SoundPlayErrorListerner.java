/*
 * Receives the url of the sound whose playback reported an error.
 */
package com.meltavex.mobile.android.audio.base;

public abstract interface SoundPlayer$SoundPlayErrorListerner
{
	public abstract void onError(String url);
}
