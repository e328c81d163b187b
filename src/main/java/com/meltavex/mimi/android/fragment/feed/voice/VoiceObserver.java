package com.meltavex.mimi.android.fragment.feed.voice;

/**
 * Receives numbered playback events with their arguments, and uses getSubjectHash to name the item
 * it follows.
 */
public interface VoiceObserver {
	public long getSubjectHash();

	public void onEvent(int eventId, Object... args);
}
