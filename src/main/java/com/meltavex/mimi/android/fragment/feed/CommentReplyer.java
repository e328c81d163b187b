package com.meltavex.mimi.android.fragment.feed;

/**
 * Callbacks around a comment row: onReply carries the comment id, row index, the name to reply to
 * and whether the reply is a whisper.
 */
public interface CommentReplyer
{
    public void onActionMenuShow();

    public void onReply(long id, int index, String name, boolean whisper);

    public void onReplyEnd();
}
