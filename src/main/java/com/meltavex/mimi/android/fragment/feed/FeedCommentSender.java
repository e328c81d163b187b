/*
 * Posts a comment through ServiceProvider and routes the reply to whichever listener is set when
 * the reply comes back.
 */
package com.meltavex.mimi.android.fragment.feed;

import com.meltavex.mimi.android.service.ServiceProvider;

/**
 * 和后台交互，评论的发送。
 *
 */
public class FeedCommentSender {
	
	public FeedCommentSender$OnSendCallbackListener sendCallbackListener;

	public final void setOnSendCallbackListener(final FeedCommentSender$OnSendCallbackListener callbackListener) {
		this.sendCallbackListener = callbackListener;
	}
	
	public final void sendComment(
			final long feedId, 
			final int privacy, 
			final long toCommentId, 
			final String commentText) {

		// A fresh callback is made for each call, so overlapping sends each get their own reply,
		// but all of them report to the same listener.
		ServiceProvider.postComment(
				feedId, 
				1, 
				toCommentId, 
				commentText, 
				privacy, 
				new FeedCommentSender$1(this, commentText));
	}
	
}
