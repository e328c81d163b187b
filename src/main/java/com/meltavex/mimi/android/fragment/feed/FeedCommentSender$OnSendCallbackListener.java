/*
 * The two outcomes of a comment post; success receives the server's JSON reply.
 */
package com.meltavex.mimi.android.fragment.feed;

import com.meltavex.mimi.android.json.JsonObject;

public interface FeedCommentSender$OnSendCallbackListener {
	public void onSendSuccess(JsonObject jsonObject);
	public void onSendFailed();
}
