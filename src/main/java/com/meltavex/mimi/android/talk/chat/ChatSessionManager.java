package com.meltavex.mimi.android.talk.chat;

import com.meltavex.mobile.android.network.talk.db.MessageDirection;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiMessageHistory;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiSession;
import com.meltavex.mobile.android.network.talk.db.orm.Model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the stored chat sessions (chat_session) up to date with their messages and tells its
 * observers. The store work is called on the talk event thread, and observers are told there.
 */
public class ChatSessionManager {

	/**
	 * The chat page and the session list use different names for the same four events; the
	 * manager calls the chat page's names, which default to the session list's.
	 */
	public interface IOnChatSessionObserver {
		default void onSessionUpdated(BiBiSession session) {
			onSessionChanged(session);
		}

		default void onSessionInserted(BiBiSession session) {
			onSessionAdded(session);
		}

		default void onSessionDeleted(BiBiSession session) {
			onSessionRemoved(session);
		}

		default void onSessionsRefreshed() {
			refreshSessionList();
		}

		default void onSessionChanged(BiBiSession session) {
		}

		default void onSessionAdded(BiBiSession session) {
		}

		default void onSessionRemoved(BiBiSession session) {
		}

		default void refreshSessionList() {
		}
	}

	private static final ChatSessionManager INSTANCE = new ChatSessionManager();

	/**
	 * Added and removed on the UI thread while the event thread walks it.
	 */
	private final List<IOnChatSessionObserver> observers = new CopyOnWriteArrayList<IOnChatSessionObserver>();

	/**
	 * The session whose chat page is open; its received messages are read at once, so they are
	 * not counted unread.
	 */
	private volatile String openSessionId;

	public static ChatSessionManager getInstance() {
		return INSTANCE;
	}

	public final void addObserver(IOnChatSessionObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public final void removeObserver(IOnChatSessionObserver observer) {
		observers.remove(observer);
	}

	public final void setOpenSession(String sessionId) {
		openSessionId = sessionId;
	}

	public final void clearOpenSession() {
		openSessionId = null;
	}

	/**
	 * A message stored in its session, received or sent by this user: a session without a row gets
	 * one, its last message is read again from the store, and a received message in a session that
	 * is not open adds one unread. Then the observers are told.
	 */
	public final void onRecvMessage(BiBiMessageHistory message) {
		BiBiSession session = (BiBiSession) Model.load(BiBiSession.class, "sid = ?", message.sessionId);
		boolean isNew = session == null;
		if (isNew) {
			session = new BiBiSession();
			session.sid = message.sessionId;
		}
		if (message.direction == MessageDirection.RECV_FROM_SERVER && !message.sessionId.equals(openSessionId)) {
			session.unReadCount++;
		}
		session.update();
		ChatLog.d("ChatSessionManager onRecvMessage sid = %s unread = %d", session.sid, session.unReadCount);
		for (IOnChatSessionObserver observer : observers) {
			if (isNew) {
				observer.onSessionInserted(session);
			} else {
				observer.onSessionUpdated(session);
			}
		}
	}

	/**
	 * Reads the session's last message again from the store, after messages were stored without
	 * onRecvMessage (the lost-message fetch), and tells the observers.
	 */
	public final void refreshSession(String sessionId) {
		BiBiSession session = (BiBiSession) Model.load(BiBiSession.class, "sid = ?", sessionId);
		if (session != null) {
			session.update();
			notifyObserversUpdate(session);
		}
	}

	public final void notifyObserversUpdate(BiBiSession session) {
		for (IOnChatSessionObserver observer : observers) {
			observer.onSessionUpdated(session);
		}
	}
}
