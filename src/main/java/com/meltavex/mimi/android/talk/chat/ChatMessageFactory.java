package com.meltavex.mimi.android.talk.chat;

import com.meltavex.mobile.android.network.talk.db.MessageDirection;
import com.meltavex.mobile.android.network.talk.db.MessageStatus;
import com.meltavex.mobile.android.network.talk.db.MessageType;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiMessageHistory;

public class ChatMessageFactory {
	/**
	 * Builds an outgoing text message already marked SEND_SUCCESS. Session and the other fields
	 * keep their defaults for the caller to set.
	 */
	public static BiBiMessageHistory createTextMessage(String text) {
		BiBiMessageHistory chatMessageModel = new BiBiMessageHistory();
	 	chatMessageModel.type = MessageType.TEXT;
	 	chatMessageModel.stype = 1;
	 	chatMessageModel.status = MessageStatus.SEND_SUCCESS; 
	 	chatMessageModel.direction = MessageDirection.SEND_TO_SERVER;
	 	chatMessageModel.data0 = text;
		return chatMessageModel;
	}
}
