package com.meltavex.mimi.android.talk.chat;

import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiMessageHistory;

/**
 * Reports the start of a send and its outcome, with the message concerned.
 */
public interface ChatMessageSendCallBack {
	public void onSendStart(BiBiMessageHistory chatMessageModel);
	public void onSendFailure(BiBiMessageHistory chatMessageModel);
	public void onSendSuccess(BiBiMessageHistory chatMessageModel);
}
