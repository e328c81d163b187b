/*
 * startAnonyChat calls onChatStarted after storing the answer, and onChatFailed on a send failure
 * or a timeout.
 */
package com.meltavex.mimi.android.talk.chat;

/**
 * The outcome of ChatSessionManager.startAnonyChat, told on the talk event thread.
 */
public interface ChatSessionManager$IAnonyChatResponse {
	void onChatStarted();

	void onChatFailed();
}
