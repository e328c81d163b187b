package com.meltavex.mimi.android.fragment.feed;

import com.meltavex.mimi.android.service.ServiceProvider;

/**
 * 和后台交互，评论的发送。
 *
 */
public class FeedCommentSender {
	
	/**
	 * This is read when the response arrives, not when the comment is sent. Clearing it before
	 * then means neither callback fires.
	 */
	public FeedCommentSender$OnSendCallbackListener sendCallbackListener;

	public final void setOnSendCallbackListener(final FeedCommentSender$OnSendCallbackListener callbackListener) {
		this.sendCallbackListener = callbackListener;
	}
	
	/**
	 * The text is handed to the response object along with this sender, so the reply can be
	 * matched to what was posted.
	 */
	public final void sendComment(
			final long toUserId, 
			final int fromType, 
			final long feedId, 
			final String commentText) {

		ServiceProvider.postComment(
				toUserId, 
				1, 
				feedId, 
				commentText, 
				fromType, 
				new FeedCommentSender$1(this, commentText));
	}
	
}
