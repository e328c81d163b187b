package com.meltavex.mimi.android.fragment.feed;

/**
 * Callbacks around composing a reply; onReplySubmitted carries target id, index, text and sync
 * flag.
 */
public interface CommentReplyer
{
    public void onReplyStart();

    public void onReplySubmitted(long id, int index, String content, boolean sync);

    public void onReplyEnd();
}
