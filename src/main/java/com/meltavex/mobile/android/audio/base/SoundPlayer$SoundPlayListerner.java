/*
 * Callbacks SoundPlayer reports to its caller; most receive the current url, while onLoading and
 * onResume receive none.
 */
package com.meltavex.mobile.android.audio.base;

public abstract interface SoundPlayer$SoundPlayListerner
{
	public abstract void onPlayStart(String url);

	public abstract void onStop(String url);

	public abstract void onFinish(String url);

	public abstract void onSuspend(String url);

	public abstract void onProgress(String url, float value);

	public abstract void onLoading();

	public abstract void onResume();
}
