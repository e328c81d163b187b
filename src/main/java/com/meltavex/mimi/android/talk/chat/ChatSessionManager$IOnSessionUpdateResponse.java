/*
 * deleteSession only calls onSuccess. reportSession and updateSessionName call onFailure on a
 * server error.
 */
package com.meltavex.mimi.android.talk.chat;

/**
 * The answer to a change of a chat session on the server (rename, report, delete).
 */
public interface ChatSessionManager$IOnSessionUpdateResponse {
	void onSuccess();

	void onFailure();
}
