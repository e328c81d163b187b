package com.meltavex.mimi.android.talk.chat;

import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiMessageHistory;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiSession;
import com.meltavex.mobile.android.network.talk.db.orm.Model;
import com.meltavex.mobile.android.network.talk.eventhandler.NoArgDBRequest;

/**
 * Deletes a message, then re-saves its session so it reflects the deletion, then notifies message
 * and session observers.
 */
class ChatMessageManager$1 extends NoArgDBRequest {
	private ChatMessageManager manager = null;
	private BiBiMessageHistory message = null;
	
	@Override
	public final void dbOperation() {
		message.delete();
		BiBiSession sess = (BiBiSession) Model.load(BiBiSession.class,
				"sid = ?", new String[] { message.sessionId });
		if (sess != null) {
			sess.update();
			sess.save();
		}

		manager.notifyMessageUpdated(message);
		// sess is null here when the session row is missing.
		ChatSessionManager.getInstance().notifyObserversUpdate(sess);
	}
	
	ChatMessageManager$1(ChatMessageManager manager, BiBiMessageHistory message) {
	    this.manager = manager;
	    this.message = message;
	}
	
}
