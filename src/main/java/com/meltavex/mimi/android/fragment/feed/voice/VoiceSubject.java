package com.meltavex.mimi.android.fragment.feed.voice;

/**
 * Marker interface with no methods, implemented by FeedVoiceItem.
 */
public interface VoiceSubject {
}
