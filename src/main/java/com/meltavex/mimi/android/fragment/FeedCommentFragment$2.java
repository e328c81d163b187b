/*
 * Touch filter on the comment list: with the keyboard up, a touch hides it and is consumed; during
 * a send, every touch is consumed; otherwise the list gets the touch.
 */
package com.meltavex.mimi.android.fragment;

import android.view.MotionEvent;
import android.view.View;

class FeedCommentFragment$2 implements View.OnTouchListener {
    private FeedCommentFragment owner;

    FeedCommentFragment$2(FeedCommentFragment fragment) {
        owner = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = true;
        if(owner.inputFocused) {
            owner.hideKeyboard();
        } else if(!owner.sending) {
            handled = false;
        }

        return handled;
    }
}
