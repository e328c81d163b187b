/*
 * Response callback for one comment post. It checks the server reply with
 * ServiceError.handleResponseError, then reports either success with the raw reply or failure to
 * the listener the sender holds when the reply arrives.
 */
package com.meltavex.mimi.android.fragment.feed;

import com.meltavex.mimi.android.fragment.feed.data.FeedCommentItem;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.utils.ServiceError;

class FeedCommentSender$1 implements INetResponse {
	@Override
	public final void onResponse(final INetRequest arg0,
			final JsonValue arg1) {
		JsonObject jsonObject = (JsonObject) arg1;
		boolean sendSuccess = ServiceError.handleResponseError(jsonObject, true);
		// The listener is read at reply time, so one set after sendComment still gets the result.
		// With no listener set, the reply is dropped.
		if (this.sender.sendCallbackListener != null) {
			if (sendSuccess) {
				FeedCommentItem commentItem = new FeedCommentItem();
				commentItem.content = this.content;
				commentItem.liked = false;
				commentItem.time = System.currentTimeMillis();
				this.sender.sendCallbackListener.onSendSuccess(jsonObject);
			} else {
				this.sender.sendCallbackListener.onSendFailed();
			}
		}
	}

	private FeedCommentSender sender;
	
	private String content;
	
	FeedCommentSender$1(
			final FeedCommentSender sender, 
			final String content) {
		this.sender = sender;
		this.content = content;
	}

}
