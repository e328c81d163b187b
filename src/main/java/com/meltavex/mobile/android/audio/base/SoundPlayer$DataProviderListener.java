/*
 * Forwards the data task's start to the player's statistics listener as onDataReady; progress
 * events are ignored.
 */
package com.meltavex.mobile.android.audio.base;

import com.meltavex.mobile.android.audio.task.SoundMediaDataTask;

class SoundPlayer$DataProviderListener implements SoundMediaDataTask.SoundMediaDataTaskListener
{

	@Override
	public final void onStart()
	{
		// The statistics listener is optional and comes from the latest play call.
		if(soundPlayer.statisticsListener != null){
			soundPlayer.statisticsListener.onDataReady();
		}
	}

	@Override
	public final void onProgress()
	{
	}

	private SoundPlayer$DataProviderListener(SoundPlayer soundplayer)
	{
		this.soundPlayer = soundplayer;
	}

	SoundPlayer$DataProviderListener(SoundPlayer soundplayer, byte ignored)
	{
		this(soundplayer);
	}

	private SoundPlayer soundPlayer;

}
