/*
 * Posted from checkLoadFinished with a 100 ms delay to toggle the soft keyboard.
 */
package com.meltavex.mimi.android.fragment;

class FeedCommentFragment$12 implements Runnable {
    private FeedCommentFragment owner;

    FeedCommentFragment$12(FeedCommentFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        owner.toggleKeyboard();
    }
}
