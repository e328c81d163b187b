/*
 * Set on the right overlay while touch intercept is on: with the keyboard up, a touch hides it and
 * is consumed; otherwise the touch passes through.
 */
package com.meltavex.mimi.android.fragment;

import android.view.MotionEvent;
import android.view.View;

class FeedCommentFragment$8 implements View.OnTouchListener {
    private FeedCommentFragment owner;

    FeedCommentFragment$8(FeedCommentFragment fragment) {
        owner = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = false;
        if(owner.inputFocused) {
            owner.hideKeyboard();
            handled = true;
        }

        return handled;
    }
}
