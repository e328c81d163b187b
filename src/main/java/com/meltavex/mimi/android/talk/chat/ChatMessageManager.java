package com.meltavex.mimi.android.talk.chat;

import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiMessageHistory;
import com.meltavex.mobile.android.network.talk.eventhandler.actions.DBEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ChatMessageManager {
	/**
	 * Holds one observer per session id, behind a synchronized map.
	 */
	private Map observers;

	public ChatMessageManager(){
		observers = Collections.synchronizedMap(new HashMap());
	}
	
	public static ChatMessageManager getInstance(){
		return ChatMessageManager$ChatMessageManagerInstanceHolder.INSTANCE;
	}
	
	/**
	 * A second observer for the same session is ignored, yet the session still becomes the open
	 * one.
	 */
	public final void registerObserver(String sessionId, ChatMessageManager$IOnChatMessageObserver observer) {
		if (!observers.containsKey(sessionId)) {
			observers.put(sessionId, observer);
		}
		ChatSessionManager.getInstance().setOpenSession(sessionId);
	}
	
	/**
	 * Clears the open session whatever sid is passed.
	 */
	public final void unregisterObserver(String sessionId) {
		if (observers.containsKey(sessionId)) {
			observers.remove(sessionId);
		}
		ChatSessionManager.getInstance().clearOpenSession();
	}
	
	/**
	 * Messages for a session with no observer are dropped.
	 */
	public final void notifyMessageReceived(BiBiMessageHistory message) {
		String sid = message.sessionId;
		if (observers.containsKey(sid)) {
			((ChatMessageManager$IOnChatMessageObserver)observers.get(sid)).onMessageReceived(message);
		}
	}
	
	public final void notifyMessageUpdated(BiBiMessageHistory message) {
		String sid = message.sessionId;
		if (observers.containsKey(sid)) {
			((ChatMessageManager$IOnChatMessageObserver)observers.get(sid)).onMessageUpdated(message);
		}
	}
	
	public final void notifyMessagesObtained(final String sid) {
		ChatLog.info("ChatMessageManager onObtainMessages sessionId = %s", sid);
		if (observers.containsKey(sid)) {
			((ChatMessageManager$IOnChatMessageObserver)observers.get(sid)).onMessagesObtained();
		}
	}
	
	public final void deleteMessage(final BiBiMessageHistory message) {
		DBEvent.sendDbRequest(new ChatMessageManager$1(this, message));
	}
}
