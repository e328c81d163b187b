/*
 * Click handler for the action-bar icon. It jumps the feed list straight to its first row and does
 * nothing before the list view exists.
 */
package com.meltavex.mimi.android.fragment;

import android.view.View;

class FeedFragment$3 implements View.OnClickListener {
    private FeedFragment fragment;

    FeedFragment$3(
            FeedFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        if (fragment.listView != null)
            fragment.listView.setSelection(0);
    }
}
