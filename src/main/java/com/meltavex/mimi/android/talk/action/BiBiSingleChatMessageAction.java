/*
 * Stores history rows parsed from incoming single-chat messages. A row sent from here that already
 * exists locally is updated in place with the server's keys and marked sent. Every other row is
 * saved as new and announced to the message manager and the session manager.
 */
package com.meltavex.mimi.android.talk.action;

import com.meltavex.mimi.android.talk.chat.ChatLog;
import com.meltavex.mimi.android.talk.chat.ChatMessageManager;
import com.meltavex.mimi.android.talk.chat.ChatSessionManager;
import com.meltavex.mobile.android.network.talk.db.MessageDirection;
import com.meltavex.mobile.android.network.talk.db.MessageStatus;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiMessageHistory;
import com.meltavex.mobile.android.network.talk.db.orm.Model;

import java.util.List;

public class BiBiSingleChatMessageAction extends BaseRecvBiBiMessageAction{
	
	@Override
	public final void handleModules(List<BiBiMessageHistory> saveDatas) {
	
	    if (saveDatas != null && !saveDatas.isEmpty()) {
	        for (BiBiMessageHistory msg : saveDatas) {
	            ChatLog.e(
	                    "BiBiSingleChatMessageAction onRecvMessages msg.drection = %s msg.localid = %s",
	                    msg.direction, msg.localId);
	            // Only outgoing rows whose local id is present and not "0" are looked up, by
	            // session id and local id together.
	            if (msg.direction == MessageDirection.SEND_TO_SERVER
	                    && msg.localId != null && !msg.localId.equals("0")) {
	                BiBiMessageHistory model = (BiBiMessageHistory) Model.load(
	                        BiBiMessageHistory.class,
	                        "sid = ? and local_id = ?", msg.sessionId,
	                        msg.localId);
	                if (model != null) {
	                    model.sessionId = msg.sessionId;
	                    model.msgKey = msg.msgKey;
	                    model.lastMsgKey = msg.lastMsgKey;
	                    model.status = MessageStatus.SEND_SUCCESS;
	                    model.legal = msg.legal.intValue();
	                    model.save();
	                    // The existing row has only been updated, so the received-message
	                    // notifications are skipped for it.
	                    continue;
	                }
	            }
	
	            // Reached for incoming rows and for outgoing rows with no matching local record.
	            // Both are saved as new rows and then announced.
	            msg.save();
	            ChatMessageManager.getInstance().notifyMessageReceived(msg);
	            ChatSessionManager.getInstance().onRecvMessage(msg);
	        }
	    }
	}

}
