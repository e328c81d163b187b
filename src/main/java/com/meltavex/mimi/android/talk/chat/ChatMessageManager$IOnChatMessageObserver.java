package com.meltavex.mimi.android.talk.chat;

import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiMessageHistory;

/**
 * Per-session listener registered with ChatMessageManager. Callbacks run on the thread that calls
 * notify.
 */
public interface ChatMessageManager$IOnChatMessageObserver {
	public void onMessageReceived(BiBiMessageHistory message);

	public void onMessageUpdated(BiBiMessageHistory message);

	public void onMessagesObtained();
}
