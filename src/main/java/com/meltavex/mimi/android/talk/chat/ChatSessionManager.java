/*
 * Single owner of the chat_session rows. Incoming messages and games, the read state, server syncs
 * and user actions (delete, report, rename, anonymous start) all end in a store change followed by
 * observer callbacks. Network answers are handed to the talk event thread with
 * DBEvent.sendDbRequest before they touch the store, so all session writes happen on that one
 * thread. openSessionId, set from the UI, decides whether a received message counts unread or
 * raises a notification.
 */
package com.meltavex.mimi.android.talk.chat;

import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mimi.android.talk.action.AnonyChatResponseAction;
import com.meltavex.mobile.android.network.talk.ResponsableNodeMessage;
import com.meltavex.mobile.android.network.talk.db.MessageDirection;
import com.meltavex.mobile.android.network.talk.db.MessageStatus;
import com.meltavex.mobile.android.network.talk.db.MessageType;
import com.meltavex.mobile.android.network.talk.db.module.bibi.ChatGame;
import com.meltavex.mobile.android.network.talk.db.orm.query.Delete;
import com.meltavex.mobile.android.network.talk.eventhandler.NoArgDBRequest;
import com.meltavex.mobile.android.network.talk.eventhandler.actions.DBEvent;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiMessageHistory;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiSession;
import com.meltavex.mobile.android.network.talk.db.orm.Model;
import com.meltavex.mobile.android.network.talk.eventhandler.EventHandlerThread;
import com.meltavex.mobile.android.network.talk.eventhandler.actions.ActionEvent;
import com.meltavex.mobile.android.network.talk.messagecenter.ConnectionManager;
import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;
import com.meltavex.mobile.android.network.talk.xmpp.node.Message;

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
		/**
		 * An observer that overrides onSessionUpdated replaces this forward, so its
		 * onSessionChanged is then no longer called by the manager. The same holds for the other
		 * three pairs.
		 */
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

	/**
	 * There is one shared instance, and the static methods reach its observers through it.
	 */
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
		// A duplicate is ignored, so each observer is told each event once.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public final void removeObserver(IOnChatSessionObserver observer) {
		observers.remove(observer);
	}

	public final void setOpenSession(String sessionId) {
		// The field is volatile because the UI thread writes it and the event thread reads it.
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
		// The session row is looked up by the message's session id. A missing row means this is
		// the session's first message.
		BiBiSession session = (BiBiSession) Model.load(BiBiSession.class, "sid = ?", message.sessionId);
		boolean isNew = session == null;
		if (isNew) {
			session = new BiBiSession();
			session.sid = message.sessionId;
		}
		// A null openSessionId never equals, so with no chat page open every received message
		// counts unread. Sent messages never do.
		boolean unread = message.direction == MessageDirection.RECV_FROM_SERVER && !message.sessionId.equals(openSessionId);
		if (unread) {
			session.unReadCount++;
		}
		// The unread increment is made before update(), so the stored row already carries the new
		// count when the notification is updated below.
		session.update();
		if (isNew) {
			// Only a new session asks the server for its details. The answer arrives later and is
			// applied to this sid by syncSessionList.
			syncSessionList(session.sid);
		}
		if (unread) {
			ChatNotificationManager.getInstance().updateNotification();
		}
		ChatLog.d("ChatSessionManager onRecvMessage sid = %s unread = %d", session.sid, session.unReadCount);
		for (IOnChatSessionObserver observer : observers) {
			// A new row is reported as an insert and an existing one as an update, never both.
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
		// A session without a row is neither created nor reported.
		if (session != null) {
			session.update();
			notifyObserversUpdate(session);
		}
	}

	/**
	 * A game of the session changed (BiBiSession.updateSession(game) stored it): the observers are
	 * told, and a game not yet read in a session that is not open is notified.
	 */
	public final void onRecvChatGame(ChatGame game) {
		BiBiSession session = (BiBiSession) Model.load(BiBiSession.class, "sid = ?", game.sessionId);
		if (session != null) {
			notifyObserversUpdate(session);
		}
		// A game with localState 5, or one in the open session, raises no notification. The
		// observers are still told above.
		if (game.localState != 5 && !game.sessionId.equals(openSessionId)) {
			ChatGameNotificationManager.getInstance().updateNotification(game);
		}
	}

	/** The chat page of the session was shown: its messages and games count as read. */
	public final void markSessionRead(final String sessionId) {
		DBEvent.sendDbRequest(new NoArgDBRequest() {
			@Override
			public void dbOperation() {
				BiBiSession session = (BiBiSession) Model.load(BiBiSession.class, "sid = ?", sessionId);
				// The store write and the observer update are skipped when the count is already 0.
				// The notifications below are still cancelled and updated in every case.
				if (session != null && session.unReadCount != 0) {
					session.unReadCount = 0;
					session.save();
					notifyObserversUpdate(session);
				}
				ChatNotificationManager.cancelNotification();
				ChatGameNotificationManager.cancelNotification();
				ChatNotificationManager.getInstance().updateNotification();
			}
		});
	}

	/** Stores the user's sessions from the server that are not stored yet, then the observers refresh. */
	public final void syncSessionList() {
		syncSessionList(null);
	}

	/** As syncSessionList(); newSid, stored from its first message, takes the server's type, photo,
	 * nick_name and pictures, and the observers are told its update. */
	private void syncSessionList(final String newSid) {
		// The network answer is not on the event thread, so its store work is posted there through
		// sendDbRequest.
		ServiceProvider.getChatSessions(new INetResponse() {
			@Override
			public void onResponse(INetRequest request, JsonValue response) {
				final JsonObject object = (JsonObject) response;
				// On a server error nothing is stored and the observers are not refreshed.
				if (!ServiceError.noError(object)) {
					return;
				}
				DBEvent.sendDbRequest(new NoArgDBRequest() {
					@Override
					public void dbOperation() {
						for (Object o : ChatSessionFactory.createSessions(object.getJsonArray("sessions"))) {
							BiBiSession session = (BiBiSession) o;
							BiBiSession stored = (BiBiSession) Model.load(BiBiSession.class, "sid = ?", session.sid);
							// Sessions the store lacks are inserted. Stored ones are left alone
							// except newSid, so with newSid null the call only inserts.
							if (stored == null) {
								session.update();
							} else if (session.sid.equals(newSid)) {
								stored.type = session.type;
								stored.toHead = session.toHead;
								stored.toName = session.toName;
								stored.paperPlaneImg = session.paperPlaneImg;
								stored.feedJson = session.feedJson;
								stored.save();
								notifyObserversUpdate(stored);
							}
						}
						// One refresh follows the whole list, even when nothing was inserted.
						// Inserted sessions get no separate onSessionInserted.
						for (IOnChatSessionObserver observer : observers) {
							observer.onSessionsRefreshed();
						}
					}
				});
			}
		});
	}

	/** Removes the session and its messages from the store; the observers are told. */
	public static void deleteSession(final String sessionId, final ChatSessionManager$IOnSessionUpdateResponse response) {
		DBEvent.sendDbRequest(new NoArgDBRequest() {
			@Override
			public void dbOperation() {
				// The row is loaded before the deletes, so the observers still receive the removed
				// session's data.
				BiBiSession session = (BiBiSession) Model.load(BiBiSession.class, "sid = ?", sessionId);
				// Messages are deleted even when the session has no row. Then no observer is told,
				// but response still succeeds.
				new Delete().from(BiBiMessageHistory.class).where("sid = ?", sessionId).execute();
				new Delete().from(BiBiSession.class).where("sid = ?", sessionId).execute();
				if (session != null) {
					for (IOnChatSessionObserver observer : INSTANCE.observers) {
						observer.onSessionDeleted(session);
					}
				}
				if (response != null) {
					response.onSuccess();
				}
			}
		});
	}

	/** Reports the session to the server; a reported session is deleted here. */
	public static void reportSession(final String sessionId, final ChatSessionManager$IOnSessionUpdateResponse response) {
		ServiceProvider.reportSession(sessionId, new INetResponse() {
			@Override
			public void onResponse(INetRequest request, JsonValue json) {
				if (ServiceError.noError((JsonObject) json, true)) {
					deleteSession(sessionId, response);
				} else {
					// Unlike deleteSession, this path calls response without a null check, so a
					// caller must pass one.
					response.onFailure();
				}
			}
		});
	}

	/** Renames the session on the server, then in the store; the observers are told. */
	public static void updateSessionName(final String sessionId, final String name,
			final ChatSessionManager$IOnSessionUpdateResponse response) {
		ServiceProvider.updateSessionName(sessionId, name, new INetResponse() {
			@Override
			public void onResponse(INetRequest request, JsonValue json) {
				if (!ServiceError.noError((JsonObject) json, true)) {
					response.onFailure();
					return;
				}
				// The store is changed only after the server accepted the name. A session without
				// a row still reports success.
				DBEvent.sendDbRequest(new NoArgDBRequest() {
					@Override
					public void dbOperation() {
						BiBiSession session = (BiBiSession) Model.load(BiBiSession.class, "sid = ?", sessionId);
						if (session != null) {
							session.name = name;
							session.save();
							INSTANCE.notifyObserversUpdate(session);
						}
						response.onSuccess();
					}
				});
			}
		});
	}

	/**
	 * Opens an anonymous chat with a phone contact: the topic goes out as a first message without a
	 * session, to the phone; the server's answer brings the new session, where the message is
	 * stored, and its session keeps the contact's name. No answer in time, or no connection,
	 * fails. phoneKey and photo are not sent.
	 */
	public final void startAnonyChat(String topic, String phone, String phoneKey, final String name, byte[] photo,
			final ChatSessionManager$IAnonyChatResponse response) {
		final BiBiMessageHistory history = new BiBiMessageHistory();
		history.stype = 1;
		history.type = MessageType.TEXT;
		history.status = MessageStatus.SEND_ING;
		history.direction = MessageDirection.SEND_TO_SERVER;
		history.data0 = topic;
		// The node comes from the history, so the message sent and the message stored later are
		// the same.
		final Message node = history.getMessageNode();
		node.to = phone;
		node.fname = name;
		final AnonyChatResponseAction action = new AnonyChatResponseAction(history) {
			@Override
			public void onRecvNode(XMPPNode answer) {
				// super runs before history.sessionId is read below.
				super.onRecvNode(answer);
				BiBiSession session = new BiBiSession();
				session.sid = history.sessionId;
				session.toName = name;
				// The row is saved before onRecvMessage, so that call finds it. The observers then
				// get onSessionUpdated rather than an insert, and no extra server sync runs.
				session.save();
				onRecvMessage(history);
				response.onChatStarted();
			}
		};
		final Runnable fail = new Runnable() {
			@Override
			public void run() {
				// onChatFailed is called only when unregisterAction returns true.
				if (ActionEvent.unregisterAction(action)) {
					response.onChatFailed();
				}
			}
		};
		EventHandlerThread.INSTANCE.mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The action is registered before the send, on the same thread, so an answer
				// cannot come before its handler exists.
				ActionEvent.registerAction(action);
				if (ConnectionManager.send(node.toXMLString())) {
					// After a successful send, fail runs once RESPONSE_TIMEOUT has passed. A
					// failed send runs it at once.
					EventHandlerThread.INSTANCE.mHandler.postDelayed(fail, ResponsableNodeMessage.RESPONSE_TIMEOUT);
				} else {
					fail.run();
				}
			}
		});
	}

	/**
	 * This method is public so that static and anonymous store code in this class can report
	 * through the instance.
	 */
	public final void notifyObserversUpdate(BiBiSession session) {
		for (IOnChatSessionObserver observer : observers) {
			observer.onSessionUpdated(session);
		}
	}
}
