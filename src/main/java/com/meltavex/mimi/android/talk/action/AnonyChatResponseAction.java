/*
 * Waits for the server's answer to one locally sent chat message, then copies the session id,
 * message keys, legal flag and a success status from that answer onto the stored history row. The
 * action runs once, because isOneShot returns true.
 */
package com.meltavex.mimi.android.talk.action;

import com.meltavex.mobile.android.network.talk.Action;
import com.meltavex.mobile.android.network.talk.db.MessageStatus;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiMessageHistory;
import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;
import com.meltavex.mobile.android.network.talk.xmpp.node.Message;

public class AnonyChatResponseAction extends Action {

	/** The first message of the chat, sent without a session: the answer brings its session. */
	private final BiBiMessageHistory history;

	
	@Override
	public boolean checkActionType(XMPPNode node) {
		Message message = (Message)node;
		// Only a reply with the same local id as the held history and with identity "1" matches. A
		// reply with no rich body is rejected before its local id is read.
		if(message.richBody != null && history.localId.equals(message.richBody.localId) && message.identity.equals("1")) {
			return true;
		}
		
		return false;
	}

	@Override
	public final boolean isOneShot() {
		return true;
	}

	@Override
	public void onRecvNode(XMPPNode node) {
		Message message = (Message)node;
		history.sessionId = message.sid;
		// The key strings are parsed with Long.valueOf. A non-numeric key throws
		// NumberFormatException before save is reached, so nothing is stored.
		history.msgKey = Long.valueOf(message.msgkey);
		history.lastMsgKey = Long.valueOf(message.lastMsgkey);
		history.status = MessageStatus.SEND_SUCCESS;
		history.legal = Integer.valueOf(message.legal);
		history.save();
		
	}
	
	protected AnonyChatResponseAction(BiBiMessageHistory history) {
		super(Message.class);
		this.history = history;
	}


}
