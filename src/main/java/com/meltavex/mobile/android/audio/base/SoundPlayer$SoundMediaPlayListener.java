/*
 * Translates play-task events for one SoundPlayer into its state field and listener calls, passing
 * the current url where the listener takes one. Buffering sets LOADING, preparing and progress set
 * PLAYING, and a finished play state sets FINISHED. Errors and stops also unregister the speaker
 * switcher.
 */
package com.meltavex.mobile.android.audio.base;

import com.meltavex.mobile.android.audio.task.SoundMediaPlayTask;

public class SoundPlayer$SoundMediaPlayListener implements
		SoundMediaPlayTask.SoundMediaPlayTaskListener {

	@Override
	public final void onError(int type) {
		this.soundPlayer.speakerSwitcher.unregister();
		
		if (this.soundPlayer.errorListener != null) {
			// The listener receives only the current URL.
			this.soundPlayer.errorListener.onError(this.soundPlayer.currentUrl);
		}
	}

	@Override
	public final void onPlayStateChanged() {
		// Reports completion as onFinish, whereas onStop below goes through SoundPlayer.stop and
		// reports onStop.
		this.soundPlayer.state = SoundPlayer$State.FINISHED;
		if (this.soundPlayer.playListener != null) {
			this.soundPlayer.playListener
					.onFinish(this.soundPlayer.currentUrl);
		}
	}

	@Override
	public final void onPreparing() {
		this.soundPlayer.state = SoundPlayer$State.PLAYING;
		if (this.soundPlayer.playListener != null) {
			this.soundPlayer.playListener
					.onPlayStart(this.soundPlayer.currentUrl);
		}
	}

	@Override
	public final void onBuffering() {
		this.soundPlayer.state = SoundPlayer$State.LOADING;
		if (this.soundPlayer.playListener != null) {
			this.soundPlayer.playListener.onLoading();
		}
	}

	@Override
	public final void onProgress(float value) {
		this.soundPlayer.state = SoundPlayer$State.PLAYING;
		if (this.soundPlayer.playListener != null) {
			this.soundPlayer.playListener.onProgress(
					this.soundPlayer.currentUrl, value);
		}
	}

	@Override
	public final void onStart() {
		if (this.soundPlayer.statisticsListener != null) {
			this.soundPlayer.statisticsListener.onStreamStart();
		}
	}

	@Override
	public final void onStop() {
		this.soundPlayer.state = SoundPlayer$State.FINISHED;
		this.soundPlayer.speakerSwitcher.unregister();
		// stop() then notifies the play listener, clears the url, cancels both services and
		// releases audio focus.
		this.soundPlayer.stop();
	}

	public SoundPlayer$SoundMediaPlayListener(SoundPlayer soundPlayer) {
		this.soundPlayer = soundPlayer;
	}

	private SoundPlayer soundPlayer;

}
