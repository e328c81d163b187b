/*
 * Posted after a comment send fails: hides the keyboard, clears the owner's sending flag and hides
 * the sending tip.
 */
package com.meltavex.mimi.android.fragment;

class FeedCommentFragment$10 implements Runnable {
    private FeedCommentFragment owner;

    FeedCommentFragment$10(FeedCommentFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        owner.hideKeyboard();
        owner.sending = false;
        owner.setSendTipVisible(false);
    }
}
