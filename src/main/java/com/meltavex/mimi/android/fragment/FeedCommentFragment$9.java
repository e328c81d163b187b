/*
 * Posted 180 ms after the keyboard shows, to scroll the list to the reply target's row; a stored
 * row of 1 becomes 2, and without a list or adapter nothing happens.
 */
package com.meltavex.mimi.android.fragment;

class FeedCommentFragment$9 implements Runnable {
    private FeedCommentFragment owner;
    private int replyIndex;

    FeedCommentFragment$9(FeedCommentFragment fragment, int index) {
        owner = fragment;
        replyIndex = index;
    }

    @Override
    public void run() {
        int selection = replyIndex == 1 ? 2 : replyIndex;

        if(owner.listView != null && owner.listView.getAdapter() != null) {
           owner.listView.setSelection(selection);
        }

    }
}
