/*
 * Wraps a SpeakerEarcapSwitcher whose listening follows the caller's resume and pause calls.
 */
package com.meltavex.mimi.android.soundrecord;

import android.content.Context;

import com.meltavex.mobile.android.audio.sensor.SpeakerEarcapSwitcher;

/**
 * Moves playback to the earpiece while the phone is held to the ear, between resume and pause.
 */
public class ProximitySensor {
	private SpeakerEarcapSwitcher switcher;

	public ProximitySensor(Context context) {
		switcher = new SpeakerEarcapSwitcher(context);
	}

	public final void resume() {
		if (switcher != null) {
			switcher.register(null);
		}
	}

	public final void pause() {
		if (switcher != null) {
			switcher.unregister();
		}
	}

	public final void release() {
		// After release, resume and pause do nothing because switcher is null.
		pause();
		switcher = null;
	}
}
