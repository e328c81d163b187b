/*
 * Negative button of the contacts-upload permission dialog. Declining still requests a feed
 * refresh, so the list gets filled.
 */
package com.meltavex.mimi.android.fragment;

import android.content.DialogInterface;

class FeedFragment$6 implements android.content.DialogInterface.OnClickListener {
    private FeedFragment fragment;

    FeedFragment$6(
            FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.loadFeeds(true);
    }
}
