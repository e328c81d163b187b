/*
 * Hooks SoundPlayer fires when its data task and its play task start.
 */
package com.meltavex.mobile.android.audio.base;

/**
 * 用户数据统计用途
 */
public interface VoiceStatusStatiticsListener {
	/**
	 * Called from the data task's onStart.
	 */
	public void onDataReady();
	/**
	 * Called from the play task's onStart.
	 */
	public void onStreamStart();
}
